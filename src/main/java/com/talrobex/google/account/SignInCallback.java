/*
 * Receives an outcome; successful calls pass a null msg, failures pass the error text.
 */
package com.talrobex.google.account;

public interface SignInCallback {
    void onResult(boolean success, String msg);
}
