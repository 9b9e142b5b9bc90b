// Stand-in for sparkbutton's SparkButton (com.varunest.sparkbutton): a toggle ImageView. A click
// flips the checked state, shows the active or inactive image, plays a short pop animation when it
// becomes checked and tells the event listener. XML attributes are not read.
package com.varunest.sparkbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView here, unlike the library's SparkButton, which is a FrameLayout that holds its own
 * image view together with circle and dot views for the spark burst.
 */
public class SparkButton extends ImageView {
    private int activeImage;
    private int inactiveImage;
    private boolean isChecked;
    private SparkEventListener listener;

    public SparkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(!isChecked);
                if (isChecked) {
                    playAnimation();
                }
                if (listener != null) {
                    listener.onEvent(SparkButton.this, isChecked);
                }
            }
        });
    }

    public void setActiveImage(int resourceId) {
        activeImage = resourceId;
        showImage();
    }

    public void setInactiveImage(int resourceId) {
        inactiveImage = resourceId;
        showImage();
    }

    public void setChecked(boolean flag) {
        isChecked = flag;
        showImage();
    }

    public void setEventListener(SparkEventListener listener) {
        this.listener = listener;
    }

    public void playAnimation() {
        if (listener != null) {
            listener.onEventAnimationStart(this, isChecked);
        }
        animate().cancel();
        setScaleX(0.6f);
        setScaleY(0.6f);
        animate().scaleX(1f).scaleY(1f).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onEventAnimationEnd(SparkButton.this, isChecked);
                }
            }
        }).start();
    }

    private void showImage() {
        int resourceId = isChecked ? activeImage : inactiveImage;
        if (resourceId != 0) {
            setImageResource(resourceId);
        }
    }
}
