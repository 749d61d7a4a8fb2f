/*
 * Message describing a join or leave, with flags a receiver reads to choose its next step.
 */
package com.application.xeropan.classroom.model;

/**
 * Sent when the user joins or leaves a classroom.
 */
public class ClassRoomJoinOrLeaveEvent {

    /**
     * True for a join and false for a leave, as passed to either constructor.
     */
    private boolean joined;
    private ClassRoomDTO classRoom;
    private boolean openedFromIsland;
    private boolean interestChooserNeeded;
    private boolean showClassroom;
    private boolean refreshClasses;
    private boolean finishActivity;

    /**
     * Join form carrying the classroom and the follow-up flags; finishActivity keeps its default
     * of false.
     */
    public ClassRoomJoinOrLeaveEvent(boolean joined, ClassRoomDTO classRoom, boolean openedFromIsland, boolean interestChooserNeeded, boolean showClassroom, boolean refreshClasses) {
        this.joined = joined;
        this.classRoom = classRoom;
        this.openedFromIsland = openedFromIsland;
        this.interestChooserNeeded = interestChooserNeeded;
        this.showClassroom = showClassroom;
        this.refreshClasses = refreshClasses;
    }

    /**
     * Form without a classroom: getClassRoom returns null, and interestChooserNeeded,
     * showClassroom and refreshClasses stay false.
     */
    public ClassRoomJoinOrLeaveEvent(boolean joined, boolean openedFromIsland, boolean finishActivity) {
        this.joined = joined;
        this.openedFromIsland = openedFromIsland;
        this.finishActivity = finishActivity;
    }

    public boolean isJoined() {
        return joined;
    }

    public ClassRoomDTO getClassRoom() {
        return classRoom;
    }

    public boolean isInterestChooserNeeded() {
        return interestChooserNeeded;
    }

    public boolean isShowClassroom() {
        return showClassroom;
    }
}
