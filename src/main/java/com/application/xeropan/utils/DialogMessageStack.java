/*
 * Keeps a queue of dialog messages in which only the head is shown. When a message becomes the
 * only entry, or when an entry is removed by index, the new head, or null, is pushed to the
 * registered DialogMessageController. Messages already present, by equals, are dropped. A
 * controller set later is not told about the current head until the next add or indexed remove.
 */
package com.application.xeropan.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;

public class DialogMessageStack extends ArrayList<DialogMessage> {

    private static final String TAG = "DialogMessageStack-->";

    private DialogMessage dialogMessageOnScreen;

    private void setDialogMessage(DialogMessage dialogMessageOnScreen) {
        this.dialogMessageOnScreen = dialogMessageOnScreen;
        if (dialogMessageController != null) {
            dialogMessageController.showDialogMessage(this.dialogMessageOnScreen);
        }
    }

    private DialogMessageController dialogMessageController;

    /**
     * Sends each element through add, so duplicates are skipped and the first one added to an
     * empty list is shown. It returns true even when nothing was added.
     */
    @Override
    public boolean addAll(Collection<? extends DialogMessage> c) {
        for (DialogMessage dialogMessage : c) {
            this.add(dialogMessage);
        }

        return true;
    }

    public void removeDialogMessageController() {
        this.dialogMessageController = null;
    }

    public void setDialogMessageController(DialogMessageController dialogMessageController) {
        this.dialogMessageController = dialogMessageController;
    }

    @Override
    public boolean add(DialogMessage dialogMessage) {
        if (contains(dialogMessage)) {
            return false;
        }

        boolean result = super.add(dialogMessage);
        // Only the first entry into an empty list triggers display; later messages wait behind the
        // head.
        if (this.size() == 1) {
            setDialogMessage(dialogMessage);
        }
        return result;
    }

    /**
     * Removing at any index, not only 0, re-shows whatever is at index 0 afterwards. An
     * out-of-range index is caught and printed, and the method returns null without calling the
     * controller.
     */
    @Override
    public DialogMessage remove(int index) {
        DialogMessage dialogMessage = null;

        try {
            dialogMessage = super.remove(index);
            if (this.size() > 0) {
                setDialogMessage(super.get(0));
            } else {
                setDialogMessage(null);
                Log.d(TAG, "Stack is empty");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialogMessage;
    }

    public interface DialogMessageController {
        void showDialogMessage(DialogMessage dialogMessage);
    }
}
