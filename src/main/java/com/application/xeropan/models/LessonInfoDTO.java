/*
 * Carries one lesson's details as parsed from JSON by Gson: @SerializedName maps snake_case keys
 * to fields, and unannotated fields are matched by their own names. It implements LessonVM so
 * screens can read it like other lesson view models. Members it has no field for return fixed
 * defaults such as null, 0 or false. Per-skill experience values are worked out on demand by
 * scanning the skillRewards list for the first entry of a given type and reading its current or
 * max value, returning 0 when no entry matches.
 */
package com.application.xeropan.models;

import com.application.xeropan.classroom.model.AssignmentDTO;
import com.application.xeropan.models.dto.AlliableFriends;
import com.application.xeropan.models.dto.ChatBotDTO;
import com.application.xeropan.models.dto.DTO;
import com.application.xeropan.models.dto.ExpressionDTO;
import com.application.xeropan.models.dto.FriendDTO;
import com.application.xeropan.models.dto.PricingDTO;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.models.enums.PaymentStatus;
import com.application.xeropan.models.enums.SubscriptionState;
import com.application.xeropan.models.viewmodel.LessonVM;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LessonInfoDTO extends DTO implements LessonVM {

    @SerializedName("best_result")
    private int bestResult;
    /**
     * No initializer, so this stays null when the JSON lacks a classmates key, and the same holds
     * for friends; callers of getClassmates and getFriends must handle null.
     */
    private List<FriendDTO> classmates;
    @SerializedName("correct_answer_pricing")
    private PricingDTO correctAnswerPricing;
    @SerializedName("correctly_solved_tests")
    private int correctlySolvedTest;
    @SerializedName("cover_image")
    private String coverImage;

    private List<FriendDTO> friends;

    /**
     * Only the annotation value ties this field to its JSON key, so the field can be renamed
     * without affecting parsing. It is read through isSpeakBotExpressionLearner.
     */
    @SerializedName("is_chatbot_expression_learner")
    private boolean isSpakBotExpressionLearner;

    @SerializedName("lesson_type")
    private LessonType lessonType;
    private String name;

    @SerializedName("payment_status")
    private PaymentStatus paymentStatus;
    private PricingDTO pricing;

    @SerializedName("state")
    private SubscriptionState subscriptionState;

    @SerializedName("state_without_user_pro_state")
    private SubscriptionState subscriptionStateWithoutProState;

    @SerializedName("success_tests_count")
    private int successTests;

    @SerializedName("test_grammar_pricing")
    private PricingDTO testGrammarPricing;
    @SerializedName("tests_count")
    private int tests;
    @SerializedName("tests_number")
    private int testsNumber;

    /**
     * Package-private and set to an empty list, so when the JSON has no skill_rewards key the XP
     * getters loop over nothing and return 0 instead of meeting a null list. This depends on Gson
     * building the object through the public no-arg constructor, which runs field initializers.
     */
    @SerializedName("skill_rewards")
    List<SkillRewardDTO> skillRewards = new ArrayList<>();
    /**
     * Unannotated, so Gson fills it from the expressions key; it starts empty for the same reason
     * as skillRewards.
     */
    private List<ExpressionDTO> expressions = new ArrayList<>();

    public LessonInfoDTO() {
    }

    @Override
    public int getBestResult() {
        return bestResult;
    }

    public List<FriendDTO> getClassmates() {
        return classmates;
    }

    /**
     * Not derived from bestResult; it returns 0 here, as do getOldResult, getStars, getLevel and
     * getIndicatorNumber.
     */
    @Override
    public int getBestResultPercentage() {
        return 0;
    }

    public PricingDTO getCorrectAnswerPricing() {
        return correctAnswerPricing;
    }

    @Override
    public String getCoverImage() {
        return coverImage;
    }

    public int getCorrectlySolvedTest() {
        return correctlySolvedTest;
    }

    /**
     * Label, read time and icon have no backing data in this DTO and come back as null, as does
     * the portrait cover image, so views must cope with a missing value.
     */
    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public String getReadTime() {
        return null;
    }

    @Override
    public String getIcon() {
        return null;
    }

    public List<ExpressionDTO> getExpressions() {
        return expressions;
    }

    @Override
    public List<FriendDTO> getFriends() {
        return friends;
    }

    @Override
    public AssignmentDTO getAssignment() {
        return null;
    }

    public PricingDTO getPricing() {
        return pricing;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public SubscriptionState getSubscriptionState() {
        return SubscriptionState.AVAILABLE;
    }

    @Override
    public SubscriptionState getSubscriptionStateWithoutProState() {
        return SubscriptionState.AVAILABLE;
    }

    @Override
    public int getSuccessTests() {
        return successTests;
    }

    public PricingDTO getTestGrammarPricing() {
        return testGrammarPricing;
    }

    public int getTests() {
        return tests;
    }

    @Override
    public int getTestsNumber() {
        return testsNumber;
    }

    @Override
    public boolean hasVideo() {
        return false;
    }

    /**
     * Returns the current speaking XP from the first SPEAKING entry in skillRewards, and later
     * entries of the same type are ignored. Example: with rewards [READING 40/100, SPEAKING 15/50]
     * this skips the READING entry and returns 15, while getWritingXP on the same list returns 0.
     */
    public int getSpeakingXP() {
        for (SkillRewardDTO skillRewardDTO : skillRewards) {
            if (skillRewardDTO.getType().equals(SkillRewardDTO.Type.SPEAKING)) {
                return skillRewardDTO.getCurrent();
            }
        }

        return 0;
    }

    /**
     * Same scan as getSpeakingXP but returns the entry's max. With the list above it gives 50, and
     * it gives 0 when no SPEAKING entry exists, so a caller dividing by it must guard against
     * zero.
     */
    public int getSpeakingMaxXP() {
        for (SkillRewardDTO skillRewardDTO : skillRewards) {
            if (skillRewardDTO.getType().equals(SkillRewardDTO.Type.SPEAKING)) {
                return skillRewardDTO.getMax();
            }
        }

        return 0;
    }

    /**
     * The listening, vocabulary, reading and writing getters repeat the same first-match scan for
     * their own SkillRewardDTO.Type. Each XP and max-XP pair comes from that one first entry.
     */
    public int getListeningXP() {
        for (SkillRewardDTO skillRewardDTO : skillRewards) {
            if (skillRewardDTO.getType().equals(SkillRewardDTO.Type.LISTENING)) {
                return skillRewardDTO.getCurrent();
            }
        }

        return 0;
    }

    public int getListeningMaxXP() {
        for (SkillRewardDTO skillRewardDTO : skillRewards) {
            if (skillRewardDTO.getType().equals(SkillRewardDTO.Type.LISTENING)) {
                return skillRewardDTO.getMax();
            }
        }

        return 0;
    }

    public int getVocabularyXP() {
        for (SkillRewardDTO skillRewardDTO : skillRewards) {
            if (skillRewardDTO.getType().equals(SkillRewardDTO.Type.VOCABULARY)) {
                return skillRewardDTO.getCurrent();
            }
        }

        return 0;
    }

    public int getVocabularyMaxXP() {
        for (SkillRewardDTO skillRewardDTO : skillRewards) {
            if (skillRewardDTO.getType().equals(SkillRewardDTO.Type.VOCABULARY)) {
                return skillRewardDTO.getMax();
            }
        }

        return 0;
    }


    public int getReadingXP() {
        for (SkillRewardDTO skillRewardDTO : skillRewards) {
            if (skillRewardDTO.getType().equals(SkillRewardDTO.Type.READING)) {
                return skillRewardDTO.getCurrent();
            }
        }

        return 0;
    }

    public int getReadingMaxXP() {
        for (SkillRewardDTO skillRewardDTO : skillRewards) {
            if (skillRewardDTO.getType().equals(SkillRewardDTO.Type.READING)) {
                return skillRewardDTO.getMax();
            }
        }

        return 0;
    }

    public int getWritingXP() {
        for (SkillRewardDTO skillRewardDTO : skillRewards) {
            if (skillRewardDTO.getType().equals(SkillRewardDTO.Type.WRITING)) {
                return skillRewardDTO.getCurrent();
            }
        }

        return 0;
    }

    public int getWritingMaxXP() {
        for (SkillRewardDTO skillRewardDTO : skillRewards) {
            if (skillRewardDTO.getType().equals(SkillRewardDTO.Type.WRITING)) {
                return skillRewardDTO.getMax();
            }
        }

        return 0;
    }

    /**
     * Returns the field itself rather than a copy, so changes a caller makes to the list are seen
     * by every XP getter.
     */
    public List<SkillRewardDTO> getSkillRewards() {
        return skillRewards;
    }

    /**
     * Ignores numOfExpressions and reports false.
     */
    @Override
    public boolean containsSpecificExpressionLearner(int numOfExpressions) {
        return false;
    }

    @Override
    public int getOldResult() {
        return 0;
    }

    @Override
    public void setSubscriptionState(SubscriptionState subscriptionState) {
        this.subscriptionState = subscriptionState;
    }

    @Override
    public String getPortraitCoverImage() {
        return null;
    }

    @Override
    public int getStars() {
        return 0;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public LessonType getLessonType() {
        return lessonType;
    }

    @Override
    public int getIndicatorNumber() {
        return 0;
    }

    @Override
    public boolean showChatbotTooltip() {
        return false;
    }

    @Override
    public PaymentStatus getPaymentStatus() {
        return paymentStatus;
    }

    public void setSubscriptionStateWithoutProState(SubscriptionState subscriptionStateWithoutProState) {
        this.subscriptionStateWithoutProState = subscriptionStateWithoutProState;
    }

    /**
     * Exposes the value parsed from is_chatbot_expression_learner, which is false when the key is
     * missing because that is the primitive default.
     */
    @Override
    public boolean isSpeakBotExpressionLearner() {
        return isSpakBotExpressionLearner;
    }

    /**
     * seenBefore and isSkeleton report false and getExpressionLessonId reports 0 regardless of the
     * parsed data. The chatbot, alliable friends and assignment come back as null.
     */
    @Override
    public boolean seenBefore() {
        return false;
    }

    @Override
    public int getExpressionLessonId() {
        return 0;
    }

    @Override
    public ChatBotDTO getChatbot() {
        return null;
    }

    @Override
    public AlliableFriends getAlliableFriends() {
        return null;
    }

    @Override
    public boolean isSkeleton() {
        return false;
    }
}
