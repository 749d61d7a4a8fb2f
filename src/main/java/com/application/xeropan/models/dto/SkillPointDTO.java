/*
 * Groups one LevelDTO per language skill: listening, speaking, writing, reading and vocabulary. It
 * has plain getters and setters and no logic linking them.
 */
package com.application.xeropan.models.dto;

public class SkillPointDTO extends DTO {

    private LevelDTO listening;

    private LevelDTO speaking;

    private LevelDTO writing;

    private LevelDTO reading;

    private LevelDTO vocabulary;

    public LevelDTO getListening() {
        return listening;
    }

    public LevelDTO getReading() {
        return reading;
    }

    public LevelDTO getSpeaking() {
        return speaking;
    }

    public LevelDTO getVocabulary() {
        return vocabulary;
    }

    public LevelDTO getWriting() {
        return writing;
    }

    public void setListening(LevelDTO listening) {
        this.listening = listening;
    }

    public void setReading(LevelDTO reading) {
        this.reading = reading;
    }

    public void setSpeaking(LevelDTO speaking) {
        this.speaking = speaking;
    }

    public void setVocabulary(LevelDTO vocabulary) {
        this.vocabulary = vocabulary;
    }

    public void setWriting(LevelDTO writing) {
        this.writing = writing;
    }

    public SkillPointDTO() {
    }

    /**
     * Arguments go in the order listening, speaking, writing, reading, vocabulary, which differs
     * from the alphabetical order of the getters. All five share one type, so swapping two still
     * compiles.
     */
    public SkillPointDTO(LevelDTO listening, LevelDTO speaking, LevelDTO writing, LevelDTO reading, LevelDTO vocabulary) {
        this.listening = listening;
        this.speaking = speaking;
        this.writing = writing;
        this.reading = reading;
        this.vocabulary = vocabulary;
    }
}
