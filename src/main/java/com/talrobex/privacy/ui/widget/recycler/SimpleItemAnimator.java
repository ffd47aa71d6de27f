package com.talrobex.privacy.ui.widget.recycler;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * The lists' item animator: the default add, move and remove animations, and no cross-fade when
 * a row only changes, so a refreshed row does not flicker.
 */
public class SimpleItemAnimator extends DefaultItemAnimator {
    public SimpleItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
