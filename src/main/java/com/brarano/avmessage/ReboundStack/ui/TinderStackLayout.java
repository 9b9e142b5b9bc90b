package com.brarano.avmessage.ReboundStack.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;

import com.brarano.avmessage.ReboundStack.utilities.DisplayUtility;

import rx.subjects.PublishSubject;

/**
 * Stack of swipeable cards. New cards go under the ones already shown, each a little smaller and
 * lower than the card above it. Each time a card is swiped away the subject emits how many cards
 * are left.
 */
public class TinderStackLayout extends FrameLayout {

    private static final int DURATION = 300;
    private static final int CARD_OFFSET_DP = 8;

    private final PublishSubject<Integer> publishSubject = PublishSubject.create();

    public TinderStackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PublishSubject<Integer> getPublishSubject() {
        return publishSubject;
    }

    public void addCard(TinderCardView card) {
        int depth = getChildCount();
        addView(card, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        placeCard(card, depth);
    }

    /**
     * Called by a card once it has left the screen.
     */
    void onCardDismissed(TinderCardView card) {
        removeView(card);
        int count = getChildCount();
        // The top card is the last child; every remaining card moves up one place.
        for (int i = 0; i < count; i++) {
            placeCard(getChildAt(i), count - 1 - i);
        }
        publishSubject.onNext(count);
    }

    private void placeCard(View card, int depth) {
        float scale = 1 - depth / 50f;
        card.animate()
                .scaleX(scale)
                .scaleY(scale)
                .translationY(depth * DisplayUtility.dp2px(getContext(), CARD_OFFSET_DP))
                .setInterpolator(new AnticipateOvershootInterpolator())
                .setDuration(DURATION);
    }
}
