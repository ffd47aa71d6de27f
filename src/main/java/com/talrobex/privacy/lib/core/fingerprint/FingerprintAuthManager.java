/*
 * Process-wide fingerprint helper held as a lazily created singleton. init must run once with a
 * Context before any query or authenticate call, because the manager field stays null until then.
 * authenticate starts a system scan with a fresh CancellationSignal kept in a shared field, and
 * cancelAuthentication cancels and drops that signal. The enabled flag is a plain in-memory
 * setting that nothing here reads.
 */
package com.talrobex.privacy.lib.core.fingerprint;

import android.content.Context;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

public class FingerprintAuthManager {

    private FingerprintManagerCompat fingerprintManager;
    private CancellationSignal cancellationSignal;

    /**
     * Held only in memory, so it is false again after every process restart.
     */
    private boolean enabled;

    private FingerprintAuthManager() {

    }

    public static FingerprintAuthManager getInstance() {
        return FingerprintAuthManager.InstanceHolder.INSTANCE;
    }

    public void init(Context context) {
        if (fingerprintManager == null) {
            // Later calls keep the first manager, so the Context passed after the first init is
            // ignored.
            fingerprintManager = FingerprintManagerCompat.from(context);
        }
    }

    public boolean hasEnrolled() {
        // Requires init first, since the field is dereferenced without a check; hasHardware and
        // isAvailable depend on it the same way.
        return fingerprintManager.hasEnrolledFingerprints();
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean hasHardware() {
        return fingerprintManager.isHardwareDetected();
    }

    public boolean isAvailable() {
        return fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints();
    }

    public void authenticate(FingerprintManagerCompat.AuthenticationCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("AuthenticationCallback is null");
        }

        if (fingerprintManager == null) {
            throw new IllegalStateException("must call init before");
        }

        // Each call replaces the stored signal, so only the latest scan can be cancelled through
        // cancelAuthentication; no crypto object, flags of 0 and no handler are passed.
        cancellationSignal = new CancellationSignal();
        fingerprintManager.authenticate(null, 0, cancellationSignal, callback, null);
    }

    public void cancelAuthentication() {
        // Does nothing when no scan was started or it is already cancelled; clearing the field
        // afterwards turns a second call into a no-op.
        if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    /**
     * The JVM builds INSTANCE when this holder is first loaded, on the first getInstance call, and
     * class initialization makes that thread-safe.
     */
    private static class InstanceHolder {
        static final FingerprintAuthManager INSTANCE = new FingerprintAuthManager();
    }
}
