/*
 * Creates an Authenticator in onCreate and returns its binder from onBind, which the platform
 * calls only after onCreate, so the field is set by then.
 */
package com.talrobex.privacy.lib.core.service.alive.accountsync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticatorService extends Service {
    private Authenticator authenticator;

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

    @Override
    public void onCreate() {
        authenticator = new Authenticator(this);
    }
}
