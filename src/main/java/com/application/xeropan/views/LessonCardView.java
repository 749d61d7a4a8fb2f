/*
 * Draws one card of the daily lessons list from a LessonDTO. bind picks the card type, shows the
 * one matching content section and applies the style holder's card and badge backgrounds. It then
 * wires taps to the listener with the action that fits the type. It first clears every click
 * listener, so a card that is bound again keeps nothing from its last bind.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.interfaces.DailyLessonItemClickListener;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.enums.SubscriptionState;
import com.application.xeropan.presentation.CardStyleHolder;

/**
 * One card of the daily lessons list. Besides lessons (and their skeleton placeholders) the list
 * holds a tutorial card, a card shown when the lesson limit is reached and a special pro card.
 */
public class LessonCardView extends FrameLayout {

    /**
     * Tells the caller which view was tapped and what the tap asks for; only bind's click
     * listeners call it.
     */
    public interface OnCardActionListener {
        void onCardAction(View view, DailyLessonItemClickListener.Action action);
    }

    /**
     * Read from LessonDTO.getCardType; a null type is treated as LESSON_CARD.
     */
    public enum CardType {
        LESSON_CARD,
        TUTORIAL_CARD,
        LESSON_LIMIT_CARD,
        SPECIAL_CARD
    }

    private View card;
    private View lessonContent;
    private TextView lessonName;
    private View badge;
    private View lockIcon;
    private View completedIcon;
    private View infoButton;
    private View tutorialContent;
    private View tutorialOkButton;
    private View lessonLimitContent;
    private View specialContent;

    public LessonCardView(Context context) {
        super(context);
        init();
    }

    public LessonCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_lesson_card, this);
        card = findViewById(R.id.card);
        lessonContent = findViewById(R.id.lessonContent);
        lessonName = findViewById(R.id.lessonName);
        badge = findViewById(R.id.badge);
        lockIcon = findViewById(R.id.lockIcon);
        completedIcon = findViewById(R.id.completedIcon);
        infoButton = findViewById(R.id.infoButton);
        tutorialContent = findViewById(R.id.tutorialContent);
        tutorialOkButton = findViewById(R.id.tutorialOkButton);
        lessonLimitContent = findViewById(R.id.lessonLimitContent);
        specialContent = findViewById(R.id.specialContent);
    }

    /**
     * A skeleton card shows no lesson and takes no taps.
     */
    public void bind(LessonDTO lesson, CardStyleHolder cardStyleHolder, OnCardActionListener actionListener) {
        CardType cardType = lesson.getCardType() != null ? lesson.getCardType() : CardType.LESSON_CARD;
        card.setBackgroundResource(cardStyleHolder.getCardBackgroundRes());
        badge.setBackgroundResource(cardStyleHolder.getBadgeBackgroundRes());
        // Exactly one of the four sections is visible: the one matching cardType.
        lessonContent.setVisibility(cardType == CardType.LESSON_CARD ? VISIBLE : GONE);
        tutorialContent.setVisibility(cardType == CardType.TUTORIAL_CARD ? VISIBLE : GONE);
        lessonLimitContent.setVisibility(cardType == CardType.LESSON_LIMIT_CARD ? VISIBLE : GONE);
        specialContent.setVisibility(cardType == CardType.SPECIAL_CARD ? VISIBLE : GONE);
        // Listeners are cleared before the switch, so skeleton lessons and types that set none,
        // such as LESSON_LIMIT_CARD, end up with no tap handling.
        setOnClickListener(null);
        infoButton.setOnClickListener(null);
        tutorialOkButton.setOnClickListener(null);

        switch (cardType) {
            case LESSON_CARD:
                boolean skeleton = lesson.isSkeleton();
                // A skeleton blanks the name and hides the badge, lock, completed mark and info
                // button.
                lessonName.setText(skeleton ? null : lesson.getName());
                badge.setVisibility(!skeleton && !lesson.seenBefore() ? VISIBLE : GONE);
                // The lock shows when the subscription state is missing or LOCKED; any other state
                // leaves the lesson open.
                lockIcon.setVisibility(!skeleton && (lesson.getSubscriptionState() == null
                        || lesson.getSubscriptionState().equals(SubscriptionState.LOCKED)) ? VISIBLE : GONE);
                // A best result above zero marks the lesson done; a best result of 0 keeps the
                // mark hidden.
                completedIcon.setVisibility(!skeleton && lesson.getBestResult() > 0 ? VISIBLE : GONE);
                infoButton.setVisibility(skeleton ? GONE : VISIBLE);
                if (!skeleton) {
                    setOnClickListener(v -> actionListener.onCardAction(v, DailyLessonItemClickListener.Action.OPEN_LESSON));
                    infoButton.setOnClickListener(v -> actionListener.onCardAction(v, DailyLessonItemClickListener.Action.INFO));
                }
                break;
            case TUTORIAL_CARD:
                // On the tutorial card only the OK button reacts, not the card itself.
                tutorialOkButton.setOnClickListener(v -> actionListener.onCardAction(v, DailyLessonItemClickListener.Action.TUTORIAL_OK));
                break;
            case SPECIAL_CARD:
                // On the special card, a tap anywhere opens the pro offer.
                setOnClickListener(v -> actionListener.onCardAction(v, DailyLessonItemClickListener.Action.OPEN_PRO_OFFER));
                break;
            case LESSON_LIMIT_CARD:
                break;
        }
    }
}
