package com.talrobex.privacy.work.calc;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Define some useful constants and common operations for calculator
 */
public class CalculatorUtils {
    /**
     * Removed by normalize before evaluation.
     */
    public static final String PLACEHOLDER = "?";
    private static final String ASSIGNMENT_PATTERN = "\\S+=\\S+";
    private static final String SCIENTIFIC_PATTERN = ".*\\d+E\\d+.*";
    /**
     * Both tags contain '<' and '>', so containsHtmlTag reports true for them.
     */
    public static final String HR_TAG = "<hr>";
    public static final String BR_TAG = "<br>";

    /** Defines some common Latex constants such as TIMES, that can be used in calculator. */
    public interface LatexConstants {
        /**
         * A format string with one %s slot for the LaTeX body.
         */
        String DISPLAY_FORMAT = "$$%s$$";

        String SURD = "\\surd";
        String TIMES = "\\times";

        String COLOR_RED = "\\color{red}";
        String COLOR_BLUE = "\\color{blue}";
        String QUAD = "\\quad";
    }

    /**
     * The converter runs first, and normalize then works on its output.
     */
    public static String parse(String expr, InputConverter parser) {
        return normalize(parser.convert(expr));
    }

    /**
     * Normalize user's expression.
     * normalize would expand simple +- symbols and syntax sugar like '%'
     *
     * @param expr input expression
     * @return expanded expression
     */
    public static String normalize(String expr) {
        // expand negative operation
        while (expr.contains("--")) {
            // Non-overlapping replacement, so "5---3" becomes "5+-3"; a "+-" pair is never
            // collapsed.
            expr = expr.replace("--", "+");
        }

        // This runs after the "--" pass, so "1----1" becomes "1++1" and then "1+1".
        while (expr.contains("++")) {
            expr = expr.replace("++", "+");
        }

        expr = expr.replace(PLACEHOLDER, "");
        expr = expr.replace("÷", "/");
        expr = expr.replace("×", "*");
        expr = expr.replace("√", "Sqrt");
        expr = expr.replace("∑", "Sum");
        expr = expr.replace("∫", "Int");
        expr = expr.replace("∞", "Infinity");
        expr = expr.replace("π", "PI");
        // None of the names substituted here contains a lowercase 'e', so the later e-to-E pass
        // leaves them intact.
        expr = expr.replace("∏", "Product");

        // replace percent chars
        expr = expr.replace("%", "/(100)");

        // strip trailing operator
        if (expr.length() > 0 && isOperator(expr.charAt(expr.length() - 1))) {
            // Only one trailing operator is removed: "1+" becomes "1", but "1+-" becomes "1+".
            expr = expr.substring(0, expr.length() - 1);
        }

        // If the expr contains Scientific Notation content
        if (Pattern.compile(SCIENTIFIC_PATTERN).matcher(expr).matches()) {
            // This runs before 'e' is uppercased, so only an uppercase E between digits counts.
            // The opened "(10^" is closed by balanceBrackets, so "1E5" becomes "1(10^5)".
            expr = expr.replaceAll("E", "(10^");
        }

        // balance brackets
        expr = balanceBrackets(expr);

        // update all 'e' constants
        expr = expr.replaceAll("e", "E");

        return expr;
    }

    /**
     * Runs of non-operator, non-bracket characters form one token, so "12+3.5" gives
     * ["12","+","3.5"]. Empty input gives an empty array.
     */
    public static String[] tokenize(String normalizedExpr) {
        List<String> tokens = new ArrayList<>();

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < normalizedExpr.length(); i++) {

            char c = normalizedExpr.charAt(i);

            // A leading minus gets a "0" operand so it stays binary: "-3" becomes "0","-","3".
            // This applies only at index 0.
            if (i == 0 && c == '-') {
                tokens.add("0");
            }

            if (isOperator(c) || isBracket(c)) {

                if (sb.length() > 0) {
                    tokens.add(sb.toString());
                    sb = new StringBuilder();
                }

                tokens.add(String.valueOf(c));

            } else {
                sb.append(c);
            }
        }

        // Flushes the last operand, which no operator follows.
        if (sb.length() > 0) {
            tokens.add(sb.toString());
        }

        return tokens.toArray(new String[0]);
    }

    /**
     * Strips all whitespace and turns "->" into "==".
     */
    public static String normalizeEquation(String expr) {
        expr = expr.replaceAll("\\s+", "");
        expr = expr.replaceAll("->", "==");
        return expr;
    }

    public static String stripOperatorName(String expr) {
        expr = expr.replaceAll("\\s", "");
        // Only non-digit names are unwrapped: "operatorname{sin}" becomes "sin".
        return expr.replaceAll("operatorname\\{\\s*(\\D+\\b)\\s*\\}", "$1");
    }

    /**
     * True only with no '<' or '>', at least 3 characters, a non-space "=" non-space shape once
     * spaces are removed, and at least one lowercase letter. So "x=5" is true and "2=5" is false.
     */
    public static boolean isAssignment(String expression) {
        if (containsHtmlTag(expression)) {
            return false;
        }
        if (expression.length() >= 3 && !"array".equals(expression)) {
            Matcher matcher = Pattern.compile(ASSIGNMENT_PATTERN)
                    .matcher(expression.replaceAll(" ", ""));
            if (matcher.matches()) {
                for (int i = 0; i < expression.length(); i++) {
                    char ch = expression.charAt(i);
                    if (ch >= 'a' && ch <= 'z') {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Currently an expression is only valid when the expression's length is not one and
     * it is not a keyword (e.g. 'array')
     *
     * @param expr input expression
     * @return true if the expression can be evaluated
     */
    public static boolean isValidExpression(String expr) {
        // Null or empty input is invalid, and so is any single character.
        if (TextUtils.isEmpty(expr)) {
            return false;
        }
        return expr.length() != 1 && !"array".equals(expr);
    }

    /**
     * Does expression contain html code like <br>
     * or <hr>.
     */
    public static boolean containsHtmlTag(String expr) {
        // Any '<' or '>' counts, not only full tags, so "3<5" returns true.
        return !TextUtils.isEmpty(expr) && (expr.contains("<") || expr.contains(">"));
    }

    /**
     * To figure out if the current expression is executable or not, the expression
     * could be executed only when it ends with digit or bracket.
     *
     * @param recentExpr current expression
     * @return true if the expression ends with digit or bracket. e.g. '1+2'
     */
    public static boolean endsWithOperand(StringBuilder recentExpr) {
        // An empty builder is never executable.
        if (recentExpr.length() > 0) {
            char ch = recentExpr.charAt(recentExpr.length() - 1);
            return Character.isDigit(ch) || ')' == ch;
        }
        return false;
    }

    /**
     * Format a number with thousands grouping, like "1,234".
     */
    public static String formatThousands(Long number) {
        // The grouping separator comes from the default locale, so 1234567 shows as "1,234,567"
        // under US settings.
        return new DecimalFormat("#,###").format(number);
    }

    public static int countChar(String str, char ch) {
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == ch) {
                count++;
            }
        }
        return count;
    }

    /**
     * try to fix up any inbalanced brackets
     *
     * @param expression input expression to be transform
     * @return transformed expression
     */
    public static String balanceBrackets(String expression) {
        // Each bracket kind is counted on its own and positions are ignored, so ")(" is returned
        // unchanged.
        char[] chars = expression.toCharArray();

        int openBracketCount = 0;
        int closeBracketCount = 0;

        int openSquareBracketCount = 0;
        int closeSquareBracketCount = 0;

        int openSetCount = 0;
        int closeSetCount = 0;

        for (char ch : chars) {
            switch (ch) {
                case '(':
                    openBracketCount++;
                    break;
                case ')':
                    closeBracketCount++;
                    break;

                case '[':
                    openSquareBracketCount++;
                    break;
                case ']':
                    closeSquareBracketCount++;
                    break;

                case '{':
                    openSetCount++;
                    break;
                case '}':
                    closeSetCount++;
                    break;
            }
        }

        StringBuilder sb = new StringBuilder(expression);

        // Missing closers are appended and missing openers prepended: "(1+2" becomes "(1+2)" and
        // "1+2)" becomes "(1+2)".
        if (openBracketCount > closeBracketCount) {
            for (int i = 0; i < openBracketCount - closeBracketCount; i++) {
                sb.append(")");
            }
        } else if (closeBracketCount > openBracketCount) {
            for (int i = 0; i < closeBracketCount - openBracketCount; i++) {
                sb.insert(0, "(");
            }
        }

        // With equal counts this else loop runs zero times; the same holds for the set branch.
        if (openSquareBracketCount > closeSquareBracketCount) {
            for (int i = 0; i < openSquareBracketCount - closeSquareBracketCount; i++) {
                sb.append("]");
            }
        } else {
            for (int i = 0; i < closeSquareBracketCount - openSquareBracketCount; i++) {
                sb.insert(0, "[");
            }
        }

        if (openSetCount > closeSetCount) {
            for (int i = 0; i < openSetCount - closeSetCount; i++) {
                sb.append("}");
            }
        } else {
            for (int i = 0; i < closeSetCount - openSetCount; i++) {
                sb.insert(0, "{");
            }
        }

        return sb.toString();
    }

    /**
     * trim leading zeros from an expression
     *
     * @param recentExpr a mutable expression
     */
    public static void trimLeadingZeros(StringBuilder recentExpr) {
        // 跳过小数，比如0.00000 这种不需要去掉前导0
        while (recentExpr.indexOf(".") != 1 && recentExpr.length() > 1 && recentExpr.indexOf("0") == 0)
            recentExpr.deleteCharAt(0);
    }

    /**
     * choose the text to append for a decimal point
     *
     * @param text input expression
     * @return "0." if not ends with digit else "."
     */
    public static String getDecimalPrefix(StringBuilder text) {
        // Returns "0." for empty text or a non-digit ending, as in "1+" becoming "1+0.", and "."
        // after a digit.
        if (text.length() == 0) {
            return "0.";
        }
        return Character.isDigit(text.charAt(text.length() - 1)) ? "." : "0.";
    }

    /**
     * Only the four binary operators; brackets are handled by isBracket.
     */
    public static boolean isOperator(char op) {
        return op == '+' || op == '-' || op == '*' || op == '/';
    }

    public static boolean isBracket(char br) {
        return br == '(' || br == ')' || br == '{' || br == '}' || br == '[' || br == ']';
    }
}
