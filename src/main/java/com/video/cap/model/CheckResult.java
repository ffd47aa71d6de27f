/*
 * Holds the outcome of a validation: a validity flag and an optional message explaining it.
 */
package com.video.cap.model;

/**
 * 校验结果
 */
public class CheckResult {
    public boolean valid = false;

    public String message;

    public CheckResult(boolean valid, String message) {
        this.valid = valid;
        this.message = message;
    }

    public boolean isValid() {
        return valid;
    }
}
