/*
 * A mutable holder for one island on a fallback map: image and icon resource ids, label direction
 * and position, a level-code resource, availability and current flags, and an optional
 * MapIslandDTO. Each constructor fills a different subset of fields, and anything not passed stays
 * at its default of 0, false or null. Setters can change most fields later, but levelCodeRes can
 * only be set through its constructor.
 */
package com.application.xeropan.fallback.models;

import com.application.xeropan.models.dto.MapIslandDTO;

public class MapFallbackItemVM {
    private boolean isAvailable;
    private boolean isCurrent;
    private int imageResourceId;
    private int iconResourceId;
    private int labelPosX;
    private int labelPosY;
    private int levelCodeRes;
    private LabelType labelType;
    private int islandId;
    private MapIslandDTO mapIsland;

    /**
     * Leaves every field at its default, so ids are 0 and labelType and mapIsland are null until
     * their setters are called.
     */
    public MapFallbackItemVM() {

    }

    public MapFallbackItemVM(int islandId, int imageResourceId) {
        this.islandId = islandId;
        this.imageResourceId = imageResourceId;
    }

    /**
     * The only way to set levelCodeRes, since the class has no setter for it.
     */
    public MapFallbackItemVM(int islandId, int imageResourceId, int levelCodeRes) {
        this.islandId = islandId;
        this.imageResourceId = imageResourceId;
        this.levelCodeRes = levelCodeRes;
    }

    /**
     * Label position stays at 0,0 here; use the six-argument constructor or the setters to place
     * the label.
     */
    public MapFallbackItemVM(int islandId, int imageResourceId, int iconResourceId, LabelType labelType) {
        this.islandId = islandId;
        this.imageResourceId = imageResourceId;
        this.iconResourceId = iconResourceId;
        this.labelType = labelType;
    }

    public MapFallbackItemVM(int islandId, int imageResourceId, int iconResourceId, LabelType labelType, int labelPosX, int labelPosY) {
        this.islandId = islandId;
        this.imageResourceId = imageResourceId;
        this.iconResourceId = iconResourceId;
        this.labelType = labelType;
        this.labelPosX = labelPosX;
        this.labelPosY = labelPosY;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    public int getIconResourceId() {
        return iconResourceId;
    }

    public int getImageResourceId() {
        return imageResourceId;
    }

    public int getIslandId() {
        return islandId;
    }

    public int getLabelPosX() {
        return labelPosX;
    }

    public int getLabelPosY() {
        return labelPosY;
    }

    public int getLevelCodeRes() {
        return levelCodeRes;
    }

    public void setIconResourceId(int iconResourceId) {
        this.iconResourceId = iconResourceId;
    }

    public LabelType getLabelType() {
        return labelType;
    }

    public MapIslandDTO getMapIsland() {
        return mapIsland;
    }

    public void setCurrent(boolean current) {
        isCurrent = current;
    }

    public void setImageResourceId(int imageResourceId) {
        this.imageResourceId = imageResourceId;
    }

    public void setIsAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    public void setIslandId(int islandId) {
        this.islandId = islandId;
    }

    public void setLabelPosX(int labelPosX) {
        this.labelPosX = labelPosX;
    }

    public void setLabelPosY(int labelPosY) {
        this.labelPosY = labelPosY;
    }

    public void setLabelType(LabelType labelType) {
        this.labelType = labelType;
    }

    public void setMapIsland(MapIslandDTO mapIsland) {
        this.mapIsland = mapIsland;
    }

    /**
     * The direction in which an island's label is laid out.
     */
    public enum LabelType {
        RIGHT_TO_LEFT,
        LEFT_TO_RIGHT
    }
}
