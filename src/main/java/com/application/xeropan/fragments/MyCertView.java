/*
 * Fills a row of certificate preview images, one per item of each island progression given to
 * bind, with each image loaded by Picasso. Each bind rebuilds the row from nothing, and the view
 * hides itself when nothing was added.
 */
package com.application.xeropan.fragments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.application.xeropan.R;
import com.application.xeropan.models.dto.IslandProgressionDTO;
import com.application.xeropan.models.dto.IslandProgressionItemDTO;
import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import java.util.List;

/**
 * The certificates the user earned on the islands, one preview image each. The view is hidden
 * while there is none.
 */
@EViewGroup(R.layout.view_my_cert)
public class MyCertView extends LinearLayout {

    /**
     * Set by the subclass once the layout is inflated, so bind can only run on an inflated view.
     */
    @ViewById
    LinearLayout certContainer;

    public MyCertView(Context context) {
        super(context);
    }

    public MyCertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(List<IslandProgressionDTO> islandProgressionDTOList) {
        // Clearing first makes a second bind replace the images rather than append to them.
        certContainer.removeAllViews();
        if (islandProgressionDTOList != null) {
            for (IslandProgressionDTO islandProgressionDTO : islandProgressionDTOList) {
                // A progression without items adds nothing, but the loop goes on to the next one.
                if (islandProgressionDTO.getItems() == null) {
                    continue;
                }
                for (IslandProgressionItemDTO item : islandProgressionDTO.getItems()) {
                    ImageView preview = new ImageView(getContext());
                    preview.setAdjustViewBounds(true);
                    Picasso.with(getContext()).load(item.getPreview()).into(preview);
                    certContainer.addView(preview);
                }
            }
        }
        // This goes by what was added, not by the list size: two progressions that both have null
        // items leave zero children and hide the view, as does a null list.
        setVisibility(certContainer.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }
}
