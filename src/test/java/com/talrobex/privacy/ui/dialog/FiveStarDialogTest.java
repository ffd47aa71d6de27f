package com.talrobex.privacy.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrobex.privacy.R;
import com.talrobex.privacy.ui.activity.FiveStarActivity;
import com.talrobex.privacy.work.appconfig.PrivacySettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The rate dialog opens, its guide rates five stars, a tag and submit take taps and open the store. */
@RunWith(RobolectricTestRunner.class)
public class FiveStarDialogTest {

    @Test
    public void rateDialogShowsTagsAndSubmitOpensStore() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);

        FiveStarActivity activity = Robolectric.buildActivity(FiveStarActivity.class).setup().get();
        FiveStarDialog dialog = (FiveStarDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // the guide finger drags across the bar, which ends rated five
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        ViewGroup tags = dialog.findViewById(R.id.five_star_message_layout);
        assertEquals(View.VISIBLE, tags.getVisibility());
        assertEquals(app.getString(R.string.five_star_message_full_functioning), ((TextView) tags.getChildAt(0)).getText().toString());
        TextView submit = dialog.findViewById(R.id.btn_five_star_submit);
        assertEquals(app.getString(R.string.feedback_send), submit.getText().toString());

        tags.getChildAt(1).performClick();
        assertTrue(tags.getChildAt(1).isSelected());
        submit.performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(PrivacySettings.getFiveStarSubmit());
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertTrue(started.getDataString().contains("id=com.talrobex.privacy"));
    }
}
