package com.application.xeropan.game.models;

import com.application.xeropan.models.dto.IslandDTO;

/**
 * What the hud shows over an island: flames, the island, the current island id and the points.
 */
public class HudVM {

    private int flames;
    private IslandDTO island;
    private boolean islandVisible;
    private int currentIsland;
    private int points;

    public HudVM(int flames, IslandDTO island, boolean islandVisible, int currentIsland, int points) {
        this.flames = flames;
        this.island = island;
        this.islandVisible = islandVisible;
        this.currentIsland = currentIsland;
        this.points = points;
    }

    public int getFlames() {
        return flames;
    }

    public int getCurrentIsland() {
        return currentIsland;
    }

    public int getPoints() {
        return points;
    }
}
