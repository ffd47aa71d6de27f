/*
 * Holds a result code and an optional exception; getStatus returns code -1 with a null error when
 * neither queue is running.
 */
package com.talrobex.cloudbackup;

import androidx.annotation.Nullable;

public class SyncStatus {
    private int code;
    private Exception error;

    public SyncStatus(int code, @Nullable Exception error) {
        this.code = code;
        this.error = error;
    }

    public int getCode() {
        return code;
    }

    public Exception getError() {
        return error;
    }
}
