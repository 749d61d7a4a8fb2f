/*
 * Holds the user record the server sends, which Gson parses by the SerializedName keys, along with
 * nested A/B test and classroom flags. Most members just return a field, but a few derive values.
 * buildProfileFragmentVM and getSkillProgress turn the level and skill points into view data,
 * using zero for a missing level or user level and skipping missing skills. isPro follows state,
 * then payment, then the pro flag. getFirstErrorMessage reads the inherited error list. A few
 * setters let the app change the access token, email, classroom membership, badge and settings
 * after the record is parsed.
 */
package com.application.xeropan.models.dto;

import android.content.res.Resources;

import com.application.xeropan.fragments.BaseLoginFragment;
import com.application.xeropan.models.ProfileFriendVM;
import com.application.xeropan.models.SkillRewardDTO;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The logged-in user (or a friend) as the server sends it.
 */
public class UserDTO extends DTO {

    /**
     * Flags of the A/B tests the user is in.
     */
    public static class AbInfo implements Serializable {

        /**
         * The lesson played on onboarding.
         */
        public static class OnBoardingLessonInfo implements Serializable {

            /**
             * A missing lesson_id leaves 0, since Gson leaves absent fields at their defaults.
             */
            @SerializedName("lesson_id")
            private int lessonId;

            @SerializedName("lesson_title")
            private String lessonTitle;

            public int getLessonId() {
                return lessonId;
            }

            public String getLessonTitle() {
                return lessonTitle;
            }
        }

        /**
         * Missing keys leave each flag below false, so a user outside a test reads as not
         * enrolled.
         */
        @SerializedName("optional_adaptive_testing")
        private boolean optionalAdaptiveTesting;

        /**
         * Null when the server omits the key; check it before reading its lesson id or title.
         */
        @SerializedName("on_boarding_lesson_info")
        private OnBoardingLessonInfo onBoardingLessonInfo;

        @SerializedName("bigger_onboarding_subscription_cta")
        private boolean biggerOnboardingSubscriptionCTA;

        @SerializedName("show_social_reference")
        private boolean socialReference;

        public OnBoardingLessonInfo getOnBoardingLessonInfo() {
            return onBoardingLessonInfo;
        }

        public boolean hasBiggerOnboardingSubscriptionCTA() {
            return biggerOnboardingSubscriptionCTA;
        }

        public boolean isOptionalAdaptiveTesting() {
            return optionalAdaptiveTesting;
        }

        public boolean showSocialReference() {
            return socialReference;
        }
    }

    /**
     * Reached through getClassroomInfo, which returns null when classroom_info is absent, so check
     * it before calling isNeedToShowChangeNameScreen.
     */
    public static class ClassroomInfo implements Serializable {

        @SerializedName("need_to_show_change_name_screen")
        private boolean needToShowChangeNameScreen;

        public boolean isNeedToShowChangeNameScreen() {
            return needToShowChangeNameScreen;
        }
    }

    private String name;

    private String email;

    /**
     * Read through getAccessToken and replaceable through setAccessToken after parsing.
     */
    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("profile_image_url")
    private String profileImageUrl;

    @SerializedName("invitation_code")
    private String invitationCode;

    @SerializedName("language_code")
    private String languageCode;

    @SerializedName("learned_language_code")
    private String learnedLanguageCode;

    /**
     * Kept as the server's string; nothing in this class parses it.
     */
    @SerializedName("registration_date")
    private String registrationDate;

    @SerializedName("facebook_id")
    private String facebookId;

    @SerializedName("google_plus_id")
    private String googlePlusId;

    /**
     * Null for users registered without a social provider.
     */
    private BaseLoginFragment.Provider provider;

    /**
     * Negated by shouldDisplayAuth; a missing key reads as false, so the user is treated as
     * unregistered.
     */
    @SerializedName("is_registered")
    private boolean registered;

    /**
     * Boxed, so an absent goal stays null and getGoal can return null; unboxing it without a check
     * throws.
     */
    private Integer goal;

    /**
     * Boxed as well; buildProfileFragmentVM turns null into level 0, while getUserLevel returns
     * null as it is.
     */
    @SerializedName("user_level")
    private Integer userLevel;

    /**
     * Supplies points and max points to the profile; when this is null, both become 0.
     */
    private LevelDTO level;

    /**
     * Holds one LevelDTO for each skill; when this is null, getSkillProgress returns an empty
     * list.
     */
    @SerializedName("skill_points")
    private SkillPointDTO skillPoints;

    private int points;

    private int stars;

    @SerializedName("virtual_cash")
    private int virtualCash;

    @SerializedName("active_expression_count")
    private int activeExpressionCount;

    @SerializedName("passive_expression_count")
    private int passiveExpressionCount;

    @SerializedName("current_island")
    private int currentIsland;

    @SerializedName("has_time_in_lessons_limit")
    private boolean timeInLessonsLimit;

    @SerializedName("top_10_badge_earned")
    private boolean top10BadgeEarned;

    /**
     * Exposed only together with nexusMember, through isClassroomOrNexusMember; setClassroomMember
     * changes it on this object.
     */
    @SerializedName("is_classroom_member")
    private boolean classroomMember;

    @SerializedName("is_nexus_member")
    private boolean nexusMember;

    @SerializedName("is_dkt_member")
    private boolean dktMember;

    /**
     * Kept as the server sent it; it is passed on to the classroom service when joining a class.
     */
    @SerializedName("dkt_info")
    private Map<String, Object> dktInfo;

    @SerializedName("classroom_info")
    private ClassroomInfo classroomInfo;

    /**
     * Null when ab_info is absent, so callers of getAbInfo must check it before reading any flag.
     */
    @SerializedName("ab_info")
    private AbInfo abInfo;

    @SerializedName("ab_test_on_boarding_large_skip_button")
    private boolean abTestOnBoardingLargeSkipButton;

    /**
     * isPro needs this, its payment and the payment's pro flag; any missing link means not pro.
     */
    private UserStateDTO state;

    /**
     * Can be replaced wholesale through setUserSettings after parsing.
     */
    @SerializedName("user_settings")
    private OptionsDTO userSettings;

    /**
     * The numbers shown on the profile.
     */
    public ProfileFriendVM buildProfileFragmentVM() {
        // Example: a level with 40 of 100 points gives 40 and 100; with no level, both are 0.
        int levelPoints = level != null ? level.getPoints() : 0;
        int levelMaxPoints = level != null ? level.getMaxPoints() : 0;
        // id is inherited, as this class declares none; the eighth argument is always false, and
        // isPro supplies the last one.
        return new ProfileFriendVM(id, name, profileImageUrl, userLevel != null ? userLevel : 0, points,
                activeExpressionCount, passiveExpressionCount, false, level, stars, levelPoints, levelMaxPoints,
                top10BadgeEarned, isPro());
    }

    public AbInfo getAbInfo() {
        return abInfo;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public ClassroomInfo getClassroomInfo() {
        return classroomInfo;
    }

    public int getCurrentIsland() {
        return currentIsland;
    }

    public Map<String, Object> getDktInfo() {
        return dktInfo;
    }

    public String getEmail() {
        return email;
    }

    public String getFacebookId() {
        return facebookId;
    }

    /**
     * The message of the first error, or null when there is none.
     */
    public String getFirstErrorMessage() {
        // A null list and an empty list both give null; only the first error is read.
        if (getErrors() != null && !getErrors().isEmpty()) {
            return getErrors().get(0).getMessage();
        }
        return null;
    }

    public Integer getGoal() {
        return goal;
    }

    public String getGooglePlusId() {
        return googlePlusId;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getLearnedLanguageCode() {
        return learnedLanguageCode;
    }

    public LevelDTO getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public int getPoints() {
        return points;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public BaseLoginFragment.Provider getProvider() {
        return provider;
    }

    public String getRegistrationDate() {
        return registrationDate;
    }

    /**
     * The skills' points, in the order listening, speaking, writing, reading, vocabulary. Skills
     * the server left out are skipped.
     */
    public List<SkillRewardDTO> getSkillProgress(Resources resources) {
        // A fresh list on each call, so changing it leaves this user untouched.
        List<SkillRewardDTO> skillProgress = new ArrayList<>();
        if (skillPoints != null) {
            // The call order sets the list order, and a skipped skill shifts later ones up:
            // without speaking, writing lands at index 1.
            addSkill(skillProgress, SkillRewardDTO.Type.LISTENING, skillPoints.getListening());
            addSkill(skillProgress, SkillRewardDTO.Type.SPEAKING, skillPoints.getSpeaking());
            addSkill(skillProgress, SkillRewardDTO.Type.WRITING, skillPoints.getWriting());
            addSkill(skillProgress, SkillRewardDTO.Type.READING, skillPoints.getReading());
            addSkill(skillProgress, SkillRewardDTO.Type.VOCABULARY, skillPoints.getVocabulary());
        }
        return skillProgress;
    }

    private void addSkill(List<SkillRewardDTO> skillProgress, SkillRewardDTO.Type type, LevelDTO skillLevel) {
        // A null level adds nothing, so the list holds from 0 to 5 entries.
        if (skillLevel != null) {
            skillProgress.add(new SkillRewardDTO(type, skillLevel.getPoints(), skillLevel.getMaxPoints()));
        }
    }

    public UserStateDTO getState() {
        return state;
    }

    public Integer getUserLevel() {
        return userLevel;
    }

    public OptionsDTO getUserSettings() {
        return userSettings;
    }

    public int getVirtualCash() {
        return virtualCash;
    }

    public boolean hasTimeInLessonsLimit() {
        return timeInLessonsLimit;
    }

    public boolean isAbTestOnBoardingLargeSkipButton() {
        return abTestOnBoardingLargeSkipButton;
    }

    /**
     * True if either flag is set; dktMember plays no part here.
     */
    public boolean isClassroomOrNexusMember() {
        return classroomMember || nexusMember;
    }

    public boolean isDktMember() {
        return dktMember;
    }

    public boolean isNexusMember() {
        return nexusMember;
    }

    /**
     * Pro as the payment state says; false without a state.
     */
    public boolean isPro() {
        // The && chain stops at the first null, so a missing state or payment gives false instead
        // of throwing.
        return state != null && state.getPayment() != null && state.getPayment().isProStatus();
    }

    public boolean isRegistered() {
        return registered;
    }

    /**
     * Depends only on provider being non-null, not on facebookId or googlePlusId.
     */
    public boolean isRegisteredWithProvider() {
        return provider != null;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setClassroomMember(boolean classroomMember) {
        this.classroomMember = classroomMember;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setTop10BadgeEarned(boolean top10BadgeEarned) {
        this.top10BadgeEarned = top10BadgeEarned;
    }

    public void setUserSettings(OptionsDTO userSettings) {
        this.userSettings = userSettings;
    }

    /**
     * Unregistered users are offered to log in.
     */
    public boolean shouldDisplayAuth() {
        return !registered;
    }
}
