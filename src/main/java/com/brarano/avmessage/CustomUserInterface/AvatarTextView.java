package com.brarano.avmessage.CustomUserInterface;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * TextView in the app font (Exo Regular from assets/fonts). The text style set in the layout is
 * kept.
 */
public class AvatarTextView extends AppCompatTextView {

    private static Typeface exoRegular;

    public AvatarTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    private void applyFont(Context context) {
        if (exoRegular == null) {
            exoRegular = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/Exo-Regular.otf");
        }
        Typeface current = getTypeface();
        setTypeface(exoRegular, current != null ? current.getStyle() : Typeface.NORMAL);
    }
}
