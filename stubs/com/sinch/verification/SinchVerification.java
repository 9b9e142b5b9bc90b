// Stand-in for Sinch verification (com.sinch.verification.SinchVerification): the Sinch service
// cannot be reached from here, so every verification reports failure on the main thread: initiate()
// with a ServiceErrorException, verify(code) with onVerificationFailed.
package com.sinch.verification;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SinchVerification {

    public static ConfigBuilder config() {
        return new ConfigBuilder();
    }

    public static Verification createSmsVerification(Config config, String phoneNumber, VerificationListener listener) {
        return new UnavailableVerification(listener);
    }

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

    private static class UnavailableVerification implements Verification {
        private final VerificationListener listener;
        private final Handler handler = new Handler(Looper.getMainLooper());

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
