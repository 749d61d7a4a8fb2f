/*
 * Carries the content and callbacks for a popup with a title, message, checkbox items, a next
 * button and a cancel button, assembled through the nested Builder. The VM keeps the Builder
 * itself instead of copying its values. The handler interfaces type the callbacks: cancel takes
 * nothing, next receives the item list, and the checkbox callback gets two flags.
 */
package com.application.xeropan.utils;

import com.application.xeropan.models.ClickableTextDelegate;
import com.application.xeropan.models.ImageSpanDelegate;
import com.application.xeropan.models.ItemWithCheckBoxVM;

import java.util.ArrayList;
import java.util.List;

public class PopUpWithVerticalMainButtonVM {

    /**
     * Every getter reads this builder, so builder changes made after build(), including added
     * items, show in VMs already built from it.
     */
    private Builder builder;

    public String getCancelButtonText() {
        return builder.getCancelButtonText();
    }
    public PopUpWithVerticalMainButtonCheckBoxHandler.PopUpWithVerticalMainButtonCheckBoxCancelCallback getCancelCallback() {
        return builder.getCancelCallback();
    }
    public ClickableTextDelegate getClickableTextDelegate() {
        return builder.getClickableTextDelegate();
    }
    public ImageSpanDelegate getImageSpanDelegate() {
        return builder.getImageSpanDelegate();
    }
    /**
     * Returns the builder's own list, never null because it starts empty; changes to it also
     * change the builder and any other VM built from it.
     */
    public List<ItemWithCheckBoxVM> getItems() {
        return builder.getItems();
    }
    public String getMessage() {
        return builder.getMessage();
    }
    public PopUpWithVerticalMainButtonCheckBoxHandler.PopUpWithVerticalMainButtonCheckBoxNextCallback getNextButtonCallback() {
        return builder.getNextButtonCallback();
    }
    public String getNextButtonText() {
        return builder.getNextButtonText();
    }
    public String getTitle() {
        return builder.getTitle();
    }
    public boolean isCancelable() {
        return builder.isCancelable();
    }
    /**
     * Reads the builder's field directly; false unless showCloseButton(true) was called.
     */
    public boolean showCloseButton() {
        return builder.showCloseButton;
    }

    /**
     * Private, so Builder.build() is the only way to get an instance.
     */
    private PopUpWithVerticalMainButtonVM(Builder builder) {
        this.builder = builder;
    }

    public interface PopUpWithVerticalMainButtonCheckBoxHandler {
        interface PopUpWithVerticalMainButtonCheckBoxCancelCallback {
            void onCancel();
        }
        interface PopUpWithVerticalMainButtonCheckBoxNextCallback {
            void onNext(List<ItemWithCheckBoxVM> itemWithCheckBoxVMS);
        }
        interface PopUpWithVerticalMainButtonCheckBoxSelectedCallback {
            void checkBoxClicked(boolean checked, boolean toggleItem);
        }
    }


    /**
     * Each setter returns the builder for chaining; strings, callbacks and delegates that are
     * never set stay null.
     */
    public static class Builder {
        private String cancelButtonText;
        private PopUpWithVerticalMainButtonCheckBoxHandler.PopUpWithVerticalMainButtonCheckBoxCancelCallback cancelCallback;
        private ClickableTextDelegate clickableTextDelegate;
        private ImageSpanDelegate imageSpanDelegate;
        private List<ItemWithCheckBoxVM> items = new ArrayList<>();
        private String message;
        private PopUpWithVerticalMainButtonCheckBoxHandler.PopUpWithVerticalMainButtonCheckBoxNextCallback nextButtonCallback;
        private String nextButtonText;
        private String title;
        /**
         * Defaults: close button hidden and popup cancelable unless the setters below change them.
         */
        private boolean showCloseButton = false;
        private boolean isCancelable = true;

        /**
         * These private getters are reachable from the enclosing VM because a nested class shares
         * private access with it.
         */
        private String getCancelButtonText() {
            return cancelButtonText;
        }
        private PopUpWithVerticalMainButtonCheckBoxHandler.PopUpWithVerticalMainButtonCheckBoxCancelCallback getCancelCallback() {
            return cancelCallback;
        }
        private ClickableTextDelegate getClickableTextDelegate() {
            return clickableTextDelegate;
        }
        private ImageSpanDelegate getImageSpanDelegate() {
            return imageSpanDelegate;
        }
        private List<ItemWithCheckBoxVM> getItems() {
            return items;
        }
        private String getMessage() {
            return message;
        }
        private PopUpWithVerticalMainButtonCheckBoxHandler.PopUpWithVerticalMainButtonCheckBoxNextCallback getNextButtonCallback() {
            return nextButtonCallback;
        }
        private String getNextButtonText() {
            return nextButtonText;
        }
        private String getTitle() {
            return title;
        }
        private boolean isShowCloseButton() {
            return showCloseButton;
        }

        /**
         * Appends in call order; duplicates and null are added as given.
         */
        public Builder addCheckBoxItem(ItemWithCheckBoxVM itemWithCheckBoxVM) {
            items.add(itemWithCheckBoxVM);
            return this;
        }
        /**
         * Hands this builder to the VM without copying, so two build() calls on one builder give
         * VMs that share all state.
         */
        public PopUpWithVerticalMainButtonVM build() {
            return new PopUpWithVerticalMainButtonVM(this);
        }
        /**
         * Setter overload of isCancelable; the no-argument isCancelable() below is the getter the
         * VM reads.
         */
        public Builder isCancelable(boolean isCancelable) {
            this.isCancelable = isCancelable;
            return this;
        }
        public Builder setCancelButtonText(String cancelButtonText) {
            this.cancelButtonText = cancelButtonText;
            return this;
        }
        public Builder setCancelCallback(PopUpWithVerticalMainButtonCheckBoxHandler.PopUpWithVerticalMainButtonCheckBoxCancelCallback cancelCallback) {
            this.cancelCallback = cancelCallback;
            return this;
        }
        public Builder setClickableTextDelegate(ClickableTextDelegate clickableTextDelegate) {
            this.clickableTextDelegate = clickableTextDelegate;
            return this;
        }
        public Builder setImageSpanDelegate(ImageSpanDelegate imageSpanDelegate) {
            this.imageSpanDelegate = imageSpanDelegate;
            return this;
        }
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }
        /**
         * Stores into nextButtonCallback, which the VM returns through getNextButtonCallback.
         */
        public Builder setNextButtonListener(PopUpWithVerticalMainButtonCheckBoxHandler.PopUpWithVerticalMainButtonCheckBoxNextCallback nextButtonCallback) {
            this.nextButtonCallback = nextButtonCallback;
            return this;
        }
        public Builder setNextButtonText(String nextButtonText) {
            this.nextButtonText = nextButtonText;
            return this;
        }
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
        public Builder showCloseButton(boolean showCloseButton) {
            this.showCloseButton = showCloseButton;
            return this;
        }

        public boolean isCancelable() {
            return isCancelable;
        }
    }
}
