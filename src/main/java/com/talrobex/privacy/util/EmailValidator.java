package com.talrobex.privacy.util;

import android.util.Patterns;

/**
 * Checks that a text is an e-mail address.
 */
public class EmailValidator {

    public boolean validate(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
