/*
 * Holds one survey answer, keyed by a string and tagged with a SurveyType. The constructors put
 * its value in one of three slots: a comment, a yes/no choice or a numeric option.
 */
package com.application.xeropan.models.dto;

import com.application.xeropan.models.enums.SurveyType;

public class SurveyOptionDTO extends DTO {

    private String key;

    private SurveyType type;

    private boolean choice;

    private String comment;

    private int option;

    public String getComment() {
        return comment;
    }

    public String getKey() {
        return key;
    }

    public int getOption() {
        return option;
    }

    public SurveyType getType() {
        return type;
    }

    public boolean isChoice() {
        return choice;
    }

    public void setChoice(boolean choice) {
        this.choice = choice;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setOption(int option) {
        this.option = option;
    }

    public void setType(SurveyType type) {
        this.type = type;
    }

    public SurveyOptionDTO() {
    }

    /**
     * The three overloads differ only in the third parameter's type: a String fills comment, a
     * boolean fills choice and an int fills option. For example, new SurveyOptionDTO(k, t, 3) sets
     * option to 3 and leaves comment null and choice false.
     */
    public SurveyOptionDTO(String key, SurveyType type, String comment) {
        this.key = key;
        this.type = type;
        this.comment = comment;
    }

    public SurveyOptionDTO(String key, SurveyType type, boolean choice) {
        this.key = key;
        this.type = type;
        this.choice = choice;
    }

    public SurveyOptionDTO(String key, SurveyType type, int option) {
        this.key = key;
        this.type = type;
        this.option = option;
    }
}
