/*
 * Callback that receives a finished OTP result as a string.
 */
package com.brarano.avmessage.CustomUserInterface;

public interface OTPListener {
    void otpFinished(String result);
}
