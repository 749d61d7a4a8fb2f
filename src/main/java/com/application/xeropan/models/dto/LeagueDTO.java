package com.application.xeropan.models.dto;

public class LeagueDTO extends DTO {
}
