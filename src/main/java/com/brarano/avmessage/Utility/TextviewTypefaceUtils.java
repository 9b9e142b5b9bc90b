/*
 * Loads one of four Exo font files from the app's assets and applies it to a TextView, using the
 * context given at construction.
 */
package com.brarano.avmessage.Utility;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class TextviewTypefaceUtils {

    private Context mContext;

    public TextviewTypefaceUtils(Context context){
        mContext = context;
    }

    /**
     * Each call reads the font file from assets again, with nothing cached; a missing asset makes
     * createFromAsset throw.
     */
    public void setExoExtraBoldFont(TextView textView){
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/Exo-ExtraBold.otf");
        textView.setTypeface(typeface);
    }

    public void setExoRegularFont(TextView textView){
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/Exo-Regular.otf");
        textView.setTypeface(typeface);
    }

    public void setExoLightFont(TextView textView){
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/Exo-Light.otf");
        textView.setTypeface(typeface);
    }

    public void setExoMediumFont(TextView textView){
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/Exo-Medium.otf");
        textView.setTypeface(typeface);
    }
}
