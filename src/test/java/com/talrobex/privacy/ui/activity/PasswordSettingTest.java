package com.talrobex.privacy.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.privacy.R;
import com.talrobex.privacy.lib.core.data.AppLockDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The password settings list follows the lock type; the invisible-pattern row shows for a
 * pattern and goes when the type becomes a PIN.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordSettingTest {

    @Test
    public void invisiblePatternRowGoesWhenTheTypeBecomesAPin() {
        AppLockDataManager.getInstance().setPwdType(1);
        ActivityController<PasswordSettingActivity> controller = Robolectric.buildActivity(PasswordSettingActivity.class).setup();
        PasswordSettingActivity screen = controller.get();
        String invisible = screen.getString(R.string.invisible_patterns);
        assertTrue(shownTexts(screen).contains(invisible));

        // as the type row's create screen stores a PIN and returns here
        AppLockDataManager.getInstance().setPwdType(2);
        controller.pause().resume();
        List<String> shown = shownTexts(screen);
        assertFalse(shown.contains(invisible));
        assertTrue(shown.contains(screen.getString(R.string.item_pwd_change)));
    }

    private static List<String> shownTexts(PasswordSettingActivity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        collect(list, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
