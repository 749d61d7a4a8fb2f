/*
 * Holds three independent flags for what a closing message offers: replay, finish and continue.
 */
package com.application.xeropan.chat.model;

import com.application.xeropan.models.dto.DTO;

public class CloseMessage extends DTO {

    protected boolean hasReplay;
    protected boolean hasFinish;
    protected boolean hasContinue;

    /**
     * All three flags start false here; any combination, including all true, is allowed.
     */
    public CloseMessage() {
    }

    public boolean isHasContinue() {
        return hasContinue;
    }

    public boolean isHasFinish() {
        return hasFinish;
    }

    public boolean isHasReplay() {
        return hasReplay;
    }

    public void setHasContinue(boolean hasContinue) {
        this.hasContinue = hasContinue;
    }

    public void setHasFinish(boolean hasFinish) {
        this.hasFinish = hasFinish;
    }

    public void setHasReplay(boolean hasReplay) {
        this.hasReplay = hasReplay;
    }

    public CloseMessage(boolean hasReplay, boolean hasFinish, boolean hasContinue) {
        this.hasReplay = hasReplay;
        this.hasFinish = hasFinish;
        this.hasContinue = hasContinue;
    }
}
