package com.application.xeropan.models.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of lessons of a thematic.
 */
public class LessonGroupDTO extends DTO {

    private String name;

    private List<LessonDTO> lessons = new ArrayList<>();

    public LessonGroupDTO(String name, List<LessonDTO> lessons) {
        this.name = name;
        this.lessons = lessons;
    }

    /**
     * The group of the recommended lessons, named by their title.
     */
    public LessonGroupDTO(LessonRecommendationsDTO lessonRecommendations) {
        this(lessonRecommendations.getTitle(), lessonRecommendations.getLessons());
    }

    /**
     * The rows under the group's header: its lessons.
     */
    public List<LessonDTO> getChildItems() {
        return lessons;
    }

    public List<LessonDTO> getLessons() {
        return lessons;
    }

    public String getName() {
        return name;
    }
}
