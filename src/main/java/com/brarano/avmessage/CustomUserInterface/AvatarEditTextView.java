package com.brarano.avmessage.CustomUserInterface;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * EditText in the app's light input font (Exo Light, as the sign-in and sign-up fields use).
 */
public class AvatarEditTextView extends AppCompatEditText {

    private static Typeface exoLight;

    public AvatarEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    private void applyFont(Context context) {
        if (exoLight == null) {
            exoLight = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/Exo-Light.otf");
        }
        setTypeface(exoLight);
    }
}
