package com.application.xeropan.models.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * More lessons recommended after a thematic, shown as one more lesson group.
 */
public class LessonRecommendationsDTO extends DTO {

    private String title;

    private List<LessonDTO> lessons = new ArrayList<>();

    public List<LessonDTO> getLessons() {
        return lessons;
    }

    public String getTitle() {
        return title;
    }
}
