package com.application.xeropan.models.dto;

import java.util.List;

/**
 * A page of the weekly lessons; next is empty or null on the last page.
 */
public class DailyLessonsDTO extends DTO {

    private List<LessonDTO> lessons;

    private String next;

    public List<LessonDTO> getLessons() {
        return lessons;
    }

    public String getNext() {
        return next;
    }
}
