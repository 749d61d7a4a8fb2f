/*
 * Shows one expression as a card and plays its audio through XAudioManager. buildForPopup creates
 * the view, which inflates view_expression_details and looks up the card, close button and image.
 * It then fills the texts, starts a Picasso image load and sets up the play and close buttons.
 * setCloseClickListener, the margin setters and stopAudio act on that bound state. clear drops
 * that state, so any later play or stop does nothing.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.core.XAudioManager;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.models.dto.ExpressionDTO;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The card of one expression: the expression and its translation, an example sentence with its
 * translation, a picture and the expression's audio. In a popup the card has a close button.
 */
public class ExpressionDetailsView extends FrameLayout {

    private View card;
    private View closeButton;
    private ImageView image;

    private ExpressionDTO expression;
    private XAudioManager audioManager;

    /**
     * forPopup only decides whether the close button shows; false gives a card without it.
     */
    public static ExpressionDetailsView buildForPopup(Context context, ExpressionDTO expression, boolean forPopup) {
        ExpressionDetailsView view = new ExpressionDetailsView(context);
        view.bind(expression, forPopup);
        return view;
    }

    public ExpressionDetailsView(Context context) {
        super(context);
        inflate(context, R.layout.view_expression_details, this);
        card = findViewById(R.id.card);
        closeButton = findViewById(R.id.closeButton);
        image = findViewById(R.id.image);
        audioManager = XAudioManager_.getInstance_(context);
    }

    private void bind(ExpressionDTO expression, boolean forPopup) {
        this.expression = expression;
        ((TextView) findViewById(R.id.expression)).setText(expression.getExpression());
        ((TextView) findViewById(R.id.translatedExpression)).setText(expression.getTranslatedExpression());
        ((TextView) findViewById(R.id.exampleSentence)).setText(expression.getExampleSentence());
        ((TextView) findViewById(R.id.exampleSentenceTranslation)).setText(expression.getExampleSentenceTranslation());
        // Without an image the ImageView is left unchanged, so a cleared view stays blank.
        if (expression.getImage() != null) {
            Picasso.with(getContext()).load(expression.getImage().getUrl()).into(image);
        }
        View playButton = findViewById(R.id.playButton);
        // Hidden when there is no audio. playExpression checks again, so a direct call on an
        // expression without audio does nothing.
        playButton.setVisibility(expression.getAudio() != null ? VISIBLE : GONE);
        playButton.setOnClickListener(v -> playExpression());
        closeButton.setVisibility(forPopup ? VISIBLE : GONE);
    }

    public void setCloseClickListener(OnClickListener onClickListener) {
        closeButton.setOnClickListener(onClickListener);
    }

    /**
     * @param margin in pixels
     */
    public void setStartMarginForCard(int margin) {
        ((ViewGroup.MarginLayoutParams) card.getLayoutParams()).setMarginStart(margin);
        // Changing the layout params in place does not lay the card out again, so a layout pass is
        // requested. The cast requires the card's parent to give it params that carry margins.
        card.requestLayout();
    }

    /**
     * @param margin in pixels
     */
    public void setEndMarginForCard(int margin) {
        ((ViewGroup.MarginLayoutParams) card.getLayoutParams()).setMarginEnd(margin);
        card.requestLayout();
    }

    public void playExpression() {
        if (expression != null && expression.getAudio() != null) {
            audioManager.play(expression.getAudio(), new ArrayList<>());
        }
    }

    /**
     * Stops the audio only when it is this expression's.
     */
    public void stopAudio() {
        // Stops playback only when this expression's audio is what is playing, so stopping one
        // card does not cut off audio that something else started.
        if (expression != null && expression.getAudio() != null && audioManager.isPlaying(expression.getAudio())) {
            audioManager.stopCurrent();
        }
    }

    public void clear() {
        // Cancelling the pending load keeps a late Picasso result from landing in the image after
        // it has been cleared.
        Picasso.with(getContext()).cancelRequest(image);
        image.setImageDrawable(null);
        closeButton.setOnClickListener(null);
        expression = null;
    }
}
