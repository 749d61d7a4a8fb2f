/*
 * Navigation bar with five item views and a HUD text line, all inflated from view_bottom_bar. Taps
 * on the items are routed to the public *Click methods, each of which calls setSelectedItem before
 * delegating to the stored GameController, so code can trigger the same path as a tap. bind
 * supplies that controller and writes the HUD text from the HudVM.
 */
package com.application.xeropan.ux.hud;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.game.models.HudVM;
import com.application.xeropan.game.presentation.GameController;

/**
 * The game's bottom navigation bar. A tap, or a call to one of the *Click methods, selects the
 * item and asks the GameController to show its screen. Until bind() gives it a controller, the bar
 * only moves its selection.
 */
public class BottomBarView extends LinearLayout {

    /**
     * Each value matches one item view in setSelectedItem.
     */
    public enum MenuItem {
        LEARNING,
        LIBRARY,
        LEVEL_CHOOSER,
        PROFILE,
        SHOP
    }

    private View learningItem;
    private View libraryItem;
    private View levelChooserItem;
    private View profileItem;
    private View shopItem;

    private HudVM hudVM;
    /**
     * Null until bind; each navigation method guards its call with a null check.
     */
    private GameController gameController;

    public BottomBarView(Context context) {
        super(context);
        init();
    }

    public BottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BottomBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by all three constructors. The layout is inflated with this view as root so its
     * children attach here, and the lookups must come after it; an item id missing from the layout
     * would leave a null field and throw at setOnClickListener.
     */
    private void init() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.view_bottom_bar, this);
        learningItem = findViewById(R.id.learningItem);
        libraryItem = findViewById(R.id.libraryItem);
        levelChooserItem = findViewById(R.id.levelChooserItem);
        profileItem = findViewById(R.id.profileItem);
        shopItem = findViewById(R.id.shopItem);
        learningItem.setOnClickListener(v -> learningClick());
        libraryItem.setOnClickListener(v -> libraryClick());
        levelChooserItem.setOnClickListener(v -> levelChooserClick());
        profileItem.setOnClickListener(v -> profileClick());
        shopItem.setOnClickListener(v -> shopClick());
    }

    /**
     * Returns null until bind has run.
     */
    public GameController getGameController() {
        return gameController;
    }

    /**
     * hudVM must be non-null. The three values fill the placeholders of R.string.hud_text in
     * order: island, points, flames; calling bind again refreshes the text and replaces the
     * controller.
     */
    public void bind(HudVM hudVM, GameController gameController) {
        this.hudVM = hudVM;
        this.gameController = gameController;
        ((TextView) findViewById(R.id.hudText)).setText(getResources().getString(R.string.hud_text,
                hudVM.getCurrentIsland(), hudVM.getPoints(), hudVM.getFlames()));
    }

    /**
     * Selection is set first, so the highlight is already on LEARNING when showIsland runs.
     */
    public void learningClick() {
        setSelectedItem(MenuItem.LEARNING);
        if (gameController != null) {
            gameController.showIsland();
        }
    }

    public void libraryClick() {
        setSelectedItem(MenuItem.LIBRARY);
        if (gameController != null) {
            gameController.showLibrary();
        }
    }

    /**
     * The level chooser item opens showMap.
     */
    public void levelChooserClick() {
        setSelectedItem(MenuItem.LEVEL_CHOOSER);
        if (gameController != null) {
            gameController.showMap();
        }
    }

    public void profileClick() {
        setSelectedItem(MenuItem.PROFILE);
        if (gameController != null) {
            gameController.showProfile();
        }
    }

    public void shopClick() {
        setSelectedItem(MenuItem.SHOP);
        if (gameController != null) {
            gameController.showShop();
        }
    }

    /**
     * Classes are shown inside the profile, so the profile item is selected.
     */
    public void showMyClasses() {
        setSelectedItem(MenuItem.PROFILE);
        if (gameController != null) {
            gameController.showMyClasses();
        }
    }

    /**
     * Only moves the selection back to the learning item; the caller has already shown the island.
     */
    public void resetFromProfileToLearning() {
        setSelectedItem(MenuItem.LEARNING);
    }

    /**
     * Every item is compared against the argument, so exactly one ends selected; PROFILE selects
     * only profileItem, and null clears all five.
     */
    public void setSelectedItem(MenuItem item) {
        learningItem.setSelected(item == MenuItem.LEARNING);
        libraryItem.setSelected(item == MenuItem.LIBRARY);
        levelChooserItem.setSelected(item == MenuItem.LEVEL_CHOOSER);
        profileItem.setSelected(item == MenuItem.PROFILE);
        shopItem.setSelected(item == MenuItem.SHOP);
    }

    /**
     * Only taps are blocked; the *Click methods and setSelectedItem still work when called from
     * code.
     */
    public void setBottomBarClickable(boolean clickable) {
        learningItem.setClickable(clickable);
        libraryItem.setClickable(clickable);
        levelChooserItem.setClickable(clickable);
        profileItem.setClickable(clickable);
        shopItem.setClickable(clickable);
    }
}
