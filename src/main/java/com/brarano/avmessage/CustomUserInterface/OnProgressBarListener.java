/*
 * Callback reporting a progress value and its maximum.
 */
package com.brarano.avmessage.CustomUserInterface;

public interface OnProgressBarListener {
    void onProgressChange(int current,int max);
}
