/*
 * Event carrying the bottom-bar item type chosen in the grammar bottom sheet. The no-argument
 * constructor leaves the type null until setType is called.
 */
package com.application.xeropan.core.event;

import com.application.xeropan.models.enums.BottomBarItemViewType;

public class GrammarBottomSheetSelectionEvent extends Event {
    BottomBarItemViewType type;

    public BottomBarItemViewType getType() {
        return type;
    }

    public void setType(BottomBarItemViewType type) {
        this.type = type;
    }

    public GrammarBottomSheetSelectionEvent(){

    }

    public GrammarBottomSheetSelectionEvent(BottomBarItemViewType type){
        this.type = type;
    }
}
