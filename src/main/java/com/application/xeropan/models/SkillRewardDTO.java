/*
 * Holds one skill's reward as current xp out of max. Gson maps the lowercase JSON type names to
 * the Type constants, and the public constructor also lets the app build one directly.
 */
package com.application.xeropan.models;

import com.application.xeropan.models.dto.DTO;
import com.google.gson.annotations.SerializedName;

/**
 * The xp a lesson gives in one skill: current of max.
 */
public class SkillRewardDTO extends DTO {

    /**
     * Under Gson's default enum handling, a type string not listed here leaves type null.
     */
    public enum Type {
        @SerializedName("speaking") SPEAKING,
        @SerializedName("listening") LISTENING,
        @SerializedName("vocabulary") VOCABULARY,
        @SerializedName("reading") READING,
        @SerializedName("writing") WRITING
    }

    private Type type;

    private int current;

    private int max;

    public SkillRewardDTO(Type type, int current, int max) {
        this.type = type;
        this.current = current;
        this.max = max;
    }

    public int getCurrent() {
        return current;
    }

    public int getMax() {
        return max;
    }

    public Type getType() {
        return type;
    }
}
