/*
 * Reads the default text colors of the platform notification layout by building a throwaway
 * notification with marker strings and inflating its content view into a detached FrameLayout. It
 * then walks the view tree in pre-order with traverseViews and records the current text color of
 * any TextView whose text equals the marker. Nothing is shown to the user, and no state is kept
 * between calls; each call inflates a fresh layout.
 */
package com.talrobex.privacy.notification.core;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.talrobex.framework.utils.function.ViewVisitor;
import com.talrobex.privacy.lib.device.DeviceUtil;

public class NotificationColorHelper {
    private static final String[] KNOWN_MODELS =
            new String[]{"pro 7-h", "oppo r9tm", "mi 6", "os105", "16th"};

    /**
     * True only when DeviceUtil reports an Oppo device and Build.MODEL contains "R9"; the check is
     * case-sensitive, so a model string with "r9" does not match.
     */
    public static boolean isR9Device() {
        return DeviceUtil.isOppo() && !TextUtils.isEmpty(Build.MODEL) && Build.MODEL.contains("R9");
    }

    /**
     * Returns 0 when the built notification has no contentView or when no TextView shows the
     * marker text. If several TextViews match, the last one visited in pre-order wins, because
     * each match overwrites color[0].
     */
    public static int getContentTextColor(Context context) {
        // A one-element array, so the anonymous visitor can write the result back; a plain local
        // could not be assigned from inside it.
        final int[] color = {0};

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentText("content");
        RemoteViews contentView = builder.build().contentView;
        if (contentView == null) {
            return color[0];
        }
        FrameLayout frameLayout = new FrameLayout(context);
        // The inflated root is cast to ViewGroup on the next line, so this code assumes the layout
        // root is a container.
        final View viewToBeApplied = contentView.apply(context, frameLayout);
        traverseViews((ViewGroup) viewToBeApplied, new ViewVisitor<View, Void>() {
            @Override
            public Void apply(View view) {
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    // The text is compared by content, so a TextView holding an equal CharSequence
                    // of another type still matches "content".
                    if (TextUtils.equals("content", textView.getText())) {
                        int subject = textView.getCurrentTextColor();
                        color[0] = subject;
                    }
                }
                return null;
            }
        });
        return color[0];
    }

    /**
     * Same walk as getContentTextColor, but the marker is set as the title. It returns 0 directly
     * when contentView is null.
     */
    public static int getTitleTextColor(Context context) {
        final int[] color = {0};

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle("title");
        RemoteViews contentView = builder.build().contentView;
        if (contentView == null) {
            return 0;
        }
        FrameLayout frameLayout = new FrameLayout(context);
        final View viewToBeApplied = contentView.apply(context, frameLayout);
        traverseViews((ViewGroup) viewToBeApplied, new ViewVisitor<View, Void>() {
            @Override
            public Void apply(View view) {
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    if (TextUtils.equals("title", textView.getText())) {
                        int subject = textView.getCurrentTextColor();
                        color[0] = subject;
                    }
                }
                return null;
            }
        });
        return color[0];
    }

    /**
     * Returns {contentColor, titleColor}, with 0 in either slot if its marker is not found. Unlike
     * the single getters, it returns null when contentView is null, so callers must check for null
     * before indexing.
     */
    public static int[] getTextColors(Context context) {
        final int[] colors = {0, 0};
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentText("contentStr");
        builder.setContentTitle("titleStr");
        RemoteViews contentView = builder.build().contentView;
        if (contentView == null) {
            return null;
        }
        FrameLayout frameLayout = new FrameLayout(context);
        // Both markers are set on one notification, so a single inflated tree serves both passes
        // below.
        ViewGroup contentVG = (ViewGroup) contentView.apply(context, frameLayout);
        traverseViews(contentVG, new ViewVisitor<View, Void>() {
            @Override
            public Void apply(View view) {
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    if (TextUtils.equals("contentStr", textView.getText())) {
                        int subject = textView.getCurrentTextColor();
                        colors[0] = subject;
                    }
                }
                return null;
            }
        });
        // A second full pass over the same tree fills slot 1 from the TextView that shows the
        // title marker.
        traverseViews(contentVG, new ViewVisitor<View, Void>() {
            @Override
            public Void apply(View view) {
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    if (TextUtils.equals("titleStr", textView.getText())) {
                        int title = textView.getCurrentTextColor();
                        colors[1] = title;
                    }
                }
                return null;
            }
        });
        return colors;
    }

    /**
     * Depth-first, pre-order walk: the visitor sees a parent before its children, and children in
     * index order. A null root or visitor ends the walk without calling anything.
     */
    private static void traverseViews(View root, ViewVisitor<View, Void> visitor) {
        if (root == null || visitor == null) {
            return;
        }
        visitor.apply(root);
        if (root instanceof ViewGroup) {
            ViewGroup rootVG = (ViewGroup) root;
            for (int i = 0; i < rootVG.getChildCount(); i++) {
                View child = rootVG.getChildAt(i);
                traverseViews(child, visitor);
            }
        }
    }
}
