/*
 * Stand-in for the codeyard chat SDK's DropDownModel (the SDK is not served; names are the ones
 * its callers use): an entry of a drop-down menu, with the entries it opens.
 */
package com.codeyard.chat.model.common;

import java.util.List;

public class DropDownModel {
    private final long id;
    private final String title;
    private List<DropDownModel> subItems;

    public DropDownModel(long id, String title) {
        this.id = id;
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<DropDownModel> getSubItems() {
        return subItems;
    }
}
