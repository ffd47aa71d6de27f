/*
 * Name and icon transform passed to VirtualCore.removeShortcut. The icon passes through unchanged,
 * and the name gets a plus sign appended, so "Chat" becomes "Chat+".
 */
package com.talrobex.privacy.work.presenter;

import android.graphics.Bitmap;

import com.elrozo.virtual.client.core.VirtualCore;

class IconNameProcessor implements VirtualCore.OnEmitShortcutListener {

    final DeleteAppListener deleteListener;

    IconNameProcessor(DeleteAppListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public String getName(String cloneName) {
        return cloneName + "+";
    }

    @Override
    public Bitmap getIcon(Bitmap bitmap) {
        return bitmap;
    }
}
