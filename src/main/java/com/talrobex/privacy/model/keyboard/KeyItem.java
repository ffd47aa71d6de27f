/*
 * Holds the display model of one keypad key: its label resource, text, type, text colors,
 * background drawable and enabled flag. Instances come only from the nested Builder, which checks
 * that a label is set and fills defaults before calling the private constructor. After
 * construction, colors, background and the enabled flag can still change through setters, while
 * text stays fixed.
 */
package com.talrobex.privacy.model.keyboard;

import android.content.res.ColorStateList;

import androidx.annotation.DrawableRes;

public class KeyItem {
    private final String text;
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_SPECIAL = 1;
    /**
     * Zero means no label. Builder.build rejects it, so a built item always holds a non-zero value
     * here.
     */
    private int labelRes = 0;
    private int type = 0;
    private ColorStateList colors;
    /**
     * Holds -1 when no background was given, because Builder.build maps 0 to -1.
     */
    private int backgroundRes;
    private boolean enabled;

    protected void setColors(ColorStateList colors) {
        this.colors = colors;
    }

    public String getText() {
        return text;
    }

    public ColorStateList getColors() {
        return colors;
    }

    public int getLabelRes() {
        return labelRes;
    }

    public int getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    private KeyItem(int labelRes, int type, String text, ColorStateList colors, @DrawableRes int backgroundRes, boolean enabled) {
        this.labelRes = labelRes;
        this.type = type;
        this.text = text;
        this.colors = colors;
        this.backgroundRes = backgroundRes;
        this.enabled = enabled;
    }

    protected void setBackgroundRes(@DrawableRes int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    /**
     * Public, unlike the other setters, so code outside the package can toggle a key after it is
     * built.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Has the same value as TYPE_DEFAULT, so getType cannot tell the two apart.
     */
    public static final int TYPE_NONE = 0;

    /**
     * Unset fields keep Java defaults: 0 for ints, null for colors and text, and false for
     * enabled. A key is therefore disabled unless withEnabled(true) is called.
     */
    public static class Builder {

        private int labelRes;
        private int type;
        private ColorStateList colors;
        private String text;
        private int backgroundRes;
        private boolean enabled;

        public Builder withColors(ColorStateList colors) {
            this.colors = colors;
            return this;
        }

        public Builder withLabelRes(int labelRes) {
            this.labelRes = labelRes;
            return this;
        }

        public Builder withType(int type) {
            this.type = type;
            return this;
        }

        public Builder withBackgroundRes(int backgroundRes) {
            this.backgroundRes = backgroundRes;
            return this;
        }

        public Builder withText(String text) {
            this.text = text;
            return this;
        }

        public Builder withEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        /**
         * Defaults are written into the builder's own fields, so the next build from the same
         * builder keeps the white selector. Example: with labelRes set and colors and background
         * unset, the result has white text colors and backgroundRes -1.
         */
        public KeyItem build() {
            if (labelRes == 0) {
                throw new IllegalArgumentException("resId must  set");
            }
            if (colors == null) {
                colors = KeyFactory.whiteTextColors();
            }
            if (backgroundRes == 0) {
                backgroundRes = -1;
            }
            return new KeyItem(labelRes, type, text, colors, backgroundRes, enabled);
        }

    }

}
