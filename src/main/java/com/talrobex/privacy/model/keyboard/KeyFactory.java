/*
 * Builds the keypad model as a 5-by-4 grid of KeyItem objects, from Clear, parentheses and divide
 * in the top row down to dot, 0, backspace and equals in the bottom row. Each key goes through one
 * of the private helpers, which fill a KeyItem.Builder with a background drawable, a label
 * resource, display text, a type and text colors. The color helpers resolve selector resources
 * against the application context. Digit keys find their label string by name at run time rather
 * than through a compiled resource id.
 */
package com.talrobex.privacy.model.keyboard;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.talrobex.privacy.R;
import com.talrobex.privacy.application.PrivacySpaceApplication;

public class KeyFactory {

    /**
     * The selector is resolved from the application context on every call. KeyItem.Builder.build
     * also falls back to it when no colors were given.
     */
    @NonNull
    static ColorStateList whiteTextColors() {
        return ContextCompat.getColorStateList(PrivacySpaceApplication.context(), R.color.selector_key_white_text_color);
    }

    @NonNull
    static ColorStateList solidColors(@ColorInt final int color) {
        // A single empty state set matches every view state, so this one color shows whether the
        // key is pressed, disabled or idle.
        return new ColorStateList(
                new int[][]{new int[]{}},
                new int[]{color});
    }

    static ColorStateList blueTextColors(@ColorInt final int color) {
        return ContextCompat.getColorStateList(PrivacySpaceApplication.context(), R.color.selector_key_blue_text_color);
    }

    private static KeyItem createKey(@DrawableRes final int keyBackground,
                                     @NonNull final ColorStateList colors,
                                     @StringRes final int labelRes,
                                     String text, boolean enabled) {
        return new KeyItem.Builder()
                .withBackgroundRes(keyBackground)
                .withLabelRes(labelRes)
                .withEnabled(enabled)
                .withColors(colors)
                .withType(KeyItem.TYPE_DEFAULT)
                .withText(text)
                .build();
    }


    /**
     * Special keys get TYPE_SPECIAL but no colors and no enabled flag. KeyItem.Builder therefore
     * supplies the white selector, and the key starts disabled because the builder's boolean
     * defaults to false. Here labelRes carries a drawable id (the backspace icon), not a string
     * id.
     */
    private static KeyItem createSpecialKey(@DrawableRes final int keyBackground,
                                            final int labelRes, String text) {
        return  new KeyItem.Builder()
                .withBackgroundRes(keyBackground)
                .withLabelRes(labelRes)
                .withType(KeyItem.TYPE_SPECIAL)
                .withText(text)
                .build();
    }


    private static KeyItem createDigitKey(final int digit) {
        // Only 0 to 9 have a "digitN" string, and any other value throws before a lookup is made.
        // For example, 7 looks up the string named "digit7" in the app's package. If that name
        // does not exist, getIdentifier returns 0 and KeyItem.Builder.build throws because
        // labelRes is 0.
        if (digit >= 0 && digit <= 9) {
            Resources res = PrivacySpaceApplication.instance().getResources();
            int digitRes = res.getIdentifier("digit" + digit, "string", PrivacySpaceApplication.instance().getPackageName());
            // Digit keys are built with enabled false, whatever createKeypad was given.
            return createKey(R.drawable.bg_key_item_white, whiteTextColors(), digitRes, String.valueOf(digit), false);
        }
        throw new IllegalArgumentException("digit must be 0-9");
    }

    /**
     * The first index is the row and the second the column, so keys[r][c] is row r from the top
     * and column c from the left; every cell is filled. The enabled argument reaches only Clear,
     * the parentheses, the four operators and dot. Digits, backspace and equals are built
     * disabled.
     */
    public static KeyItem[][] createKeypad(boolean enabled) {
        KeyItem[][] keys = new KeyItem[5][4];
        // color_0065ff is resolved here before being passed to blueTextColors.
        keys[0][0] = createKey(R.drawable.bg_key_item_white, blueTextColors(ContextCompat.getColor(PrivacySpaceApplication.context(), R.color.color_0065ff)), R.string.clear, "Clear", enabled);
        keys[0][1] = createKey(R.drawable.bg_key_item_white, whiteTextColors(), R.string.leftParen, "(", enabled);
        keys[0][2] = createKey(R.drawable.bg_key_item_white, whiteTextColors(), R.string.rightParen, ")", enabled);
        keys[0][3] = createKey(R.drawable.bg_key_item_white, whiteTextColors(), R.string.div, "÷", enabled);

        keys[1][0] = createDigitKey(7);
        keys[1][1] = createDigitKey(8);
        keys[1][2] = createDigitKey(9);
        keys[1][3] = createKey(R.drawable.bg_key_item_white, whiteTextColors(), R.string.mul, "×", enabled);

        keys[2][0] = createDigitKey(4);
        keys[2][1] = createDigitKey(5);
        keys[2][2] = createDigitKey(6);
        keys[2][3] = createKey(R.drawable.bg_key_item_white, whiteTextColors(), R.string.minus, "-", enabled);

        keys[3][0] = createDigitKey(1);
        keys[3][1] = createDigitKey(2);
        keys[3][2] = createDigitKey(3);
        keys[3][3] = createKey(R.drawable.bg_key_item_white, whiteTextColors(), R.string.plus, "+", enabled);

        keys[4][0] = createKey(R.drawable.bg_key_item_white, whiteTextColors(), R.string.dot, ".", enabled);
        keys[4][1] = createDigitKey(0);
        keys[4][2] = createSpecialKey(R.drawable.bg_key_item_white,R.drawable.ic_backspace, "BACK");
        // Equals uses the blue background with solid white text in every state, and is created
        // disabled.
        keys[4][3] = createKey(R.drawable.bg_key_item_blue, solidColors(Color.WHITE), R.string.equal, "=", false);
        return keys;

    }

}
