package com.application.xeropan.models.responses;

import com.application.xeropan.models.dto.DTO;

/**
 * The server's answer to an evaluated lesson.
 */
public class LessonResultResponse extends DTO {
}
