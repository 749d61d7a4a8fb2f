/*
 * Event requesting the level chooser, with a flag for whether the request came from the profile.
 * The flag defaults to false.
 */
package com.application.xeropan.core.event;

public class OpenLevelChooserEvent extends Event {

    private boolean fromProfile = false;

    public boolean isFromProfile() {
        return fromProfile;
    }

    public OpenLevelChooserEvent(){

    }

    public OpenLevelChooserEvent(boolean fromProfile){
        this.fromProfile = fromProfile;
    }
}
