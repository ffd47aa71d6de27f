/*
 * Unchecked exception that the calculator engine throws for malformed expressions and postfix
 * token sequences.
 */
package com.talrobex.privacy.work.calc;

public class CalculatorException extends RuntimeException {
    public CalculatorException() {
    }

    public CalculatorException(String message) {
        super(message);
    }
}
