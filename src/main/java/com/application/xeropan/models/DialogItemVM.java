package com.application.xeropan.models;

/**
 * A row of a UX dialog; its type tells which row view shows it.
 */
public class DialogItemVM {

    public enum DialogItemType {
        ITEM_WITH_CHECK_BOX,
        ITEM_WITH_ICON,
        ITEM_LEVEL,
        ITEM_PRO
    }

    private DialogItemType type;

    public DialogItemVM(DialogItemType type) {
        this.type = type;
    }

    public DialogItemType getType() {
        return type;
    }
}
