/*
 * Shows a rating of zero to three stars as three images sized from a width the caller supplies.
 * bind stores the width and StarsType and, once the child views exist, sizes the container and the
 * stars and picks filled or empty drawables. The StarsView_ subclass fills the fields and calls
 * init only after inflation, so a bind that arrives earlier is only stored, and init replays it.
 */
package com.application.xeropan.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.application.xeropan.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_stars)
public class StarsView extends LinearLayout {

    @ViewById
    LinearLayout starContainer;
    @ViewById
    ImageView star1;
    @ViewById
    ImageView star2;
    @ViewById
    ImageView star3;

    /**
     * Set by init; before that the child views are null, so bind must not touch them.
     */
    private boolean isAfterViews = false;
    /**
     * Last width passed to bind, kept so that init can apply it.
     */
    private int width;
    /**
     * Last type passed to bind; null means bind has not been called, so init has nothing to
     * replay.
     */
    private StarsType starsType;

    public StarsView(Context context) {
        super(context);
    }

    public StarsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StarsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StarsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void bind(int width, StarsType starsType) {
        this.width = width;
        this.starsType = starsType;
        if (isAfterViews) {
            // The gap_x_normal dimension is subtracted from the given width to get the container
            // width.
            final int diff = (int) getResources().getDimension(R.dimen.gap_x_normal);
            int containerWidth = width - diff;

            starContainer.getLayoutParams().width = containerWidth;
            // The outer stars take 30% and the middle star 40% of the container, all square: width
            // 500 with a 20px gap gives a 480px container, 144px outer stars and a 192px middle
            // star, with the casts truncating fractions.
            int w1 = (int) (containerWidth * 0.3);
            star1.getLayoutParams().width = w1;
            star1.getLayoutParams().height = w1;
            int w2 = (int) (containerWidth * 0.4);
            star2.getLayoutParams().height = w2;
            star2.getLayoutParams().width = w2;
            star3.getLayoutParams().width = w1;
            star3.getLayoutParams().height = w1;

            // Each type fills stars from the left with the star drawable and leaves the remaining
            // slots as star2, so EMPTY_STARS shows star2 in all three.
            switch (starsType) {
                case EMPTY_STARS:
                    star1.setImageDrawable(getResources().getDrawable(R.drawable.star2));
                    star2.setImageDrawable(getResources().getDrawable(R.drawable.star2));
                    star3.setImageDrawable(getResources().getDrawable(R.drawable.star2));
                    break;
                case ONE_STAR:
                    star1.setImageDrawable(getResources().getDrawable(R.drawable.star));
                    star2.setImageDrawable(getResources().getDrawable(R.drawable.star2));
                    star3.setImageDrawable(getResources().getDrawable(R.drawable.star2));
                    break;
                case TWO_STAR:
                    star1.setImageDrawable(getResources().getDrawable(R.drawable.star));
                    star2.setImageDrawable(getResources().getDrawable(R.drawable.star));
                    star3.setImageDrawable(getResources().getDrawable(R.drawable.star2));
                    break;
                case THREE_STAR:
                    star1.setImageDrawable(getResources().getDrawable(R.drawable.star));
                    star2.setImageDrawable(getResources().getDrawable(R.drawable.star));
                    star3.setImageDrawable(getResources().getDrawable(R.drawable.star));
                    break;
            }
        }
    }

    @AfterViews
    void init() {
        isAfterViews = true;
        if (starsType != null) {
            // Replays a bind that came in before the views were injected.
            bind(width, starsType);
        }
    }

    public static enum StarsType {
        EMPTY_STARS,
        ONE_STAR,
        TWO_STAR,
        THREE_STAR
    }
}
