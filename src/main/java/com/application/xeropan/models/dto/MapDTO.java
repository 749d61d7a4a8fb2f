package com.application.xeropan.models.dto;

import java.util.List;

/**
 * The island map.
 */
public class MapDTO extends DTO {

    private List<MapIslandDTO> islands;

    public List<MapIslandDTO> getIslands() {
        return islands;
    }

    /**
     * The island with the given name, or null when the map has none.
     */
    public MapIslandDTO findMapIsland(String name) {
        if (islands != null) {
            for (MapIslandDTO island : islands) {
                if (name.equals(island.getName())) {
                    return island;
                }
            }
        }
        return null;
    }
}
