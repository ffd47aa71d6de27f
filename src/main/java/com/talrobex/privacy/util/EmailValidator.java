package com.talrobex.privacy.util;

import android.util.Patterns;

public class EmailValidator {

    public boolean validate(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }
}
