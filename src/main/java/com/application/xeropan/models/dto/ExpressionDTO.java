/*
 * Carries one expression entry between the JSON layer and the UI. Gson fills the fields through
 * their SerializedName keys, while app code builds instances with the nested builder or the
 * six-argument constructor. The builder's build() passes the builder itself to a constructor,
 * which copies its values across. The isSkeleton flag marks placeholder entries, and the two
 * static factories return lists of such placeholders whose only text is a short label string.
 */
package com.application.xeropan.models.dto;

import com.application.xeropan.models.enums.ExpressionStatus;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ExpressionDTO extends DTO {

    /**
     * Package-private and without a setter, so outside deserialisation it can only be set from
     * this package.
     */
    @SerializedName("correct_expression")
    String correctExpression;

    /**
     * Kept separate from audio, with its own getter and setter; neither the builder nor either
     * constructor sets shortAudio.
     */
    @SerializedName("short_audio")
    private AssetDTO shortAudio;
    private String expression;

    @SerializedName("translated_expression")
    private String translatedExpression;
    public ExpressionDTO() {
    }

    /**
     * Returns a fresh list of ten placeholders, each with isSkeleton true and only expression set:
     * two labelled A1, three B1 and five C1, in that order. Every other field keeps its default.
     */
    public static List<ExpressionDTO> createSkeletonExpressions() {

        final List<ExpressionDTO> expressionDTOs = new ArrayList<>();
        expressionDTOs.add(new ExpressionDTOBuilder().expression("A1").isSkeleton(true).build());
        expressionDTOs.add(new ExpressionDTOBuilder().expression("A1").isSkeleton(true).build());
        expressionDTOs.add(new ExpressionDTOBuilder().expression("B1").isSkeleton(true).build());
        expressionDTOs.add(new ExpressionDTOBuilder().expression("B1").isSkeleton(true).build());
        expressionDTOs.add(new ExpressionDTOBuilder().expression("B1").isSkeleton(true).build());
        expressionDTOs.add(new ExpressionDTOBuilder().expression("C1").isSkeleton(true).build());
        expressionDTOs.add(new ExpressionDTOBuilder().expression("C1").isSkeleton(true).build());
        expressionDTOs.add(new ExpressionDTOBuilder().expression("C1").isSkeleton(true).build());
        expressionDTOs.add(new ExpressionDTOBuilder().expression("C1").isSkeleton(true).build());
        expressionDTOs.add(new ExpressionDTOBuilder().expression("C1").isSkeleton(true).build());

        return expressionDTOs;
    }

    public AssetDTO getAudio() {
        return audio;
    }

    public String getCorrectExpression() {
        return correctExpression;
    }

    public String getExampleSentence() {
        return exampleSentence;
    }

    /**
     * Filled from the key translated_source; there is no setter, so outside this class only
     * deserialisation gives it a value.
     */
    @SerializedName("translated_source")
    private String exampleSentenceTranslation;

    public String getExampleSentenceTranslation() {
        return exampleSentenceTranslation;
    }

    public String getExpression() {
        return expression;
    }

    public List<String> getExpressionPronunciations() {
        return expressionPronunciations;
    }

    public List<ExpressionReferencesDTO> getExpressionReferences() {
        return expressionReferences;
    }

    public AssetDTO getImage() {
        return image;
    }

    public LabelDTO getLabel() {
        return label;
    }

    public AssetDTO getShortAudio() {
        return shortAudio;
    }

    public ExpressionStatus getStatus() {
        return status;
    }

    public String getTranslatedExpression() {
        return translatedExpression;
    }

    /**
     * Stays false unless set through setFavourite or deserialisation, since neither constructor
     * nor the builder touches it.
     */
    public boolean isFavourite() {
        return favourite;
    }

    public boolean isSkeleton() {
        return isSkeleton;
    }

    @SerializedName("expression_pronunciations")
    private List<String> expressionPronunciations;

    public void setAudio(AssetDTO audio) {
        this.audio = audio;
    }

    public void setExampleSentence(String exampleSentence) {
        this.exampleSentence = exampleSentence;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public void setExpressionPronunciations(List<String> expressionPronunciations) {
        this.expressionPronunciations = expressionPronunciations;
    }

    public void setExpressionReferences(List<ExpressionReferencesDTO> expressionReferences) {
        this.expressionReferences = expressionReferences;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public void setImage(AssetDTO image) {
        this.image = image;
    }

    public void setLabel(LabelDTO label) {
        this.label = label;
    }

    public void setShortAudio(AssetDTO shortAudio) {
        this.shortAudio = shortAudio;
    }

    public void setSkeleton(boolean skeleton) {
        isSkeleton = skeleton;
    }

    public void setStatus(ExpressionStatus status) {
        this.status = status;
    }

    public void setTranslatedExpression(String translatedExpression) {
        this.translatedExpression = translatedExpression;
    }

    @SerializedName("expression_references")
    private List<ExpressionReferencesDTO> expressionReferences;

    /**
     * Gson reads this from the key source, while getExampleSentence and the builder's
     * exampleSentence use the longer name.
     */
    @SerializedName("source")
    private String exampleSentence;
    private AssetDTO image;
    private AssetDTO audio;
    private ExpressionStatus status;
    private boolean favourite;
    private LabelDTO label;

    /**
     * Set true only through the builder's isSkeleton or setSkeleton; both static factories always
     * set it.
     */
    private boolean isSkeleton;

    /**
     * Sets six fields directly; isSkeleton stays false, and favourite, label and the list fields
     * stay at their defaults.
     */
    public ExpressionDTO(String expression, String translatedExpression, String exampleSentence, AssetDTO image, AssetDTO audio, ExpressionStatus status) {
        this.expression = expression;
        this.translatedExpression = translatedExpression;
        this.exampleSentence = exampleSentence;
        this.image = image;
        this.audio = audio;
        this.status = status;
    }

    /**
     * Copies the builder's values field by field, so later builder calls do not change an instance
     * already built, though object fields such as image hold the same references.
     */
    public ExpressionDTO(ExpressionDTOBuilder builder) {
        this.expression = builder.expression;
        this.translatedExpression = builder.translatedExpression;
        this.exampleSentence = builder.exampleSentence;
        this.image = builder.image;
        this.audio = builder.audio;
        this.status = builder.status;
        this.isSkeleton = builder.isSkeleton;
    }

    /**
     * Fluent builder: each setter stores its argument and returns the same builder, so calls chain
     * and can repeat, with the last value winning. One builder can build several instances with
     * the same values.
     */
    public static class ExpressionDTOBuilder {
        private String expression;

        private String translatedExpression;

        private String exampleSentence;

        private AssetDTO image;

        private AssetDTO audio;
        private ExpressionStatus status;
        private boolean isSkeleton;
        private List<ExpressionReferencesDTO> expressionReferences;

        public ExpressionDTOBuilder audio(AssetDTO audio) {
            this.audio = audio;

            return this;
        }

        /**
         * Creates a new ExpressionDTO on every call from the builder's current values.
         */
        public ExpressionDTO build() {
            return new ExpressionDTO(this);
        }

        public ExpressionDTOBuilder exampleSentence(String exampleSentence) {
            this.exampleSentence = exampleSentence;

            return this;
        }

        public ExpressionDTOBuilder expression(String expression) {
            this.expression = expression;
            return this;
        }

        public ExpressionDTOBuilder expressionReferences(List<ExpressionReferencesDTO> expressionReferences) {
            this.expressionReferences = expressionReferences;
            return this;
        }

        public ExpressionDTOBuilder image(AssetDTO image) {
            this.image = image;

            return this;
        }

        public ExpressionDTOBuilder isSkeleton(boolean isSkeleton) {
            this.isSkeleton = isSkeleton;
            return this;
        }

        public ExpressionDTOBuilder status(ExpressionStatus status) {
            this.status = status;

            return this;
        }

        public ExpressionDTOBuilder translatedExpression(String translatedExpression) {
            this.translatedExpression = translatedExpression;

            return this;
        }


    }

    /**
     * Returns count placeholders, all labelled A1 with isSkeleton true. A count of zero or less
     * never runs the loop and returns an empty list; count 3 gives three identical A1 entries.
     */
    public static List<ExpressionDTO> createSkeletonExpressions(int count) {

        final List<ExpressionDTO> expressionDTOs = new ArrayList<>();

        for(int i = 0; i< count; i++) {

            expressionDTOs.add(new ExpressionDTOBuilder().expression("A1").isSkeleton(true).build());

        }


        return expressionDTOs;
    }

}
