package com.application.xeropan.classroom.net;

/**
 * Number of messages of a chat room that the user has not seen yet.
 */
public class UnseenMessagesWrapper {
    private int total;

    public int getTotal() {
        return total;
    }
}
