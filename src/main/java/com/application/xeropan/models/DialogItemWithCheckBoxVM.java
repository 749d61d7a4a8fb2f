/*
 * A checkbox dialog row that is built in one pass through ItemBuilder. The builder constructor
 * takes the type, text and required flag. Chained setters fill the optional fields, and build()
 * copies every builder field except checked into the private constructor. After building, only
 * checked can change, through setChecked, so a row's look and behaviour are fixed once it exists.
 */
package com.application.xeropan.models;

import androidx.annotation.ColorInt;

import com.application.xeropan.interfaces.ClickableStringCallback;

/**
 * A dialog row with a checkbox and a text, part of which may be clickable. A required row must be
 * checked before the dialog can go on. Built with {@link ItemBuilder}.
 */
public class DialogItemWithCheckBoxVM extends DialogItemVM {

    private String text;
    private boolean required;
    /**
     * The only field the builder does not supply, so every new row starts unchecked (false).
     */
    private boolean checked;
    private String optionId;
    private String clickableText;
    private @ColorInt int clickableStringColorRes;
    private ClickableStringCallback clickableStringCallback;
    private int bottomPadding;
    private boolean topDivider;
    private int dividerBottomMargin;
    private boolean acceptAllItem;
    private boolean highlighted;
    private boolean disabled;

    /**
     * Private, so a row can only come from ItemBuilder.build(). Fields left unset on the builder
     * arrive here as null, 0 or false.
     */
    private DialogItemWithCheckBoxVM(ItemBuilder builder) {
        super(builder.type);
        this.text = builder.text;
        this.required = builder.required;
        this.optionId = builder.optionId;
        this.clickableText = builder.clickableText;
        this.clickableStringColorRes = builder.clickableStringColorRes;
        this.clickableStringCallback = builder.clickableStringCallback;
        this.bottomPadding = builder.bottomPadding;
        this.topDivider = builder.topDivider;
        this.dividerBottomMargin = builder.dividerBottomMargin;
        this.acceptAllItem = builder.acceptAllItem;
        this.highlighted = builder.highlighted;
        this.disabled = builder.disabled;
    }

    public int getBottomPadding() {
        return bottomPadding;
    }

    public ClickableStringCallback getClickableStringCallback() {
        return clickableStringCallback;
    }

    public int getClickableStringColorRes() {
        return clickableStringColorRes;
    }

    public String getClickableText() {
        return clickableText;
    }

    public int getDividerBottomMargin() {
        return dividerBottomMargin;
    }

    public String getOptionId() {
        return optionId;
    }

    public String getText() {
        return text;
    }

    public boolean hasTopDivider() {
        return topDivider;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public boolean isRequired() {
        return required;
    }

    /**
     * The only mutator. It holds the box's state after the row is built.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public static class ItemBuilder {

        private DialogItemType type;
        private String text;
        private boolean required;
        private String optionId;
        private String clickableText;
        private int clickableStringColorRes;
        private ClickableStringCallback clickableStringCallback;
        private int bottomPadding;
        private boolean topDivider;
        private int dividerBottomMargin;
        private boolean acceptAllItem;
        private boolean highlighted;
        private boolean disabled;

        /**
         * The three values every row needs. Each optional field keeps its Java default (null, 0 or
         * false) unless its setter is called before build().
         */
        public ItemBuilder(DialogItemType type, String text, boolean required) {
            this.type = type;
            this.text = text;
            this.required = required;
        }

        /**
         * Marks the row that checks every other row of the dialog.
         */
        public ItemBuilder acceptAllItem() {
            this.acceptAllItem = true;
            return this;
        }

        /**
         * Each call makes a new row from the builder's current values, so one builder can produce
         * several rows with the same settings.
         */
        public DialogItemWithCheckBoxVM build() {
            return new DialogItemWithCheckBoxVM(this);
        }

        /**
         * Takes no argument and can only turn the flag on. Once called, the rows built afterwards
         * from this builder stay highlighted.
         */
        public ItemBuilder highlighted() {
            this.highlighted = true;
            return this;
        }

        public ItemBuilder setBottomPadding(int bottomPadding) {
            this.bottomPadding = bottomPadding;
            return this;
        }

        public ItemBuilder setClickableStringCallback(ClickableStringCallback clickableStringCallback) {
            this.clickableStringCallback = clickableStringCallback;
            return this;
        }

        public ItemBuilder setClickableStringColorRes(@ColorInt int clickableStringColorRes) {
            this.clickableStringColorRes = clickableStringColorRes;
            return this;
        }

        public ItemBuilder setClickableText(String clickableText) {
            this.clickableText = clickableText;
            return this;
        }

        /**
         * Unlike highlighted(), withTopDivider() and acceptAllItem(), this takes a boolean, so a
         * disabled builder can be switched back.
         */
        public ItemBuilder setDisabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public ItemBuilder setDividerBottomMargin(int dividerBottomMargin) {
            this.dividerBottomMargin = dividerBottomMargin;
            return this;
        }

        public ItemBuilder setOptionId(String optionId) {
            this.optionId = optionId;
            return this;
        }

        public ItemBuilder withTopDivider() {
            this.topDivider = true;
            return this;
        }
    }
}
