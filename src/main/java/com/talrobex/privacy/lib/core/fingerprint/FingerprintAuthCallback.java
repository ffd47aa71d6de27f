/*
 * Forwards fingerprint results to a LockResultCallback: a success and each single failed attempt
 * are passed on, while error and help events are only logged. It extends the compat
 * AuthenticationCallback, so it fits FingerprintAuthManager.authenticate.
 */
package com.talrobex.privacy.lib.core.fingerprint;

import android.util.Log;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.talrobex.privacy.lib.lock.callback.LockResultCallback;

public class FingerprintAuthCallback extends FingerprintManagerCompat.AuthenticationCallback {

    /**
     * May be null; each forwarding call checks it first, so a null callback leaves only the
     * logging.
     */
    private LockResultCallback mCallback;

    public FingerprintAuthCallback(LockResultCallback lockResultCallback) {
        this.mCallback = lockResultCallback;
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // Errors are only logged and never forwarded, so the lock callback gets no notice when
        // authentication ends this way.
        super.onAuthenticationError(errMsgId, errString);
        Log.e("devuser", "onAuthenticationError");
    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        Log.e("devuser", "onAuthenticationFailed");
        if (mCallback != null) {
            // Fires once per rejected finger while the scan goes on, so the callback can be called
            // several times before a success or an error.
            mCallback.onFailure(3, 3, "onAuthenticationFailed");
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        super.onAuthenticationHelp(helpMsgId, helpString);
        Log.e("devuser", "onAuthenticationHelp");
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        Log.e("devuser", "onAuthenticationSucceeded");
        if (mCallback != null) {
            // Passes the same two integer arguments as the failure path.
            mCallback.onSuccess(3, 3);
        }
    }

}
