/*
 * Event requesting a lesson start for a thematic type. The type stays null when the no-argument
 * constructor is used and setThematicType is not called.
 */
package com.application.xeropan.core.event;

import com.application.xeropan.models.enums.ThematicType;

public class StartLessonEvent extends Event {
    ThematicType thematicType;

    public ThematicType getThematicType() {
        return thematicType;
    }

    public void setThematicType(ThematicType thematicType) {
        this.thematicType = thematicType;
    }

    public StartLessonEvent(){

    }

    public StartLessonEvent(ThematicType thematicType){
        this.thematicType = thematicType;
    }
}
