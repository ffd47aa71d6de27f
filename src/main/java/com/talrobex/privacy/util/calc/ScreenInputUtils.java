/*
 * Makes an EditText take input without a soft keyboard, text selection or a context menu, and
 * reads screen size and navigation-bar details. Several steps use reflection on framework members:
 * TextView's mEditor, the Editor flags, SystemProperties, and soft-input methods looked up by
 * name. Failures are caught, so such a step may quietly have no effect. The methods share no state
 * and need no call order.
 */
package com.talrobex.privacy.util.calc;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.talrobex.privacy.lib.device.DeviceUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Utilities for hiding soft keyboards and adapting UI metrics.
 */
public class ScreenInputUtils {

    /**
     * Prevents text selection and context menus on the supplied edit text.
     */
    public static void disableTextSelection(EditText editText) {
        try {
            // disableCursorControllers catches its own exceptions, so the listener and callback
            // below are still installed when the reflection fails.
            disableCursorControllers(editText);
            // Returning true consumes the long press, so the default handling that starts
            // selection does not run.
            editText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            editText.setLongClickable(false);
            // Returning false from onCreateActionMode stops the selection action mode from
            // starting, so no copy or paste bar appears.
            editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }

                public void onDestroyActionMode(ActionMode mode) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attempts to hide the software keyboard from the provided text field.
     */
    public static void hideSoftKeyboard(EditText editText) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            // TYPE_NULL on these old releases keeps the keyboard from opening for this field.
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            try {
                // Both method names are tried in turn, and a failed lookup or call is ignored. On
                // a release that has only one of them, only that one takes effect.
                Method method = EditText.class.getMethod("setShowSoftInputOnFocus", new Class[]{Boolean.TYPE});
                method.setAccessible(true);
                method.invoke(editText, new Object[]{Boolean.FALSE});
            } catch (Exception e) {
            }
            try {
                Method method = EditText.class.getMethod("setSoftInputShownOnFocus", new Class[]{Boolean.TYPE});
                method.setAccessible(true);
                method.invoke(editText, new Object[]{Boolean.FALSE});
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reaches the private Editor through TextView's mEditor and clears its insertion and selection
     * controller flags, so no cursor or selection handles appear. If a field is missing, the
     * exception is printed, and any flag set before the failure stays cleared.
     */
    private static void disableCursorControllers(EditText editText) {
        try {
            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editor = editorField.get(editText);
            Class editorClass = Class.forName("android.widget.Editor");
            Field insertionField = editorClass.getDeclaredField("mInsertionControllerEnabled");
            insertionField.setAccessible(true);
            insertionField.set(editor, false);
            Field selectionField = editorClass.getDeclaredField("mSelectionControllerEnabled");
            selectionField.setAccessible(true);
            selectionField.set(editor, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getScreenHeightDp(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Pixels divided by density, truncated: 2400 px at density 3.0 gives 800 dp. There is no
        // null check here.
        return (int) (dm.heightPixels / dm.density);
    }

    public static int getScreenWidth(Context context) {
        if (context == null) {
            throw new RuntimeException("context can not be null when getScreenWidth(...)");
        } else {
            WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            // Display.getSize gives the app's usable area, while getScreenHeight uses getRealSize.
            // Width and height are therefore not measured the same way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point point = new Point();
                display.getSize(point);
                return point.x;
            } else {
                return windowManager.getDefaultDisplay().getWidth();
            }
        }
    }

    public static boolean isNavigationBarHidden(Context context) {
        if (!hasNavigationBar(context)) {
            return false;
        }
        // Settings.Global only exists from API 17, so older releases report the bar as shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return false;
        }

        // The global setting that holds the navigation bar state depends on the device type
        String keyName;
        // The first device check that matches picks the key; the final fallback uses the same key
        // as the first branch.
        if (DeviceUtil.isNavBarMinDevice()) {
            keyName = "navigationbar_is_min";
        } else if (DeviceUtil.isForceFsgDevice()) {
            keyName = "force_fsg_nav_bar";
        } else if (DeviceUtil.isGestureKeyDevice() || DeviceUtil.isOtherGestureKeyDevice()) {
            keyName = "navigation_gesture_on";
        } else {
            keyName = "navigationbar_is_min";
        }
        // A nonzero value counts as hidden. A value of 0, or a missing key (which also reads as 0), counts as shown.
        if (0 != Settings.Global.getInt(context.getContentResolver(), keyName, 0)) {
            return true;
        }
        return false;
    }

    private static boolean hasNavigationBar(Context context) {
        Resources rs = context.getResources();
        // getIdentifier returns 0 when the resource is absent, so the value then stays false.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNavigationBar = false;
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            // qemu.hw.mainkeys overrides the resource value when set to "1" or "0"
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            // Values other than "1" or "0", including an empty result, keep the resource value.
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNavigationBar;
    }

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // If the dimension is not found, resourceId is 0 and getDimensionPixelSize throws
        // Resources.NotFoundException. The value does not depend on whether the bar is currently
        // shown.
        return resources.getDimensionPixelSize(resourceId);
    }

    public static int getScreenHeight(Context context) {
        if (context == null) {
            throw new RuntimeException("context can not be null when getScreenHeight(...)");
        } else {
            WindowManager windowManager =
              (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Point size = new Point();
                // getRealSize gives the full physical height, including any system bars.
                display.getRealSize(size);
                return size.y;
            } else {
                return windowManager.getDefaultDisplay().getHeight();
            }
        }
    }

}
