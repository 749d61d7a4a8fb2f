package com.application.xeropan.core.event;

/**
 * A tap on a lesson-limit timer; the label names the screen part for analytics.
 */
public class TimerClickEvent extends Event {
    private Place place;
    private String label;

    public TimerClickEvent(Place place, String label) {
        this.place = place;
        this.label = label;
    }

    public Place getPlace() {
        return place;
    }

    public String getLabel() {
        return label;
    }

    public enum Place {
        ISLAND,
        THEMATICS
    }
}
