/*
 * Represents one named boolean setting. Its equals and hashCode look only at the option name, so a
 * list of options can be searched by name alone.
 */
package com.application.xeropan.models.dto;

public class OptionDTO extends DTO {
    private String option;
    private boolean value;

    public String getOption() {
        return option;
    }

    public boolean getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        return getOption() != null ? getOption().hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OptionDTO)) return false;

        OptionDTO optionDTO = (OptionDTO) o;

        // The value is ignored here, so new OptionDTO("sound", true) equals new OptionDTO("sound",
        // false). Two options with null names are also equal.
        return getOption() != null ? getOption().equals(optionDTO.getOption()) : optionDTO.getOption() == null;
    }


    public void setOption(String option) {
        this.option = option;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    public OptionDTO() {
    }

    public OptionDTO(String option) {
        this.option = option;
    }

    public OptionDTO(String option, boolean value) {
        this.option = option;
        this.value = value;
    }
}
