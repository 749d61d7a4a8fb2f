/*
 * Records where one item sits in a sectioned list: its index, its section's index, and whether it
 * opens or closes its section and the whole list. Values are set at construction. Setters can
 * later change the four boundary flags and the position, but sectionPosition has none.
 */
package com.application.xeropan.models;

public class PositionInfo {

    protected int position;
    protected int sectionPosition;

    protected boolean isFirstItemInSection;
    protected boolean isLastItemInSection;
    protected boolean isFirstItemInList;
    protected boolean isLastItemInList;

    /**
     * Leaves sectionPosition at the int default of 0, so getSectionPosition cannot tell an item
     * built here from one in the first section.
     */
    public PositionInfo(int position, boolean isFirstItemInSection, boolean isLastItemInSection, boolean isFirstItemInList, boolean isLastItemInList) {
        this.position = position;
        this.isFirstItemInSection = isFirstItemInSection;
        this.isLastItemInSection = isLastItemInSection;
        this.isFirstItemInList = isFirstItemInList;
        this.isLastItemInList = isLastItemInList;
    }

    /**
     * The booleans come in the order first-in-section, last-in-section, first-in-list,
     * last-in-list. Swapping two neighbours still compiles and quietly marks the wrong boundary.
     */
    public PositionInfo(int position, int sectionPosition, boolean isFirstItemInSection, boolean isLastItemInSection, boolean isFirstItemInList, boolean isLastItemInList) {
        this.position = position;
        this.sectionPosition = sectionPosition;
        this.isFirstItemInSection = isFirstItemInSection;
        this.isLastItemInSection = isLastItemInSection;
        this.isFirstItemInList = isFirstItemInList;
        this.isLastItemInList = isLastItemInList;
    }

    /**
     * With no setter, the section index can change only by building a new instance.
     */
    public int getSectionPosition() {
        return sectionPosition;
    }

    public boolean isFirstItemInList() {
        return isFirstItemInList;
    }

    public boolean isFirstItemInSection() {
        return isFirstItemInSection;
    }

    public boolean isLastItemInList() {
        return isLastItemInList;
    }

    public boolean isLastItemInSection() {
        return isLastItemInSection;
    }

    /**
     * Despite the is prefix, this returns the int index, not a boolean.
     */
    public int isPosition() {
        return position;
    }

    public void setFirstItemInList(boolean firstItemInList) {
        isFirstItemInList = firstItemInList;
    }

    public void setFirstItemInSection(boolean firstItemInSection) {
        isFirstItemInSection = firstItemInSection;
    }

    public void setLastItemInList(boolean lastItemInList) {
        isLastItemInList = lastItemInList;
    }

    public void setLastItemInSection(boolean lastItemInSection) {
        isLastItemInSection = lastItemInSection;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public String toString() {
        return "PositionInfo{" +
                "position=" + position +
                ", isFirstItemInSection=" + isFirstItemInSection +
                ", isLastItemInSection=" + isLastItemInSection +
                ", isFirstItemInList=" + isFirstItemInList +
                ", isLastItemInList=" + isLastItemInList +
                '}';
    }
}
