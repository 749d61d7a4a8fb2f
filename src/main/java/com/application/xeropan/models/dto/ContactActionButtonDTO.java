package com.application.xeropan.models.dto;

public class ContactActionButtonDTO extends DTO {
}
