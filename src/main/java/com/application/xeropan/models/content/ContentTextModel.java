package com.application.xeropan.models.content;

/**
 * A text block of a content page, as html.
 */
public class ContentTextModel extends ContentModel {

    private String text;

    public String getText() {
        return text;
    }
}
