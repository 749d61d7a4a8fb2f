/*
 * Wraps a list of OptionDTO entries and looks settings up by name, relying on OptionDTO equality
 * that compares names only.
 */
package com.application.xeropan.models.dto;

import java.util.List;

public class OptionsDTO extends DTO {

    private List<OptionDTO> options;

    public List<OptionDTO> getOptions() {
        return options;
    }

    /**
     * Builds a probe carrying only the key and finds its index. If the list is non-null but lacks
     * the key, indexOf returns -1 and get(-1) throws IndexOutOfBoundsException, so callers check
     * contains first. A null list returns false.
     */
    public boolean getValue(String key) {
        if (options != null) {
            return options.get(options.indexOf(new OptionDTO(key))).getValue();
        }
        return false;
    }

    public boolean contains(String key) {
        if (options != null) {
            return options.contains(new OptionDTO(key));
        }
        return false;
    }

    public void setOptions(List<OptionDTO> options) {
        this.options = options;
    }

    public OptionsDTO() {
    }

    public OptionsDTO(List<OptionDTO> options) {
        this.options = options;
    }
}
