/*
 * Evaluates arithmetic expressions through one lazily created engine. evaluate sends the input
 * through CalculatorUtils.parse with the shared InputConverter, splits it into tokens, reorders
 * them from infix to postfix in toPostfix, then reduces them on a BigDecimal stack in
 * evaluatePostfix and formats the value with the shared DecimalFormat. formatResult,
 * toDisplayText, trimResult and formatNumber turn a result string into display text: they drop a
 * trailing ".0", group integer digits with commas, prefix "=", and show an exponent as "×10" with
 * a half-scale span. Malformed input raises CalculatorException.
 */
package com.talrobex.privacy.work.calc;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.talrobex.privacy.ui.widget.ScaleSpan;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.Stack;

/**
 * 计算器核心引擎，主要负责输入表达式分析与计算并返回结果
 */
public class CalculatorEngine {
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly constructed engine.
     */
    private static volatile CalculatorEngine instance = null;

    private final InputConverter parser;

    private static final String ANS_KEYWORD = "ans";

    private DecimalFormat formatter;

    private boolean autoScale;

    /**
     * Maximum number of fraction digits the formatter prints.
     */
    private final int precision = 12;

    private CalculatorEngine() {
        // 初始化解析器
        parser = new InputConverter();
        autoScale = true;
        // Builds the pattern "0.0###########": at least one and at most 12 fraction digits, so 5
        // prints as "5.0" and 1/3 as "0.33333333".
        StringBuilder builder = new StringBuilder("0.0");
        for (int k = 1; k < precision; k++) builder.append("#");
        // US symbols keep '.' as the decimal separator, which formatResult and trimResult split
        // on.
        formatter = new DecimalFormat(builder.toString(), new DecimalFormatSymbols(Locale.US));
    }

    /**
     * The first null check skips locking once the engine exists. The second, under the lock, stops
     * two racing threads from each creating one.
     */
    public static CalculatorEngine getInstance() {
        if (instance == null) {
            synchronized (CalculatorEngine.class) {
                if (instance == null)
                    instance = new CalculatorEngine();
            }
        }
        return instance;
    }

    /**
     * Expects integer digits only; a string with '.' comes back unchanged. Example: "-1234567"
     * gives groups "567", "234", "1", joined as "1,234,567", then "-1,234,567".
     */
    private String groupThousands(String number) {
        if (number.indexOf(".") != -1) {
            return number;
        }
        // 负号不参与分组
        String sign = "";
        if (number.startsWith("-")) {
            sign = "-";
            number = number.substring(1);
        }
        // 按照千分位进行分组
        int end = number.length();
        ArrayList<String> fragments = new ArrayList<>();
        // Cutting from the right leaves the leftmost group with one to three digits; an empty
        // string yields a single empty group and returns "".
        while (end > 3) {
            int start = end - 3;
            fragments.add(number.substring(start, end));
            end = start;
        }
        fragments.add(number.substring(0, end));

        // 组装
        StringBuilder sb = new StringBuilder();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            sb.append(fragments.get(i));
            sb.append(",");
        }
        // Removes the comma appended after the last group.
        sb.deleteCharAt(sb.length() - 1);

        return sign + sb.toString();
    }

    /**
     * 表达式求值函数
     *
     * @param expr 输入的表达式
     * @return 计算的结果
     */
    public String evaluate(String expr) throws CalculatorException {
        // 解析输入的表达式
        String parsedExpr = CalculatorUtils.parse(expr, parser);
        // 将输入字符串切分为可识别的字符数组
        String[] tokens = CalculatorUtils.tokenize(parsedExpr);

        // 将中缀表达式转换为后缀表达式
        String[] postfixArr = toPostfix(tokens);

        // 根据后缀表达式计算
        return evaluatePostfix(postfixArr);
    }

    /**
     * 将计算结果转换为显示文本，并去掉开头的等号
     *
     * @param result 运算结果
     * @return 格式化后的表达式
     */
    CharSequence toDisplayText(String result) {
        CharSequence text = formatResult(result);
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // Strips the "=" that formatResult puts in front.
        if (text.charAt(0) == '=') {
            text = text.subSequence(1, text.length());
        }
        return text;
    }

    /**
     * 将数字转换为结果显示形式
     *
     * @param number 原始的数字
     * @return 格式化之后的结果
     */
    public CharSequence formatResult(String number) {
        // 将所有字母变为小写，所以以下e都是科学记数法形式的e，不要与自然对数e混淆了
        number = number.toLowerCase().replaceAll("\\*", "");
        // 处理科学计算法形式
        String scaleOfTen = null;
        // Input is already lowercased with '*' removed, so "1.5E20" splits into mantissa "1.5" and
        // exponent "20".
        if (number.contains("e")) {
            String[] parts = number.split("e");
            number = parts[0];
            scaleOfTen = parts[1];
        }
        // 去除末尾的0
        if (number.contains(".")) {
            String[] parts = number.split("\\.");
            // Only a fraction of exactly "0" is dropped: "12.0" becomes "12", but "12.50" is kept.
            if (parts.length > 1 && "0".equals(parts[1])) {
                number = parts[0];
            }
        }
        // 千分组分隔
        number = formatNumber(number);

        if (TextUtils.isEmpty(scaleOfTen)) {
            number = "=" + number;
        } else {
            // For "1.5e20" this builds "=1.5×1020"; the span covers the last two characters, the
            // exponent, at scale 0.5.
            SpannableString spannableNumber = new SpannableString("=" + number + "×10" + scaleOfTen);
            spannableNumber.setSpan(new ScaleSpan(0.5f),
                    spannableNumber.length() - scaleOfTen.length(), spannableNumber.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return spannableNumber;
        }
        return number;
    }

    /**
     * 去除结果开头的等号与末尾的 .0
     *
     * @param result 表达式结果
     * @return 修剪后的结果
     */
    String trimResult(String result) {
        // Applies the same ".0" rule as formatResult, with no grouping or exponent handling:
        // "=42.0" becomes "42".
        if (TextUtils.isEmpty(result)) {
            return "";
        }
        if (result.startsWith("=")) {
            result = result.substring(1);
        }

        if (result.contains(".")) {
            String[] parts = result.split("\\.");
            if (parts.length > 1 && "0".equals(parts[1])) {
                result = parts[0];
            }
        }
        return result;
    }

    /**
     * 根据后缀表达式获取计算结果
     *
     * @param tokens 后缀表达式可识别字符数组
     * @return String 计算结果求值
     */
    private String evaluatePostfix(String[] tokens) throws CalculatorException {
        // Each operator pops the right operand first, so "8 2 -" yields 8 - 2 = 6. A stack with
        // fewer than two values raises CalculatorException. Any other token must parse as a
        // BigDecimal, or its constructor throws NumberFormatException.
        Stack<BigDecimal> nums = new Stack<>();
        BigDecimal num1;
        BigDecimal num2;
        for (String token : tokens) {
            switch (token) {
                case "+":
                    if (2 > nums.size()) {
                        throw new CalculatorException("解析异常");
                    }
                    num2 = nums.pop();
                    num1 = nums.pop();
                    nums.push(num1.add(num2));
                    break;
                case "-":
                    if (2 > nums.size()) {
                        throw new CalculatorException("解析异常");
                    }
                    num2 = nums.pop();
                    num1 = nums.pop();
                    nums.push(num1.subtract(num2));
                    break;
                case "*":
                    if (2 > nums.size()) {
                        throw new CalculatorException("解析异常");
                    }
                    num2 = nums.pop();
                    num1 = nums.pop();
                    nums.push(num1.multiply(num2));
                    break;
                case "/":
                    if (2 > nums.size()) {
                        throw new CalculatorException("解析异常");
                    }
                    num2 = nums.pop();
                    num1 = nums.pop();
                    // Quotients keep 8 fraction digits, rounded half up: 2/3 gives 0.66666667. A
                    // zero divisor makes BigDecimal throw ArithmeticException.
                    nums.push(num1.divide(num2, 8, BigDecimal.ROUND_HALF_UP));
                    break;
                default:
                    nums.push(new BigDecimal(token));
                    break;
            }
        }
        // Exactly one value must remain. "1 2" with no operator leaves two, and an empty token
        // array leaves none; both raise the exception.
        if (1 != nums.size()) {
            throw new CalculatorException("解析异常");
        }
        // The formatter never uses exponent notation and trims trailing zeros to one fraction digit.
        return formatter.format(nums.pop());
    }

    /**
     * Splits at the first '.' only when it is not the first character, and groups just the integer
     * part: "1234567.89" becomes "1,234,567.89". A leading '.' is passed whole and returned
     * unchanged.
     */
    String formatNumber(String number) {
        if (number == null) {
            return null;
        }
        int index = number.indexOf(".");
        if (index > 0) {
            String integerPart = number.substring(0, index);
            String decimalPart = number.substring(index);
            return groupThousands(integerPart) + decimalPart;
        }
        return groupThousands(number);
    }

    /**
     * 将中缀表达式转换为后缀表达式
     *
     * @param infixArr 输入的字符分割字符数组
     * @return 转换后的后缀表达式
     */
    public String[] toPostfix(@NonNull String[] infixArr) throws CalculatorException {
        // 逆波兰表达式
        Queue<String> queue = new LinkedList<>();

        // 操作符存放
        Stack<String> stack = new Stack<>();

        // 遍历表达式字符数组
        for (String item : infixArr) {
            // Only these six tokens are treated as operators or brackets; numbers and the other
            // bracket kinds go straight to the output.
            if ("+".equals(item) || "-".equals(item) || "*".equals(item) || "/".equals(item) || "(".equals(item)
                    || ")".equals(item)) {
                switch (item) {
                    case "+":
                    case "-":
                        // Before pushing, + and - move every stacked operator down to the nearest
                        // '(' into the output. This gives them the lowest precedence and makes
                        // them left-associative: "1-2+3" yields 1 2 - 3 +.
                        while (stack.size() > 0 && !"(".equals(stack.peek())) {
                            queue.offer(stack.pop());
                        }
                        stack.push(item);
                        break;
                    case "*":
                    case "/":
                        // * and / move out only stacked * or /, so "1+2*3" yields 1 2 3 * +.
                        while (stack.size() > 0 && ("*".equals(stack.peek()) || "/".equals(stack.peek()))) {
                            queue.offer(stack.pop());
                        }
                        stack.push(item);
                        break;
                    case "(":
                        stack.push(item);
                        break;
                    default:
                        // 弹出操作符直到遇到匹配的左括号
                        boolean matched = false;
                        // A ')' moves operators to the output until its '(' is found; the '(' is
                        // then discarded. If the stack empties without a match, the expression is
                        // rejected.
                        while (stack.size() > 0) {
                            if ("(".equals(stack.peek())) {
                                stack.pop();
                                matched = true;
                                break;
                            }
                            queue.offer(stack.pop());
                        }
                        if (!matched) {
                            throw new CalculatorException("表达式异常");
                        }
                        break;
                }
            } else {
                queue.offer(item);
            }
        }

        // Moves the remaining operators into the output, top of the stack first.
        while (stack.size() > 0) {
            queue.offer(stack.pop());
        }
        return queue.toArray(new String[0]);
    }
}
