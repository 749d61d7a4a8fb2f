/*
 * Read access to an avatar's id, image, name, state, type, lock flag and selection, with setters
 * only for the id and the selected flag.
 */
package com.application.xeropan.models;

import com.application.xeropan.models.dto.AvatarDTO;

/**
 * What an avatar row shows.
 */
public interface AvatarVM {

    int getId();

    String getImageUrl();

    String getName();

    AvatarDTO.State getState();

    AvatarDTO.Type getType();

    boolean isLocked();

    boolean isSelected();

    void setId(int id);

    void setSelected(boolean isSelected);
}
