/*
 * Holds the display data for one friend on a profile screen: identity and image, level and score
 * figures, expression counts, and the Top-10 and pro flags. There is no derived logic; each getter
 * returns its field. The single-boolean constructor builds an instance with only the mock flag
 * set. The loading flag is changed only after construction, through setLoading.
 */
package com.application.xeropan.models;

import com.application.xeropan.models.dto.LevelDTO;

public class ProfileFriendVM {
    private int id;
    private String name;
    private String profileImage;
    private int level;
    private LevelDTO levelDTO;
    private int score;
    private int activeExpressionCount;
    private int passiveExpressionCount;
    /**
     * False unless a constructor or setMock sets it, so the no-arg constructor keeps it false.
     */
    private boolean mock = false;
    /**
     * No constructor sets this, so every new instance starts with loading false until setLoading
     * is called.
     */
    private boolean loading;
    private int stars;
    private int lessonPoints;
    private int maxPoint;
    private boolean isTop10BadgeEarned;
    private boolean isPro;

    public ProfileFriendVM() {
    }

    /**
     * Sets only mock. The id, level, counts and points are 0, and name, image and levelDTO are
     * null.
     */
    public ProfileFriendVM(boolean mock) {
        this.mock = mock;
    }

    /**
     * Argument order differs from field order: mock comes after the two expression counts and
     * before levelDTO. Many neighbouring parameters are ints, so swapping, for example, score and
     * activeExpressionCount compiles and silently shows the wrong figures.
     */
    public ProfileFriendVM(int id, String name, String profileImage, int level, int score, int activeExpressionCount, int passiveExpressionCount, boolean mock, LevelDTO levelDTO, int stars, int lessonPoints, int maxPoint, boolean isTop10BadgeEarned, boolean isPro) {
        this.id = id;
        this.name = name;
        this.profileImage = profileImage;
        this.level = level;
        this.levelDTO = levelDTO;
        this.score = score;
        this.activeExpressionCount = activeExpressionCount;
        this.passiveExpressionCount = passiveExpressionCount;
        this.mock = mock;
        this.stars = stars;
        this.lessonPoints = lessonPoints;
        this.maxPoint = maxPoint;
        this.isTop10BadgeEarned = isTop10BadgeEarned;
        this.isPro = isPro;
    }

    public int getActiveExpressionCount() {
        return activeExpressionCount;
    }

    public int getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    /**
     * levelDTO, stars and lessonPoints have no setters, so only this full constructor can give
     * them values.
     */
    public LevelDTO getLevelDTO() {
        return levelDTO;
    }

    public int getLessonPoints() {
        return lessonPoints;
    }

    public int getMaxPoint() {
        return maxPoint;
    }

    public String getName() {
        return name;
    }

    public int getPassiveExpressionCount() {
        return passiveExpressionCount;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public int getScore() {
        return score;
    }

    public int getStars() {
        return stars;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isMock() {
        return mock;
    }

    public boolean isPro() {
        return isPro;
    }

    public boolean isTop10BadgeEarned() {
        return isTop10BadgeEarned;
    }

    public void setActiveExpressionCount(int activeExpressionCount) {
        this.activeExpressionCount = activeExpressionCount;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setMaxPoint(int maxPoint) {
        this.maxPoint = maxPoint;
    }

    public void setMock(boolean mock) {
        this.mock = mock;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassiveExpressionCount(int passiveExpressionCount) {
        this.passiveExpressionCount = passiveExpressionCount;
    }

    public void setPro(boolean pro) {
        isPro = pro;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setTop10BadgeEarned(boolean top10BadgeEarned) {
        isTop10BadgeEarned = top10BadgeEarned;
    }
}
