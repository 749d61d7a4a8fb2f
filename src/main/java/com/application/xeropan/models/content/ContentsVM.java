package com.application.xeropan.models.content;

import java.util.ArrayList;
import java.util.List;

/**
 * A content page: its text blocks and its assets.
 */
public class ContentsVM implements java.io.Serializable {

    private List<ContentTextModel> contents = new ArrayList<>();

    private List<ContentAssetModel> assets = new ArrayList<>();

    /**
     * The number of text blocks and assets together.
     */
    public int getAllContentsSize() {
        return contents.size() + assets.size();
    }

    public List<ContentAssetModel> getAssets() {
        return assets;
    }

    public List<ContentTextModel> getContents() {
        return contents;
    }
}
