/*
 * Turns calculator display text into a string for the evaluation engine, and tests or adjusts
 * expression text. formatExpression sends input through the converter and then
 * normalizeExpression. That method rewrites symbols, drops one trailing operator, expands
 * uppercase-E exponents, balances brackets and upper-cases 'e'. The other methods stand alone:
 * text checks such as isEquation and isMeaningful, and helpers that inspect or edit the
 * StringBuilder holding the current input. There is no state; every member is static.
 */
package com.talrobex.privacy.util.calc;

import android.text.TextUtils;

import com.talrobex.privacy.work.calc.InputConverter;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collection of formatting helpers for calculator expressions.
 */
public class ExpressionFormatter {
    public static final String BR_TAG = "<br>";
    public static final String HR_TAG = "<hr>";
    /**
     * Removed outright by normalizeExpression, so it never reaches the engine.
     */
    public static final String PLACEHOLDER = "?";
    /**
     * Used with matches(), so the whole space-free string must be non-spaces, '=', non-spaces. \S
     * also covers '=', so "a==b" matches while "=5" does not.
     */
    private static final String ASSIGNMENT_PATTERN = "\\S+=\\S+";
    /**
     * True when digits, an uppercase E and digits appear anywhere, e.g. "1.5E10+2". A lowercase e
     * does not match.
     */
    private static final String EXPONENT_PATTERN = ".*\\d+E\\d+.*";

    /**
     * Converts a user input expression into an engine-friendly representation.
     */
    public static String formatExpression(String expression, InputConverter converter) {
        return normalizeExpression(converter.convert(expression));
    }

    /**
     * Normalizes expression operators, symbols, and bracket counts.
     */
    public static String normalizeExpression(String expression) {
        // Repeats until no "--" is left, since each pass turns a pair into '+': "5--3" becomes
        // "5+3", and "5---3" becomes "5+-3".
        while (expression.contains("--")) {
            expression = expression.replace("--", "+");
        }
        while (expression.contains("++")) {
            expression = expression.replace("++", "+");
        }
        // This runs before the trailing-operator check, so that check sees ASCII forms: "6×"
        // becomes "6*" and then "6". '%' becomes "/(100)", so "50%" ends in ')' and is kept.
        expression = expression.replace(PLACEHOLDER, "")
                .replace("÷", "/")
                .replace("×", "*")
                .replace("√", "Sqrt")
                .replace("∑", "Sum")
                .replace("∫", "Int")
                .replace("∞", "Infinity")
                .replace("π", "PI")
                .replace("∏", "Product")
                .replace("%", "/(100)");
        // Only one character is removed: "5+-" becomes "5+".
        if (expression.length() > 0 && isOperatorChar(expression.charAt(expression.length() - 1))) {
            expression = expression.substring(0, expression.length() - 1);
        }
        if (Pattern.compile(EXPONENT_PATTERN).matcher(expression).matches()) {
            // Each uppercase E becomes an opener with no closer, and balanceBrackets below adds
            // it: "2E3" becomes "2(10^3" and then "2(10^3)".
            expression = expression.replaceAll("E", "(10^");
        }
        expression = balanceBrackets(expression);
        // This follows the exponent step, so a lowercase e never turns into "(10^".
        expression = expression.replaceAll("e", "E");
        return expression;
    }

    /**
     * Removes whitespace and turns "->" into "==".
     */
    public static String normalizeEquals(String expression) {
        // For example, "a -> b" becomes "a==b".
        return expression.replaceAll("\\s+", "").replaceAll("->", "==");
    }

    /**
     * Removes LaTeX-style operator names from the supplied expression.
     */
    public static String removeOperatorName(String expression) {
        // Whitespace is removed first, so "operatorname{ sin }" becomes "sin". Any character
        // before "operatorname" is kept.
        return expression.replaceAll("\\s", "")
                .replaceAll("operatorname\\{\\s*(\\D+\\b)\\s*\\}", "$1");
    }

    /**
     * Returns {@code true} when the expression contains an equation with a variable term.
     */
    public static boolean isEquation(String expression) {
        if (containsAngleBracket(expression)) {
            return false;
        }
        // Fewer than three characters cannot hold a term, '=' and a term.
        if (expression.length() < 3 || "array".equals(expression)) {
            return false;
        }
        Matcher matcher = Pattern.compile(ASSIGNMENT_PATTERN).matcher(expression.replaceAll(" ", ""));
        if (!matcher.matches()) {
            return false;
        }
        // Looks for any lowercase ASCII letter: "x=5" gives true, while "2=3" and "X=5" give
        // false.
        for (int index = 0; index < expression.length(); index++) {
            char current = expression.charAt(index);
            if (current >= 'a' && current <= 'z') {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns {@code true} when the expression is longer than one character and not "array".
     */
    public static boolean isMeaningful(String expression) {
        if (TextUtils.isEmpty(expression)) {
            return false;
        }
        // TextUtils.isEmpty covers both null and "". "7" gives false and "12" gives true.
        return expression.length() != 1 && !"array".equals(expression);
    }

    /**
     * Determines whether the supplied expression contains angle brackets.
     */
    public static boolean containsAngleBracket(String expression) {
        if (!TextUtils.isEmpty(expression)) {
            return expression.contains("<") || expression.contains(">");
        }
        return false;
    }

    /**
     * Removes leading zeros from a numeric string builder.
     */
    public static void trimLeadingZeros(StringBuilder builder) {
        // Deletes leading '0' while more than one character remains and no '.' sits at index 1.
        // "007" becomes "7", "0" stays, and "00.5" becomes "0.5" and stops there.
        while (builder.indexOf(".") != 1 && builder.length() > 1 && builder.indexOf("0") == 0) {
            builder.delete(0, 1);
        }
    }

    /**
     * Returns {@code true} when the builder ends with a digit or closing bracket.
     */
    public static boolean endsWithOperand(StringBuilder builder) {
        if (builder.length() <= 0) {
            return false;
        }
        char last = builder.charAt(builder.length() - 1);
        // "3+" and an empty builder give false; "12" and "(2)" give true.
        return Character.isDigit(last) || ')' == last;
    }

    /**
     * Formats a long value with grouping separators.
     */
    public static String formatWithThousands(Long value) {
        // DecimalFormat uses the default locale's grouping symbol, so 1234567 gives "1,234,567" in
        // an English locale.
        return new DecimalFormat("#,###").format(value);
    }

    /**
     * Counts occurrences of a character inside the supplied text.
     */
    public static int countChar(String text, char character) {
        int count = 0;
        for (int index = 0; index < text.length(); index++) {
            if (text.charAt(index) == character) {
                count++;
            }
        }
        return count;
    }

    /**
     * Ensures balanced parentheses, brackets, and braces in the expression.
     */
    public static String balanceBrackets(String expression) {
        char[] characters = expression.toCharArray();
        int leftParen = 0;
        int rightParen = 0;
        int leftSquare = 0;
        int rightSquare = 0;
        int leftCurly = 0;
        int rightCurly = 0;
        // Each bracket kind is counted separately and order is ignored, so ")(" counts as balanced
        // and is returned unchanged.
        for (char ch : characters) {
            switch (ch) {
                case '(':
                    leftParen++;
                    break;
                case ')':
                    rightParen++;
                    break;
                case '[':
                    leftSquare++;
                    break;
                case ']':
                    rightSquare++;
                    break;
                case '{':
                    leftCurly++;
                    break;
                case '}':
                    rightCurly++;
                    break;
                default:
                    break;
            }
        }
        StringBuilder builder = new StringBuilder(expression);
        // Missing closers are appended at the end and missing openers are inserted at the front:
        // "(2+3" and "2+3)" both become "(2+3)".
        if (leftParen > rightParen) {
            for (int index = 0; index < leftParen - rightParen; index++) {
                builder.append(")");
            }
        } else if (rightParen > leftParen) {
            for (int index = 0; index < rightParen - leftParen; index++) {
                builder.insert(0, "(");
            }
        }
        if (leftSquare > rightSquare) {
            for (int index = 0; index < leftSquare - rightSquare; index++) {
                builder.append("]");
            }
        } else {
            for (int index = 0; index < rightSquare - leftSquare; index++) {
                builder.insert(0, "[");
            }
        }
        if (leftCurly > rightCurly) {
            for (int index = 0; index < leftCurly - rightCurly; index++) {
                builder.append("}");
            }
        } else {
            for (int index = 0; index < rightCurly - leftCurly; index++) {
                builder.insert(0, "{");
            }
        }
        return builder.toString();
    }

    /**
     * Returns the appropriate decimal point prefix for the current input.
     */
    public static String decimalPrefix(StringBuilder builder) {
        // "" gives "0.", "12" gives ".", and "12+" gives "0.", so a decimal point never follows a
        // non-digit.
        if (builder.length() == 0) {
            return CalcConstants.ZERO_DECIMAL;
        }
        char last = builder.charAt(builder.length() - 1);
        if (Character.isDigit(last)) {
            return CalcConstants.DECIMAL_POINT;
        }
        return CalcConstants.ZERO_DECIMAL;
    }

    /**
     * Matches only ASCII '+', '-', '*' and '/', the forms present after normalizeExpression's
     * replacements. '×', '÷' and '^' return false.
     */
    public static boolean isOperatorChar(char character) {
        return character == CalcConstants.PLUS_CHAR
                || character == CalcConstants.MINUS_CHAR
                || character == '*'
                || character == '/';
    }

    /**
     * LaTeX helper constants reused across formatting routines.
     */
    public interface LatexTemplates {
        String COLOR_RED = "\\color{red}";
        String COLOR_BLUE = "\\color{blue}";
        String QUAD = "\\quad";
        String SURD = "\\surd";
        String TIMES = "\\times";
        /**
         * Used with String.format: "x" gives "$$x$$".
         */
        String MATH_WRAP_FORMAT = "$$%s$$";
    }
}
