// Stand-in for the FingerprintAuthHelper library (not served; a device): its listener interface.
package com.pro100svitlo.fingerprintAuthHelper;

public interface FahListener {
    void onFingerprintStatus(boolean authSuccessful, int errorType, CharSequence errorMess);

    void onFingerprintListening(boolean listening, long milliseconds);
}
