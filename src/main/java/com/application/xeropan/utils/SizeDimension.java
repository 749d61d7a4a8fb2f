package com.application.xeropan.utils;

/**
 * Four pixel sizes, one for each side, for example the margins of a view.
 */
public class SizeDimension {

    private int start;
    private int top;
    private int end;
    private int bottom;

    public SizeDimension(int start, int top, int end, int bottom) {
        this.start = start;
        this.top = top;
        this.end = end;
        this.bottom = bottom;
    }

    public int getStart() {
        return start;
    }

    public int getTop() {
        return top;
    }

    public int getEnd() {
        return end;
    }

    public int getBottom() {
        return bottom;
    }
}
