package com.application.xeropan.models.enums;

/**
 * The rows of the grammar screen's bottom sheet: which grammar topics the screen shows.
 */
public enum BottomBarItemViewType {
    CURRENT_LEVEL,
    ALL_LEVELS
}
