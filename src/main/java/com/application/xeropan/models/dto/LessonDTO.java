/*
 * Gson fills the server fields through their snake_case keys, and views read the lesson through
 * the LessonVM interface it implements. Four constructors cover the cases: the no-argument one for
 * parsing, and one each for a bare lesson type, a placeholder card type and a skeleton flag. A few
 * setters (assignment, best and old result, seenBefore, subscriptionState) let the app change a
 * lesson after it was loaded. Every other field is read-only.
 */
package com.application.xeropan.models.dto;

import com.application.xeropan.classroom.model.AssignmentDTO;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.models.enums.PaymentStatus;
import com.application.xeropan.models.enums.SubscriptionState;
import com.application.xeropan.models.tests.TestDTO;
import com.application.xeropan.models.viewmodel.LessonVM;
import com.application.xeropan.views.LessonCardView;
import com.application.xeropan.models.content.ContentsVM;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A lesson as the server sends it. The app also builds placeholder lessons: skeleton cards while
 * loading, and tutorial, special and limit cards, which carry only their card type.
 */
public class LessonDTO extends DTO implements LessonVM {

    private String name;

    @SerializedName("lesson_type")
    private LessonType lessonType;

    /**
     * The JSON key is plain "state". It is the only one of the two subscription states that
     * setSubscriptionState can overwrite.
     */
    @SerializedName("state")
    private SubscriptionState subscriptionState;

    @SerializedName("state_without_user_pro_state")
    private SubscriptionState subscriptionStateWithoutProState;

    @SerializedName("payment_status")
    private PaymentStatus paymentStatus;

    @SerializedName("best_result")
    private int bestResult;

    /**
     * The best result before the latest one was merged in; -1 while there was none.
     */
    @SerializedName("old_result")
    private int oldResult = -1;

    @SerializedName("best_result_percentage")
    private int bestResultPercentage;

    @SerializedName("success_tests_count")
    private int successTests;

    @SerializedName("tests_number")
    private int testsNumber;

    private int stars;

    private int level;

    @SerializedName("indicator_number")
    private int indicatorNumber;

    @SerializedName("cover_image")
    private String coverImage;

    @SerializedName("portrait_cover_image")
    private String portraitCoverImage;

    private String label;

    @SerializedName("read_time")
    private String readTime;

    private String icon;

    /**
     * Read through hasVideo(), not a getter named after the field.
     */
    @SerializedName("has_video")
    private boolean video;

    @SerializedName("seen_before")
    private boolean seenBefore;

    @SerializedName("show_chatbot_tooltip")
    private boolean chatbotTooltip;

    @SerializedName("is_chatbot_expression_learner")
    private boolean speakBotExpressionLearner;

    /**
     * For a chatbot lesson, the id of the expression learner lesson it belongs to.
     */
    @SerializedName("expression_lesson_id")
    private int expressionLessonId;

    private ChatBotDTO chatbot;

    private List<FriendDTO> friends;

    @SerializedName("alliable_friends")
    private AlliableFriends alliableFriends;

    @SerializedName("lesson_content_language_id")
    private String lessonContentLanguageId;

    @SerializedName("expression_tests")
    private List<TestDTO> expressionTests;

    private AssignmentDTO assignment;

    /**
     * The lesson's content page, shown before its tests.
     */
    private ContentsVM contents;

    private List<TestDTO> tests;

    /**
     * Which card shows the lesson in the library; a lesson from the server is a lesson card.
     */
    private LessonCardView.CardType cardType = LessonCardView.CardType.LESSON_CARD;

    private boolean skeleton;

    /**
     * Because this constructor exists, Gson calls it, so the field initializers run. A response
     * without old_result keeps oldResult at -1, and a parsed lesson stays a LESSON_CARD.
     */
    public LessonDTO() {
    }

    /**
     * Sets only the lesson type. Every other field keeps its default, and cardType stays
     * LESSON_CARD.
     */
    public LessonDTO(LessonType lessonType) {
        this.lessonType = lessonType;
    }

    /**
     * Builds a placeholder card. Name, tests, contents and the other references stay null, and the
     * numbers stay 0.
     */
    public LessonDTO(LessonCardView.CardType cardType) {
        this.cardType = cardType;
    }

    /**
     * A loading placeholder when skeleton is true.
     */
    public LessonDTO(boolean skeleton) {
        // Passing false gives the same object as the no-argument constructor.
        this.skeleton = skeleton;
    }

    /**
     * True when this chatbot lesson belongs to the expression learner lesson with the given id.
     */
    @Override
    public boolean containsSpecificExpressionLearner(int lessonId) {
        // A plain id comparison. With expressionLessonId 42, an argument of 42 gives true and 7
        // gives false. A lesson without expression_lesson_id keeps 0, so it matches 0.
        return expressionLessonId == lessonId;
    }

    @Override
    public AlliableFriends getAlliableFriends() {
        return alliableFriends;
    }

    @Override
    public AssignmentDTO getAssignment() {
        return assignment;
    }

    @Override
    public int getBestResult() {
        return bestResult;
    }

    @Override
    public int getBestResultPercentage() {
        return bestResultPercentage;
    }

    public LessonCardView.CardType getCardType() {
        return cardType;
    }

    @Override
    public ChatBotDTO getChatbot() {
        return chatbot;
    }

    @Override
    public String getCoverImage() {
        return coverImage;
    }

    @Override
    public int getExpressionLessonId() {
        return expressionLessonId;
    }

    public List<TestDTO> getExpressionTests() {
        return expressionTests;
    }

    @Override
    public List<FriendDTO> getFriends() {
        return friends;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    @Override
    public int getIndicatorNumber() {
        return indicatorNumber;
    }

    @Override
    public String getLabel() {
        return label;
    }

    public String getLessonContentLanguageId() {
        return lessonContentLanguageId;
    }

    @Override
    public LessonType getLessonType() {
        return lessonType;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getOldResult() {
        return oldResult;
    }

    @Override
    public PaymentStatus getPaymentStatus() {
        return paymentStatus;
    }

    @Override
    public String getPortraitCoverImage() {
        return portraitCoverImage;
    }

    @Override
    public String getReadTime() {
        return readTime;
    }

    @Override
    public int getStars() {
        return stars;
    }

    @Override
    public SubscriptionState getSubscriptionState() {
        return subscriptionState;
    }

    @Override
    public SubscriptionState getSubscriptionStateWithoutProState() {
        return subscriptionStateWithoutProState;
    }

    @Override
    public int getSuccessTests() {
        return successTests;
    }

    @Override
    public int getTestsNumber() {
        return testsNumber;
    }

    @Override
    public boolean hasVideo() {
        return video;
    }

    @Override
    public boolean isSkeleton() {
        return skeleton;
    }

    @Override
    public boolean isSpeakBotExpressionLearner() {
        return speakBotExpressionLearner;
    }

    @Override
    public boolean seenBefore() {
        return seenBefore;
    }

    /**
     * Unlike other list-holding DTOs, there is no initializer here, so this is null when the
     * response has no contents.
     */
    public ContentsVM getContents() {
        return contents;
    }

    /**
     * Null when the response has no tests, since the field has no default list.
     */
    public List<TestDTO> getTests() {
        return tests;
    }

    public void setAssignment(AssignmentDTO assignment) {
        this.assignment = assignment;
    }

    public void setBestResult(int bestResult) {
        this.bestResult = bestResult;
    }

    /**
     * Use -1 to mean there is no earlier result, matching the field's default.
     */
    public void setOldResult(int oldResult) {
        this.oldResult = oldResult;
    }

    public void setSeenBefore(boolean seenBefore) {
        this.seenBefore = seenBefore;
    }

    /**
     * Changes only the "state" value. subscriptionStateWithoutProState keeps its parsed value, so
     * the two can differ afterwards.
     */
    @Override
    public void setSubscriptionState(SubscriptionState subscriptionState) {
        this.subscriptionState = subscriptionState;
    }

    /**
     * Reads the show_chatbot_tooltip flag, which is false when the key is absent.
     */
    @Override
    public boolean showChatbotTooltip() {
        return chatbotTooltip;
    }
}
