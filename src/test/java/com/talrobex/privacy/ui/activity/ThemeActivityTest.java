package com.talrobex.privacy.ui.activity;

import static com.talrobex.privacy.ui.activity.FirstRunTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.privacy.R;
import com.talrobex.privacy.lib.resource.LockConfigManager;
import com.talrobex.privacy.network.ApiClient;
import com.talrobex.privacy.server.ApiServer;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.browser.ServerTalkHelper;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The theme packages the server's config names are listed beside the built-in theme; one
 * that is not installed opens its store page.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {

    @Rule
    public TemporaryFolder state = new TemporaryFolder();

    /** The server's theme config as the app fetches it; returns the package of its first theme. */
    private String serverTheme() throws Exception {
        ApiServer server = new ApiServer(URI.create(ApiClient.ApiUrls.BASE_URL).getPort(), new File(ApiServer.DATA_DIR), state.getRoot());
        try {
            ServerTalkHelper.requestGlobalConfig();
            long end = System.currentTimeMillis() + 8000;
            while (PrivacySettings.getThemeServerConfig().isEmpty()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } finally {
            server.stop();
        }
        String file = new String(Files.readAllBytes(new File(ApiServer.DATA_DIR, "getAppThemeConfig.json").toPath()), StandardCharsets.UTF_8);
        return new JSONArray(file).getJSONObject(0).getString("package_name");
    }

    @Test
    public void listsTheServersThemeAndOpensItsStorePage() throws Exception {
        String pkg = serverTheme();
        Application app = RuntimeEnvironment.getApplication();
        ThemeActivity themes = open(ThemeActivity.class, new Intent(app, ThemeActivity.class));
        RecyclerView list = themes.findViewById(R.id.recycler_view);
        assertEquals(2, list.getChildCount());

        list.getChildAt(1).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().contains("id=" + pkg));
    }

    @Test
    public void pickedThemeIsStoredUnderItsName() throws Exception {
        String pkg = serverTheme();
        Application app = RuntimeEnvironment.getApplication();
        // the theme app, installed from its store page
        PackageInfo theme = new PackageInfo();
        theme.packageName = pkg;
        theme.applicationInfo = new ApplicationInfo();
        theme.applicationInfo.packageName = pkg;
        theme.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        shadowOf(app.getPackageManager()).installPackage(theme);

        ThemeActivity themes = open(ThemeActivity.class, new Intent(app, ThemeActivity.class));
        RecyclerView list = themes.findViewById(R.id.recycler_view);
        list.getChildAt(1).performClick();
        // the lock screen looks its backgrounds up by this name
        assertEquals("dark", LockConfigManager.getInstance().getSkinName());
    }
}
