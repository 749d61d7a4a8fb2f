/*
 * Empty subclass of DTO that declares no fields or methods.
 */
package com.application.xeropan.models.dto;

public class LabelDTO extends DTO {
}
