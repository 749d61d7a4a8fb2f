package com.application.xeropan.models.dto;

/**
 * An island on the map, named "island_" followed by its id.
 */
public class MapIslandDTO extends DTO {

    private String name;

    private boolean available;

    public String getName() {
        return name;
    }

    public boolean isAvailable() {
        return available;
    }
}
