package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;

/**
 * A row of the "choose a source" dialog. The row at index i offers source i: for a profile image
 * and for a chat attachment the sources are the camera (0), the gallery (1) and the file manager
 * (2); the reported item id is that index.
 */
public class DialogSelectProfileImageItemView extends LinearLayout {

    private TextView label;
    private int itemId;

    public DialogSelectProfileImageItemView(Context context) {
        super(context);
        init();
    }

    public DialogSelectProfileImageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_dialog_select_profile_image_item, this);
        label = findViewById(R.id.label);
    }

    public void bind(int index) {
        itemId = index;
        label.setText(getResources().getStringArray(R.array.select_profile_image_sources)[index]);
    }

    public void bindForMessageFileChooserSource(int index) {
        itemId = index;
        label.setText(getResources().getStringArray(R.array.message_file_chooser_sources)[index]);
    }

    public int getItemId() {
        return itemId;
    }
}
