/*
 * Holds the calculator's shared symbols: display operators, function prefixes that end in an open
 * parenthesis, key labels, and number-separator characters along with two regexes built from them.
 * The separator fields and the regexes are mutable statics, and only initSeparators assigns them.
 * The static block calls initSeparators during class initialization, so they are set before any
 * other class reads them. ExpressionChecks.isHexChar reads HEX_CHARS_REGEX, and
 * ExpressionFormatter reads several of the symbol constants.
 */
package com.talrobex.privacy.util.calc;

import java.util.regex.Pattern;

/**
 * Constant strings and characters shared by the calculator helpers.
 */
public class CalcConstants {
    /**
     * These eight fields are not final because initSeparators assigns them; every call to it
     * writes the same fixed values.
     */
    public static char DECIMAL_CHAR;
    public static char GROUP_SPACE;
    public static char TRIM_SPACE_CHAR;
    public static char ALT_SPACE_CHAR;
    public static char EXTRA_SPACE_CHAR;
    public static char THOUSANDS_SEPARATOR;
    public static String HEX_CHARS_REGEX;
    public static String NON_HEX_CHARS_REGEX;

    public static final String DIGIT_7 = "7";
    public static final String DIGIT_8 = "8";
    public static final String DIGIT_9 = "9";
    public static final String PERCENT = "%";
    public static final String DECIMAL_POINT = ".";
    public static final String ZERO_DECIMAL = "0.";
    public static final String ANS = "ans";
    public static final String PLUS_MINUS_KEY = "-/+";
    public static final String CLEAR = "Clear";
    public static final String BACKSPACE = "BACK";
    public static final String LEFT_CURSOR_KEY = "MOVE_LEFT_CURSOR";
    public static final String RIGHT_CURSOR_KEY = "MOVE_RIGHT_CURSOR";
    public static final String EXCHANGE = "EXCH";
    public static final String VAR_X = "x";
    public static final String VAR_Y = "y";
    public static final String VAR_Z = "z";
    public static final String VAR_E = "e";
    public static final String PI = "π";
    public static final String TRIG_KEY = "TRIG";
    public static final String DEGREE_SYMBOL = "°";
    public static final String SIN_PREFIX = "sin(";
    public static final String COS_PREFIX = "cos(";
    public static final String TAN_PREFIX = "tan(";
    public static final String EXP_PREFIX = "exp(";
    public static final String ASIN_PREFIX = "asin(";
    public static final String ACOS_PREFIX = "acos(";
    public static final char INFINITY_CHAR = '∞';
    public static final String ATAN_PREFIX = "atan(";
    public static final char DEGREE_CHAR = '°';
    public static final String POWER_OP = "^";
    public static final char FACTORIAL_CHAR = '!';
    public static final String SQUARE_SUFFIX = "^2";
    public static final char ZERO_WIDTH_SPACE = '\u200b';
    public static final String CUBE_SUFFIX = "^3";
    public static final char MINUS_CHAR = '-';
    public static final String INVERSE_SUFFIX = "^(-1)";
    /**
     * '×' and '÷' are display symbols; ExpressionFormatter.normalizeExpression rewrites them to
     * '*' and '/' before evaluation.
     */
    public static final char MULTIPLY_CHAR = '×';
    public static final String TEN_POWER_PREFIX = "10^";
    public static final char PLUS_CHAR = '+';
    public static final String LOG10_PREFIX = "log10(";
    public static final char DIVIDE_CHAR = '÷';
    public static final String LOG2_PREFIX = "log2(";
    public static final char CARET_CHAR = '^';
    public static final String LN_PREFIX = "ln(";
    public static final char EQUALS_CHAR = '=';
    public static final String FACTORIAL_OP = "!";
    public static final String OPEN_PAREN = "(";
    public static final String SQRT_PREFIX = "√(";
    public static final String CLOSE_PAREN = ")";
    public static final String CBRT_PREFIX = "³√(";
    public static final String MINUS = "-";
    public static final String SQRT_X_NAME = "n_sqrt_x";
    public static final String MULTIPLY = "×";
    public static final String MOD_PREFIX = "mod(";
    public static final String PLUS = "+";
    public static final String ABS_PREFIX = "abs(";
    public static final String DIVIDE = "÷";
    public static final String LETTER_A = "A";
    public static final String EQUALS = "=";
    public static final String LETTER_B = "B";
    public static final String SOLVE = "Solve";
    public static final String LETTER_C = "C";
    public static final String ZERO = "0";
    public static final String LETTER_D = "D";
    public static final String DOUBLE_ZERO = "00";
    public static final String LETTER_E = "E";
    public static final String ONE = "1";
    public static final String LETTER_F = "F";
    public static final String TWO = "2";
    public static final String EXPAND = "expand";
    public static final String THREE = "3";
    public static final String COLLAPSE = "collapse";
    public static final String FOUR = "4";
    public static final String FIVE = "5";
    public static final String SIX = "6";

    static {
        // Runs once when the class is initialized. Because initSeparators is public, a later call
        // resets all separators to these values and rebuilds both regexes.
        initSeparators();
    }

    /**
     * Sets the separator characters and rebuilds the number character regexes from them.
     */
    public static void initSeparators() {
        DECIMAL_CHAR = '.';
        GROUP_SPACE = ' ';
        TRIM_SPACE_CHAR = ' ';
        ALT_SPACE_CHAR = ' ';
        EXTRA_SPACE_CHAR = ' ';
        THOUSANDS_SEPARATOR = ',';
        // Pattern.quote wraps each separator in \Q...\E so it is taken literally inside the
        // character class. The four space fields are all ' ', so the class covers uppercase A-F,
        // digits, '.' and ' '. Lowercase a-f and the ',' of THOUSANDS_SEPARATOR are left out.
        String section = "A-F0-9" + Pattern.quote(String.valueOf(DECIMAL_CHAR))
                + Pattern.quote(String.valueOf(GROUP_SPACE))
                + Pattern.quote(String.valueOf(TRIM_SPACE_CHAR))
                + Pattern.quote(String.valueOf(EXTRA_SPACE_CHAR))
                + Pattern.quote(String.valueOf(ALT_SPACE_CHAR));
        // Matches exactly one character. With String.matches the whole string must be that single
        // character, so "B" and "." match while "b" and "," do not.
        HEX_CHARS_REGEX = "[" + section + "]";
        // The negated class matches any single character outside the set, such as ',' or 'b', but
        // not 'B' or ' '.
        NON_HEX_CHARS_REGEX = "[^" + section + "]";
    }
}
