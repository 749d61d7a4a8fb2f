/*
 * Avatar record from the server, exposed through the AvatarVM interface. It carries an id, name,
 * image URL, a profile/test type and a selection state. isLocked and isSelected are derived from
 * the state, and setSelected rewrites it.
 */
package com.application.xeropan.models.dto;

import com.application.xeropan.models.AvatarVM;
import com.google.gson.annotations.SerializedName;

public class AvatarDTO extends DTO implements AvatarVM {

    public enum State {
        @SerializedName("selected")
        SELECTED, // Selected avatar
        @SerializedName("selectable")
        SELECTABLE, // Unlocked and unselected
        @SerializedName("locked")
        LOCKED, // Locked avatar
    }

    public enum Type {
        @SerializedName("profile")        PROFILE,
        @SerializedName("test")        TEST;
    }

    /**
     * Read from the JSON key avatar_type; the values "profile" and "test" map to the Type
     * constants above.
     */
    @SerializedName("avatar_type")
    private Type type;

    private State state;

    private String name;
    @SerializedName("image_url")
    private String imageUrl;

    @Override
    public int getId() {
        return this.id;
    }

    @Override
    public String getImageUrl() { return this.imageUrl; }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public State getState() {
        return this.state;
    }

    @Override
    public Type getType() {
        return this.type;
    }

    @Override
    public boolean isLocked() {
        // Reads state directly, so it must be set by JSON or setState before this is called.
        return this.state.equals(State.LOCKED);
    }

    @Override
    public boolean isSelected() {
        return this.state.equals(State.SELECTED);
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setSelected(boolean isSelected) {
        // Maps false to SELECTABLE whatever the previous state was, so a LOCKED avatar passed
        // false becomes SELECTABLE.
        this.state = isSelected ? State.SELECTED : State.SELECTABLE;
    }

    public void setState(State state) {
        this.state = state;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
