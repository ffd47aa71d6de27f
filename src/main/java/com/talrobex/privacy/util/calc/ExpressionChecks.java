package com.talrobex.privacy.util.calc;

/**
 * Validation helpers for differentiating operators, numbers, and special characters.
 */
public class ExpressionChecks {

    /**
     * Determines whether the supplied character is a hex digit or one of the number separators.
     */
    public static boolean isHexChar(char character) {
        // HEX_CHARS_REGEX is one bracketed class, so matches() succeeds only for a single
        // character. Only uppercase A-F count as letters, so 'a' returns false.
        return String.valueOf(character).matches(CalcConstants.HEX_CHARS_REGEX);
    }

    /**
     * Identifies characters that represent supported operators.
     */
    public static boolean isOperator(char character) {
        return "+-÷×^".indexOf(character) != -1;
    }

    /**
     * Returns {@code true} when the expression begins with a minus sign.
     */
    public static boolean isNegative(String expression) {
        return expression.startsWith(String.valueOf(CalcConstants.MINUS_CHAR)) ||
                expression.startsWith(CalcConstants.MINUS);
    }

    /**
     * Checks whether the expression starts with an operator.
     */
    public static boolean startsWithOperator(String expression) {
        // Throws StringIndexOutOfBoundsException on an empty string, so callers must check length
        // first.
        return isOperator(expression.charAt(0));
    }

    /**
     * Returns {@code true} when the expression contains an "i" or "I".
     */
    public static boolean isInfinity(String expression) {
        return expression.contains("i") || expression.contains("I");
    }

    /**
     * Validates whether all characters in the supplied string are numeric.
     */
    public static boolean isAllDigits(String expression) {
        // An empty string has no characters to reject and returns true.
        for (int index = 0; index < expression.length(); index++) {
            System.out.println(expression.charAt(index));
            if (!Character.isDigit(expression.charAt(index))) {
                return false;
            }
        }
        return true;
    }
}
