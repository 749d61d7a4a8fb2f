package com.application.xeropan.models.content;

/**
 * A block of a content page: its id and its position on the page.
 */
public class ContentModel implements java.io.Serializable {

    protected int id;

    protected int position;

    public int getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
