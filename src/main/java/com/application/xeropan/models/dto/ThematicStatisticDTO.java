/*
 * Declares no fields of its own; instances hold only what DTO inherits.
 */
package com.application.xeropan.models.dto;

public class ThematicStatisticDTO extends DTO {
}
