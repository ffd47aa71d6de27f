/*
 * Holds the expression typed on the calculator keypad and filters each key before it reaches the
 * text. insert() first checks the length cap. With syntax checking on, it refuses a second decimal
 * point in one number, a leading operator other than minus, and a minus after a minus, and it
 * collapses a run of operators into the new one before rebuilding the whole text. With checking
 * off, it splices the text in at the cursor. The setText override parks the cursor at the end, so
 * methods that rebuild the text set the selection again afterwards.
 */
package com.talrobex.privacy.ui.widget.calculator;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.talrobex.framework.utils.log.LogUtil;
import com.talrobex.privacy.R;
import com.talrobex.privacy.util.ToastHelper;
import com.talrobex.privacy.util.calc.CalcConstants;
import com.talrobex.privacy.util.calc.ExpressionChecks;
import com.talrobex.privacy.util.calc.ScreenInputUtils;

/**
 * 计算器输入框
 */

public class CalculatorEditText extends ResizingEditText {

    public static final int TYPE_X = 1;
    public static final int TYPE_Y = 2;
    public static final int TYPE_Z = 3;
    public static final char CURSOR = '\u273F';
    private static final String TYPE_X_EXAMPLE = "3x + 1 = 10";
    private static final String TYPE_Y_EXAMPLE = "5y + 2 = 22";
    private static final String TYPE_Z_EXAMPLE = "2z + 2 = 12";
    public static final String TAG = "CalculatorEditText";
    private boolean mIsInserting = false;
    private boolean mCheckSyntax = true;
    private Context mContext;
    /**
     * Default cap of 70 characters. setMaxLength changes it, and isMaxLengthLimit checks it before
     * inserts and before adding a minus sign.
     */
    private int maxLength = 70;

    public CalculatorEditText(Context context) {
        super(context);
        setUp(context, null);
    }

    public CalculatorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp(context, attrs);
    }

    private void setUp(Context context, @Nullable AttributeSet attrs) {
        mContext = context;

        ScreenInputUtils.disableTextSelection(this);
    }

    public String backspace() {
        final String text = getText().toString();
        int start = getSelectionStart();
        String deletedChar = "";
        if (text.length() > 0) {
            // The returned character is the last one in the whole text, which is not always the
            // one removed before the cursor. An empty text returns an empty string.
            deletedChar = String.valueOf(text.charAt(text.length() -1));
        }

        String beforeCursor = text.substring(0, start);
        String afterCursor = text.substring(start);
        if (start != 0) {
            beforeCursor = beforeCursor.substring(0, beforeCursor.length() - 1);
            setText(beforeCursor + afterCursor);
            // If the rebuilt text is two characters shorter than before, the cursor moves back
            // two; otherwise it moves back one. With "12+3" and the cursor after "+", the result
            // is "123" and the cursor lands at index 2.
            if (getText().length() == text.length() - 2) {
                start -= 2;
            }
            else {
                --start;
            }
            setSelection(start);
        }
        return deletedChar;
    }

    public void clear() {
        setText("");
    }

    @Override
    public String getCleanText() {
        return getText().toString();
    }

    public int getMaxLength() {
        return maxLength;
    }

    @Override
    public void insert(String text) {
        // The cap is checked against the whole current length plus the insert, even when a
        // selection or a trimmed operator would free room.
        if (isMaxLengthLimit(text)) {
            ToastHelper.showToastAsync(getContext().getString(R.string.txt_enter_limit_hint, maxLength));
            return;
        }

        if (mCheckSyntax) {
            final String currentText = getText().toString();
            int selectionStart = getSelectionStart();
            int selectionEnd = getSelectionEnd();
            String textBeforeSelection = currentText.substring(0, selectionStart);
            String textAfterSelection = currentText.substring(selectionEnd);
            String insertedText = text;
            String beforecursor = textBeforeSelection;
            String aftercursor = textAfterSelection;
            if (text.length() == 1) {
                // If it is a decimal point, check whether this token already has one
                char inputChar = insertedText.charAt(0);

                if (inputChar == CalcConstants.DECIMAL_CHAR) {
                    // Scans left and then right from the cursor over the run of hex characters
                    // touching it. A decimal point found there drops the new one, so one number
                    // never gets two.
                    for (int i = beforecursor.length() - 1; i >= 0 &&
                            ExpressionChecks.isHexChar(getText().charAt(i)); i--) {
                        if (getText().charAt(i) == CalcConstants.DECIMAL_CHAR) {
                            return;
                        }
                    }
                    for (int i = selectionStart; i < getText().length() &&
                            ExpressionChecks.isHexChar(getText().charAt(i)); i++) {
                        if (getText().charAt(i) == CalcConstants.DECIMAL_CHAR) {
                            return;
                        }
                    }
                }

                // An operator other than minus can't start the expression.
                char lastChar = '\0';
                if (selectionStart > 0) {
                    lastChar = getText().charAt(selectionStart - 1);
                }
                // At position 0 only minus may start the expression, and other operators are
                // ignored.
                if (selectionStart == 0 && ExpressionChecks.isOperator(inputChar) && inputChar != '-') {
                    return;
                }

                // Replace two adjacent operators with a single one.
                if (ExpressionChecks.isOperator(inputChar) && inputChar != '-') {
                    // Walks back over each operator just before the cursor and cuts it from
                    // beforecursor. When isOperator accepts '+', "5+" followed by another operator
                    // becomes "5" plus the new one. If the walk would reach the first character,
                    // the insert is refused instead of leaving a leading operator.
                    while (ExpressionChecks.isOperator(lastChar)) {
                        // Check if it is trying to add a token before an operator at the start
                        if (selectionStart == 1) {
                            return;
                        }
                        selectionStart--;
                        if (selectionStart > 0) {
                            lastChar = getText().charAt(selectionStart - 1);
                        }
                        else {
                            lastChar = '\0';
                        }
                        beforecursor = beforecursor.substring(0, selectionStart);
                    }
                }

                // An angle sign can't follow an operator
                if (inputChar == '\u00B0' && ExpressionChecks.isOperator(lastChar)) {
                    return;
                }

                // A minus after a minus is refused. A minus after a plus replaces the plus, and
                // any operators before it, by the same backward walk.
                if (inputChar == '-') {
                    if (lastChar == '-') {
                        return;
                    }
                    else if (lastChar == '+') {
                        while (ExpressionChecks.isOperator(lastChar)) {
                            // Check if it is trying to add a token before an operator at the start
                            if (selectionStart == 1) {
                                return;
                            }
                            selectionStart--;
                            if (selectionStart > 0) {
                                lastChar = getText().charAt(selectionStart - 1);
                            }
                            else {
                                lastChar = '\0';
                            }
                            beforecursor = beforecursor.substring(0, selectionStart);
                        }
                    }
                }
            }
            // mIsInserting is true only while the rebuilt text is set. The cursor then goes right
            // after the inserted text, counted from the start left by any trimming.
            mIsInserting = true;
            setText(beforecursor + insertedText + aftercursor);
            setSelection(selectionStart + insertedText.length());
            mIsInserting = false;
        }
        else {
            int start = Math.max(0, getSelectionStart());
            // The text is spliced in at the cursor without any checks, and any selected text stays
            // in place.
            getText().insert(start, text);
        }
    }

    public boolean isMaxLengthLimit(String parseStr) {
        // The test is strictly greater, so reaching exactly the cap is allowed. With a cap of 70,
        // 68 characters plus two is accepted and 69 plus two is refused.
        return getText().length() + parseStr.length() > maxLength;
    }

    public void negation() {
        String text = getText().toString();
        // Toggles a leading minus on the whole expression. Only adding the minus is subject to the
        // cap, and the cursor always ends at the end.
        if (text.startsWith("-")) {
            text = text.substring(1, text.length());
        }
        else {
            if (isMaxLengthLimit("-")) return;
            text = "-" + text;
        }
        setText(text);
        setSelection(text.length());
    }

    public void next() {
        // Moves the cursor one place right and wraps from the end back to 0.
        if (getSelectionStart() == getText().length()) {
            setSelection(0);
        }
        else {
            setSelection(getSelectionStart() + 1);
        }
    }

    protected void onFormat(Editable text) {
        int selectionStart = getSelectionStart();
        // setText moves the cursor to the end, so the earlier start is restored afterwards.
        setText(text);
        setSelection(selectionStart);
    }

    public void setCheckSyntax(boolean value) {
        mCheckSyntax = value;
    }

    /**
     * @param type 题目类型，1为单元X，2为单元Y，3为单元Z
     */
    public void setExampleType(int type) {
        String example;
        // Any unknown type falls back to the X example.
        switch (type) {
            case TYPE_X:
                example = TYPE_X_EXAMPLE;
                break;
            case TYPE_Y:
                example = TYPE_Y_EXAMPLE;
                break;
            case TYPE_Z:
                example = TYPE_Z_EXAMPLE;
                break;
            default:
                example = TYPE_X_EXAMPLE;
                break;
        }
        setHint(String.format(mContext.getString(R.string.hint_equation_example), example));
    }

    public void setMaxLength(int maxLength) {
        LogUtil.log("jdoe", new Object[]{"########setMaxLength=" + maxLength});
        this.maxLength = maxLength;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null is ignored rather than clearing the field.
        if (text == null) {
            return;
        }

        super.setText(text, type);

        if (getText() != null) {
            setSelection(getText().length());
        }
    }

}
