/*
 * Runs SMS phone verification on the IntentService worker thread, one intent at a time. A verify
 * intent makes a random five-digit code and posts it with the phone number as JSON to the SEND_OTP
 * endpoint. The code is kept in a static field only if the server answers with status "1", and the
 * outcome is broadcast. A verify-message intent takes the first five consecutive digits in the SMS
 * text and compares them with the kept code, clearing it on a match so it works once.
 */
package com.brarano.avmessage.Utility;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.brarano.avmessage.Constant.Webservices;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Verifies a phone number by SMS. ACTION_VERIFY makes a one-time code and has the server text it
 * to the number; ACTION_VERIFY_MESSAGE checks a received SMS against that code. Results go out as
 * local broadcasts "validate_sms": "sms_request" "1" when the code was sent ("0" if not), and
 * "otp_validated" "1" or "0".
 */
public class PhoneNumberVerifyService extends IntentService {

    private static final String TAG = "PhoneNumberVerify";
    private static final String ACTION_VERIFY = "com.brarano.avmessage.action.verify";
    private static final String ACTION_VERIFY_MESSAGE = "com.brarano.avmessage.action.verify_message";
    private static final String EXTRA_PHONE_NUMBER = "com.brarano.avmessage.phoneno";
    private static final String EXTRA_MESSAGE = "com.brarano.avmessage.extra_message";
    private static final String ACTION_RESULT = "validate_sms";

    /**
     * Changing this changes both the length of generated codes and the digit run the SMS pattern
     * looks for.
     */
    private static final int CODE_LENGTH = 5;
    private static final Pattern CODE_PATTERN = Pattern.compile("\\d{" + CODE_LENGTH + "}");

    /**
     * Static so the code outlives the service instance between the two intents; null means no code
     * is waiting.
     */
    private static String pendingCode;

    public PhoneNumberVerifyService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Null intents and unknown actions are ignored, and no broadcast is sent for them.
        if (intent == null) {
            return;
        }
        if (ACTION_VERIFY.equals(intent.getAction())) {
            requestCode(intent.getStringExtra(EXTRA_PHONE_NUMBER));
        } else if (ACTION_VERIFY_MESSAGE.equals(intent.getAction())) {
            verifyMessage(intent.getStringExtra(EXTRA_MESSAGE));
        }
    }

    private void requestCode(String phoneNumber) {
        String code = generateCode();
        boolean sent = false;
        try {
            JSONObject request = new JSONObject();
            request.put("apikey", "YOUR_API_KEY");
            request.put("user_phone", phoneNumber);
            request.put("otp", code);
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            Request httpRequest = new Request.Builder()
                    .url(Webservices.SEND_OTP)
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), request.toString()))
                    .build();
            // A blocking call is fine here because onHandleIntent runs on a worker thread; the
            // 30-second timeouts bound how long queued intents wait behind it.
            Response response = client.newCall(httpRequest).execute();
            try {
                // Counts as sent only for an HTTP 2xx whose JSON body has status "1"; a body that
                // is not JSON throws JSONException and counts as not sent.
                sent = response.isSuccessful()
                        && "1".equals(new JSONObject(response.body().string()).optString("status"));
            } finally {
                response.close();
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "requestCode: " + e.getMessage());
        }
        // A failed request also clears any earlier code, so an older code cannot validate
        // afterwards.
        pendingCode = sent ? code : null;
        Intent result = new Intent(ACTION_RESULT);
        result.putExtra("sms_request", sent ? "1" : "0");
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }

    private void verifyMessage(String message) {
        boolean valid = false;
        if (message != null && pendingCode != null) {
            Matcher matcher = CODE_PATTERN.matcher(message);
            // Example: "Your code is 04721." yields "04721"; in a longer digit run only its first
            // five digits are compared.
            valid = matcher.find() && matcher.group().equals(pendingCode);
        }
        // Clearing on success makes the code single-use; a wrong code leaves it in place for
        // another try.
        if (valid) {
            pendingCode = null;
        }
        Intent result = new Intent(ACTION_RESULT);
        result.putExtra("otp_validated", valid ? "1" : "0");
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }

    private static String generateCode() {
        SecureRandom random = new SecureRandom();
        StringBuilder code = new StringBuilder(CODE_LENGTH);
        for (int i = 0; i < CODE_LENGTH; i++) {
            // Each digit 0 to 9 is drawn on its own, so leading zeros are kept, e.g. "00731".
            code.append(random.nextInt(10));
        }
        return code.toString();
    }
}
