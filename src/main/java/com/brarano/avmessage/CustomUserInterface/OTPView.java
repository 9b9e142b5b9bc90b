/*
 * Builds the digit boxes in code as child EditTexts and gives each one a text watcher and a key
 * listener that work out its neighbours by index. The listener stays on this view, and
 * notifyIfComplete reads every box again each time one is filled. So the listener can fire more
 * than once, for example when a box is retyped after all boxes are filled.
 */
package com.brarano.avmessage.CustomUserInterface;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Row of one-digit boxes for a one time password. Typing a digit moves to the next box and
 * backspace in an empty box goes back to the previous one. Once every box holds a digit the
 * listener gets the whole code.
 */
public class OTPView extends LinearLayout {

    private static final int OTP_LENGTH = 4;

    private OTPListener listener;

    public OTPView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int boxSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        for (int i = 0; i < OTP_LENGTH; i++) {
            final int index = i;
            EditText box = new EditText(context);
            box.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The one-character filter means that text arriving in a box can give it at most one
            // digit.
            box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            box.setGravity(Gravity.CENTER);
            // Selecting all on focus lets a digit typed into a filled box replace the old one.
            box.setSelectAllOnFocus(true);
            LayoutParams params = new LayoutParams(boxSize, LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            addView(box, params);

            box.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() == 1) {
                        // The last box keeps focus after it is filled, since it has no next box.
                        if (index < getCount() - 1) {
                            getChildAt(index + 1).requestFocus();
                        }
                        notifyIfComplete();
                    }
                }
            });
            box.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only a delete key-down in an already empty box acts here; a delete that
                    // clears a filled box goes through normal editing.
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                            && ((EditText) v).getText().length() == 0 && index > 0) {
                        EditText previous = (EditText) getChildAt(index - 1);
                        previous.setText("");
                        previous.requestFocus();
                        // Returning true consumes the key, so the empty box does not handle it
                        // again.
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * The count is the number of child boxes, which init makes four.
     */
    public int getCount() {
        return getChildCount();
    }

    public void setListener(OTPListener listener) {
        this.listener = listener;
    }

    /**
     * Fills the boxes from the start of otp, one character each; extra characters are dropped.
     * The boxes are cleared first, so the listener hears only the new code.
     */
    public void setOtp(String otp) {
        // Clearing first matters: with an old full code 1234 and a new 5678, filling box 0
        // directly would report 5234.
        for (int i = 0; i < getCount(); i++) {
            ((EditText) getChildAt(i)).setText("");
        }
        // Each setText runs the box's watcher, so the listener fires once, when the last box is
        // filled. A shorter otp leaves the trailing boxes empty and fires nothing, and a null otp
        // throws.
        for (int i = 0; i < getCount(); i++) {
            ((EditText) getChildAt(i)).setText(i < otp.length() ? String.valueOf(otp.charAt(i)) : "");
        }
    }

    private void notifyIfComplete() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < getCount(); i++) {
            CharSequence digit = ((EditText) getChildAt(i)).getText();
            // The first empty box ends the check, so a partial code never reaches the listener.
            if (digit.length() == 0) {
                return;
            }
            code.append(digit);
        }
        if (listener != null) {
            listener.otpFinished(code.toString());
        }
    }
}
