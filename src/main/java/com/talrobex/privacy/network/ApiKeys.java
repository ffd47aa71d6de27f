/*
 * Keys read from the server's JSON response.
 */
package com.talrobex.privacy.network;

public interface ApiKeys {
    String ERRNO_KEY = "errno";
    String DATA_KEY = "data";
    String MSG_KEY = "msg";
}
