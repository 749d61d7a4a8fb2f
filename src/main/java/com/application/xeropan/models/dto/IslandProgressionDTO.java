package com.application.xeropan.models.dto;

import java.util.List;

/**
 * The user's progression on an island, with its certificates.
 */
public class IslandProgressionDTO extends DTO {

    private List<IslandProgressionItemDTO> items;

    public List<IslandProgressionItemDTO> getItems() {
        return items;
    }
}
