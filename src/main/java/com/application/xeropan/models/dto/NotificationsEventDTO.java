/*
 * Declares an empty subclass of DTO with no fields or methods of its own.
 */
package com.application.xeropan.models.dto;

public class NotificationsEventDTO extends DTO {
}
