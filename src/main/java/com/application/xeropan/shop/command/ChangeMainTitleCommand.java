/*
 * Swaps the text of a shop section title with an animation: execute sets the free-trial cancel
 * hint from the trial flag, fades the title out, and only when that fade ends binds the new
 * partials and highlighted words and fades the title back in. clear drops every view and array
 * reference, but the trial flag is kept.
 */
package com.application.xeropan.shop.command;

import com.application.xeropan.shop.view.ShopProductionsView;
import com.application.xeropan.shop.view.ShopSectionTitleView;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.utils.Command;

public class ChangeMainTitleCommand implements Command{

    /**
     * Passed as the speed of both the fade-out and the fade-in.
     */
    private static final int CHANGE_MAIN_TITLE_BLOW_SPEED = 200;

    private ShopSectionTitleView mainTitle;
    private ShopProductionsView productsView;
    private String[] titlePartials;
    private String[] titleHighlightedWords;
    private boolean trialMode;

    private ChangeMainTitleCommand() {
    }

    @Override
    public void execute() {
        // Does nothing unless both views are set, for example after clear has run.
        if (productsView != null && mainTitle != null) {
            productsView.setFreeTrialCancelHintVisibility(trialMode);
            AnimationHelper.alphaFadeOutWithBlowAnimation(mainTitle, CHANGE_MAIN_TITLE_BLOW_SPEED, new AnimationHelper.OnAnimationEndListener() {
                @Override
                public void onAnimationEnd() {
                    // Checked again because clear may null the title while the fade-out is still
                    // running.
                    if (mainTitle != null) {
                        mainTitle.bind(titlePartials, titleHighlightedWords);
                        AnimationHelper.alphaFadeInWithBlowAnimation(mainTitle, CHANGE_MAIN_TITLE_BLOW_SPEED);
                    }
                }
            });
        }
    }

    @Override
    public void undo() {

    }

    public void clear() {
        mainTitle = null;
        productsView = null;
        titlePartials = null;
        titleHighlightedWords = null;
    }

    public ChangeMainTitleCommand(ShopSectionTitleView mainTitle, ShopProductionsView productsView, String[] titlePartials, String[] titleHighlightedWords, boolean trialMode) {
        this.mainTitle = mainTitle;
        this.productsView = productsView;
        this.titlePartials = titlePartials;
        this.titleHighlightedWords = titleHighlightedWords;
        this.trialMode = trialMode;
    }
}
