/*
 * Describes a progress change: a level, its minimum and maximum points, the points reached and the
 * points just added. It can also carry a title, a skill type and level data taken before and after
 * evaluation. Three constructors fill different subsets and leave the rest at Java defaults, so
 * which getters return useful data depends on the constructor used. Setters let callers fill in
 * any field afterwards.
 */
package com.application.xeropan.models;

import com.application.xeropan.models.dto.LevelDTO;

public class ProgressChangeVM {
    private int level;
    private int minPoint;
    private int maxPoint;
    private int achievedPoint;
    private int plusPoint;
    private String title;
    private SkillType skillType;
    private LevelDTO userSkillsBeforeEvaluation;
    private LevelDTO levelDTO;

    public ProgressChangeVM() {

    }

    /**
     * Leaves title, skillType, userSkillsBeforeEvaluation and levelDTO null.
     */
    public ProgressChangeVM(int level, int minPoint, int maxPoint, int achievedPoint, int plusPoint) {
        this.level = level;
        this.minPoint = minPoint;
        this.maxPoint = maxPoint;
        this.achievedPoint = achievedPoint;
        this.plusPoint = plusPoint;
    }

    /**
     * The only constructor that sets title, skillType and the before-evaluation snapshot; levelDTO
     * stays null.
     */
    public ProgressChangeVM(int level, int minPoint, int maxPoint, int achievedPoint, int plusPoint, String title, SkillType skillType, LevelDTO userSkillsBeforeEvaluation) {
        this.level = level;
        this.minPoint = minPoint;
        this.maxPoint = maxPoint;
        this.achievedPoint = achievedPoint;
        this.plusPoint = plusPoint;
        this.title = title;
        this.skillType = skillType;
        this.userSkillsBeforeEvaluation = userSkillsBeforeEvaluation;
    }

    /**
     * Sets levelDTO and the five numbers, but leaves title, skillType and
     * userSkillsBeforeEvaluation null.
     */
    public ProgressChangeVM(int level, int minPoint, int maxPoint, int achievedPoint, int plusPoint, LevelDTO levelDTO) {
        this.levelDTO = levelDTO;
        this.level = level;
        this.minPoint = minPoint;
        this.maxPoint = maxPoint;
        this.achievedPoint = achievedPoint;
        this.plusPoint = plusPoint;
    }

    public int getAchievedPoint() {
        return achievedPoint;
    }

    public int getLevel() {
        return level;
    }

    public LevelDTO getLevelDTO() {
        return levelDTO;
    }

    public int getMaxPoint() {
        return maxPoint;
    }

    public int getMinPoint() {
        return minPoint;
    }

    public int getPlusPoint() {
        return plusPoint;
    }

    public SkillType getSkillType() {
        return skillType;
    }

    public String getTitle() {
        return title;
    }

    public LevelDTO getUserSkillsBeforeEvaluation() {
        return userSkillsBeforeEvaluation;
    }

    public void setAchievedPoint(int achievedPoint) {
        this.achievedPoint = achievedPoint;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLevelDTO(LevelDTO levelDTO) {
        this.levelDTO = levelDTO;
    }

    public void setMaxPoint(int maxPoint) {
        this.maxPoint = maxPoint;
    }

    public void setMinPoint(int minPoint) {
        this.minPoint = minPoint;
    }

    public void setPlusPoint(int plusPoint) {
        this.plusPoint = plusPoint;
    }

    public void setSkillType(SkillType skillType) {
        this.skillType = skillType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserSkillsBeforeEvaluation(LevelDTO userSkillsBeforeEvaluation) {
        this.userSkillsBeforeEvaluation = userSkillsBeforeEvaluation;
    }

    /**
     * A null snapshot prints as NULL. Example: new ProgressChangeVM(3, 0, 100, 40, 10).toString()
     * yields ProgressChangeVM{level=3, minPoint=0, maxPoint=100, achievedPoint=40, plusPoint=10,
     * title='null', skillType=null, beforeEval=NULL}.
     */
    @Override
    public String toString() {
        return "ProgressChangeVM{" +
                "level=" + level +
                ", minPoint=" + minPoint +
                ", maxPoint=" + maxPoint +
                ", achievedPoint=" + achievedPoint +
                ", plusPoint=" + plusPoint +
                ", title='" + title + '\'' +
                ", skillType=" + skillType +
                ", beforeEval=" + (userSkillsBeforeEvaluation != null ? userSkillsBeforeEvaluation.toString() : "NULL") +
                '}';
    }

    /**
     * Five skill categories. The trailing comma after VOCABULARY is legal Java and adds no
     * constant.
     */
    public enum SkillType {
        WRITING,
        READING,
        SPEAKING,
        LISTENING,
        VOCABULARY,

    }
}
