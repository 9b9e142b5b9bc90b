/*
 * Draggable card of the rebound stack that shows one User's thumbnail and title and turns finger
 * movement into translation and tilt. A touch down records the raw start point, each move places
 * the card at the offset from it, and the release either springs the card back or, past a third of
 * the screen width, throws it off to that side. When the throw animation ends, the card reports
 * itself to a TinderStackLayout parent, which removes it. After a throw starts, the card ignores
 * all further touches.
 */
package com.brarano.avmessage.ReboundStack.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarano.avmessage.R;
import com.brarano.avmessage.ReboundStack.models.User;
import com.brarano.avmessage.ReboundStack.utilities.DisplayUtility;
import com.bumptech.glide.Glide;

/**
 * One card of the rebound stack: the rebound's thumbnail with its title. The card follows the
 * finger, tilting as it goes; let go more than a third of the screen width to the side, it flies
 * off and leaves its TinderStackLayout, otherwise it springs back.
 */
public class TinderCardView extends FrameLayout {

    /**
     * Tilt reached when the card is dragged a full screen width; a throw ends at one and a half
     * times this, so 30 degrees.
     */
    private static final float MAX_ROTATION_DEGREES = 20f;
    private static final int SETTLE_DURATION = 200;
    private static final int DISMISS_DURATION = 250;

    private ImageView imageView;
    private TextView displayNameTextView;
    private float downRawX;
    private float downRawY;
    /**
     * Set once a throw starts and never cleared, so a card on its way out cannot be grabbed again.
     */
    private boolean dismissed = false;

    public TinderCardView(Context context) {
        this(context, null);
    }

    public TinderCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TinderCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.tinder_card_view, this, true);
        imageView = (ImageView) findViewById(R.id.imgReboundCard);
        displayNameTextView = (TextView) findViewById(R.id.txtReboundCardName);
    }

    /**
     * Title is set at once, while Glide loads the thumbnail into the image view, cropped to fill
     * it.
     */
    public void bind(User user) {
        displayNameTextView.setText(user.getDisplayName());
        Glide.with(getContext()).load(user.getAvatarUrl()).centerCrop().into(imageView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dismissed) {
            return false;
        }
        // Raw coordinates are screen-based, so the offsets stay correct while the card itself
        // moves under the finger; on ACTION_DOWN they are computed but not used.
        int screenWidth = DisplayUtility.getScreenWidth(getContext());
        float dx = event.getRawX() - downRawX;
        float dy = event.getRawY() - downRawY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // Stops a spring-back still running, so a card caught mid-flight is held by the
                // new drag.
                animate().cancel();
                return true;
            case MotionEvent.ACTION_MOVE:
                ViewParent parent = getParent();
                if (parent != null) {
                    // Keeps the parent from taking the gesture once the card is being dragged.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                setTranslationX(dx);
                setTranslationY(dy);
                // Tilt grows with the sideways drag, e.g. 540 px on a 1080 px screen gives 20 *
                // 540 / 1080 = 10 degrees, negative for a drag to the left.
                setRotation(MAX_ROTATION_DEGREES * dx / screenWidth);
                return true;
            case MotionEvent.ACTION_UP:
                // Throw threshold is a third of the screen width: on a 1080 px screen the release
                // must be more than 360 px to either side; the vertical offset never counts.
                if (Math.abs(dx) > screenWidth / 3f) {
                    dismiss(dx > 0 ? 1 : -1, screenWidth);
                } else {
                    settle();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A gesture taken away by the system is treated like a short release and springs
                // back.
                settle();
                return true;
            default:
                return true;
        }
    }

    private void settle() {
        animate().translationX(0).translationY(0).rotation(0).setDuration(SETTLE_DURATION);
    }

    private void dismiss(int side, int screenWidth) {
        dismissed = true;
        // Side is +1 for right and -1 for left; on a 1080 px screen the card ends 1620 px away,
        // tilted 30 degrees.
        animate()
                .translationX(side * screenWidth * 1.5f)
                .rotation(side * MAX_ROTATION_DEGREES * 1.5f)
                .setDuration(DISMISS_DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Only a TinderStackLayout parent is told; under any other parent the card
                        // stays in place, off screen.
                        if (getParent() instanceof TinderStackLayout) {
                            ((TinderStackLayout) getParent()).onCardDismissed(TinderCardView.this);
                        }
                    }
                });
    }
}
