/*
 * Event wrapping one BadgeInfo. It is set at construction with no null check, and getBadgeInfo
 * returns that same reference.
 */
package com.application.xeropan.core.event;

import com.application.xeropan.models.dto.BadgeInfo;

public class UpdateExpressionLearnerButtonBadgeEvent extends Event {
    private BadgeInfo badgeInfo;

    public UpdateExpressionLearnerButtonBadgeEvent(BadgeInfo badgeInfo) {
        this.badgeInfo = badgeInfo;
    }

    public BadgeInfo getBadgeInfo() {
        return badgeInfo;
    }
}
