// Stand-in for the FingerprintAuthHelper library (not served; a device): this machine has no
// fingerprint hardware, so the helper reports none and never calls its listener.
package com.pro100svitlo.fingerprintAuthHelper;

import android.content.Context;
import android.os.Bundle;

public class FingerprintAuthHelper {

    public boolean isHardwareEnable() {
        return false;
    }

    public boolean isFingerprintEnrolled() {
        return false;
    }

    public boolean startListening() {
        return false;
    }

    public void stopListening() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onDestroy() {
    }

    public static class Builder {
        public Builder(Context context, FahListener listener) {
        }

        public Builder setTryTimeOut(long milliseconds) {
            return this;
        }

        public Builder setKeyName(String keyName) {
            return this;
        }

        public Builder setLoggingEnable(boolean enable) {
            return this;
        }

        /**
         * Every builder setting is dropped, so the helper ignores the timeout, key name and
         * logging that the library uses.
         */
        public FingerprintAuthHelper build() {
            return new FingerprintAuthHelper();
        }
    }
}
