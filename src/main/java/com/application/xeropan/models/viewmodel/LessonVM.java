/*
 * Declares what a lesson view reads from a lesson: its ids, names and images, result figures,
 * payment and subscription state, friends, assignment and chatbot. setSubscriptionState is the one
 * method that changes it. LessonManager reads it to decide whether a lesson opens and how.
 */
package com.application.xeropan.models.viewmodel;

import com.application.xeropan.classroom.model.AssignmentDTO;
import com.application.xeropan.models.dto.AlliableFriends;
import com.application.xeropan.models.dto.ChatBotDTO;
import com.application.xeropan.models.dto.FriendDTO;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.models.enums.PaymentStatus;
import com.application.xeropan.models.enums.SubscriptionState;

import java.util.List;

/**
 * What a lesson card and the lesson info screen show of a lesson.
 */
public interface LessonVM {

    boolean containsSpecificExpressionLearner(int numOfExpressions);

    AlliableFriends getAlliableFriends();

    AssignmentDTO getAssignment();

    int getBestResult();

    int getBestResultPercentage();

    ChatBotDTO getChatbot();

    String getCoverImage();

    int getExpressionLessonId();

    List<FriendDTO> getFriends();

    String getIcon();

    /**
     * LessonManager passes getId, getLessonType and getName to ContentActivity as the lesson's id,
     * type and title.
     */
    int getId();

    int getIndicatorNumber();

    String getLabel();

    int getLevel();

    LessonType getLessonType();

    String getName();

    int getOldResult();

    PaymentStatus getPaymentStatus();

    String getPortraitCoverImage();

    String getReadTime();

    int getStars();

    /**
     * LessonManager.startLesson compares this with SubscriptionState.LOCKED, and a locked lesson
     * is not opened.
     */
    SubscriptionState getSubscriptionState();

    SubscriptionState getSubscriptionStateWithoutProState();

    int getSuccessTests();

    int getTestsNumber();

    boolean hasVideo();

    boolean isSkeleton();

    boolean isSpeakBotExpressionLearner();

    boolean seenBefore();

    /**
     * The state set here decides whether a later startLesson call opens the lesson or refuses it.
     */
    void setSubscriptionState(SubscriptionState subscriptionState);

    boolean showChatbotTooltip();
}
