package com.application.xeropan.views.input;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.application.xeropan.R;
import com.application.xeropan.views.SpecialCharactersView;

/**
 * A text input for typed answers, with a row of the learned language's special characters that
 * type into it.
 */
public class InputView extends LinearLayout {

    private EditText editText;
    private SpecialCharactersView specialCharactersView;

    public InputView(Context context) {
        super(context);
        init();
    }

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.view_input, this);
        editText = findViewById(R.id.editText);
        specialCharactersView = findViewById(R.id.specialCharactersView);
    }

    /**
     * A tapped special character replaces the selection (or goes in at the cursor).
     */
    public void bind(String languageCode, int hintRes) {
        editText.setHint(hintRes);
        specialCharactersView.bind(languageCode, character -> {
            // Without a cursor (selection -1) the character goes at the start.
            int start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
            int end = Math.max(0, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
            editText.getText().replace(start, end, character);
        });
    }

    /**
     * The row shows only when the language has special characters.
     */
    public void showOrHideSpecialCharactersView(boolean show) {
        if (show && specialCharactersView.isBound()) {
            specialCharactersView.show();
        } else {
            specialCharactersView.hide();
        }
    }

    public EditText getEditText() {
        return editText;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
        editText.setSelection(editText.getText().length());
    }

    public void clearText() {
        editText.setText("");
    }

    public void requestEditTextFocus() {
        editText.requestFocus();
    }

    public void setInputEnabled(boolean enabled) {
        editText.setEnabled(enabled);
    }
}
