// Stand-in for Sinch verification (com.sinch.verification.SinchVerification): the Sinch service
// cannot be reached from here. A flash call cannot be placed, so its initiate() reports a
// ServiceErrorException. An SMS verification starts and "sends" as its code the last four digits
// of the number (written to the log, since no SMS is sent); verify(code) reports onVerified for
// that code and onVerificationFailed with an InvalidInputException for any other. Callbacks run
// on the main thread.
package com.sinch.verification;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class SinchVerification {

    public static ConfigBuilder config() {
        return new ConfigBuilder();
    }

    /**
     * The config is ignored here; Sinch uses its application key to reach the service.
     */
    public static Verification createSmsVerification(Config config, String phoneNumber, VerificationListener listener) {
        return new SmsVerification(phoneNumber, listener);
    }

    /**
     * fallbackOnSms is ignored, so no SMS fallback follows the failure.
     */
    public static Verification createFlashCallVerification(Config config, String phoneNumber, VerificationListener listener, boolean fallbackOnSms) {
        return new UnavailableVerification(listener);
    }

    public static class ConfigBuilder {
        private String applicationKey;
        private String appHash;
        private Context context;

        public ConfigBuilder applicationKey(String applicationKey) {
            this.applicationKey = applicationKey;
            return this;
        }

        public ConfigBuilder appHash(String appHash) {
            this.appHash = appHash;
            return this;
        }

        public ConfigBuilder context(Context context) {
            this.context = context;
            return this;
        }

        public Config build() {
            return new Config(applicationKey, appHash, context);
        }
    }

    private static class SmsVerification extends UnavailableVerification {
        private final String code;

        SmsVerification(String phoneNumber, VerificationListener listener) {
            super(listener);
            // Example: "+44 7700 900123" keeps the digits 447700900123 and gives the code 0123;
            // with fewer than four digits, all of them are kept.
            String digits = phoneNumber == null ? "" : phoneNumber.replaceAll("[^0-9]", "");
            code = digits.substring(Math.max(0, digits.length() - 4));
        }

        @Override
        public void initiate() {
            Log.i("SinchVerification", "SMS code " + code);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInitiated(new InitiationResult() {
                    });
                }
            });
        }

        @Override
        public void verify(final String given) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The given code must match exactly, so a null or padded code fails.
                    if (code.equals(given)) {
                        listener.onVerified();
                    } else {
                        listener.onVerificationFailed(new InvalidInputException());
                    }
                }
            });
        }
    }

    private static class UnavailableVerification implements Verification {
        final VerificationListener listener;
        final Handler handler = new Handler(Looper.getMainLooper());

        UnavailableVerification(VerificationListener listener) {
            this.listener = listener;
        }

        @Override
        public void initiate() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInitiationFailed(new ServiceErrorException("Sinch verification service is not available here"));
                }
            });
        }

        @Override
        public void verify(String code) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onVerificationFailed(new ServiceErrorException("Sinch verification service is not available here"));
                }
            });
        }
    }
}
