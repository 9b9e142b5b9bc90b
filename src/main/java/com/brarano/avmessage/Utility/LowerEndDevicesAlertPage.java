/*
 * Shows an alert screen whose OK button just finishes the activity, with its third text line
 * turned into clickable links.
 */
package com.brarano.avmessage.Utility;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brarano.avmessage.R;

public class LowerEndDevicesAlertPage extends Activity {

    private Button itsOkButton;
    private TextView textView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lower_end_device);

        itsOkButton = (Button) findViewById(R.id.itsOk);
        itsOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        textView = (TextView) findViewById(R.id.lower_end_text_3);
        String text = getResources().getText(R.string.lower_end_line3).toString();

        SpannableString spannableString  = new SpannableString(text);
        // Linkify.ALL finds web, email, phone and address patterns in the text and attaches URL
        // spans to them.
        Linkify.addLinks(spannableString, Linkify.ALL);

        textView.setText(spannableString);
        // The auto-link mask is set after setText, so it does not rescan this text, and the spans
        // added above stay as they are.
        textView.setAutoLinkMask(-1);
        // LinkMovementMethod is what makes those spans respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
