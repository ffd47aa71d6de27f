package com.talrobex.privacy.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.R;
import com.talrobex.privacy.server.ApiServer;
import com.talrobex.privacy.service.SyncLogService;
import com.talrobex.privacy.ui.activity.RetrievePwdActivity;
import com.talrobex.privacy.ui.activity.feedback.FeedbackActivity;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.browser.ServerTalkHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

/**
 * The jobs that talk to the app's own server (recovery code, feedback with log, remote
 * config), through the app's screens and helpers and the local server its address setting points at.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnServerTest {

    @Rule
    public TemporaryFolder state = new TemporaryFolder();

    private ApiServer server;

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Runs the main looper until the condition holds (the replies come back from worker threads). */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Before
    public void start() throws Exception {
        server = new ApiServer(URI.create(ApiClient.ApiUrls.BASE_URL).getPort(), new File(ApiServer.DATA_DIR), state.getRoot());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void recoveryCodeMailedByTheServerIsTheOneTheVerifyStepAccepts() throws Exception {
        RetrievePwdActivity activity = Robolectric.buildActivity(RetrievePwdActivity.class,
                RetrievePwdActivity.getStartIntent(RuntimeEnvironment.getApplication(), false)).setup().get();
        ((EditText) activity.findViewById(R.id.edit_email)).setText("owner@example.com");
        activity.findViewById(R.id.btn_confirm).performClick();
        await(() -> activity.findViewById(R.id.edit_code) != null);

        File[] mails = server.mailbox("owner@example.com");
        assertEquals(1, mails.length);
        Matcher m = Pattern.compile("code is (\\d{6})").matcher(read(mails[0]));
        assertTrue(m.find());
        String code = m.group(1);

        EditText input = activity.findViewById(R.id.edit_code);
        input.setText(code.charAt(0) == '0' ? "1" + code.substring(1) : "0" + code.substring(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertFalse(activity.isFinishing());
        assertEquals("", input.getText().toString());

        input.setText(code);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertTrue(activity.isFinishing());
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void feedbackIsStoredAndItsLogUploadedUnderItsId() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        // an error the app logs before its user writes the feedback
        Logger.error("Import", "import stopped at 50%");
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class,
                FeedbackActivity.createIntent(FeedbackActivity.FROM_SETTING)).setup().get();
        ((EditText) activity.findViewById(R.id.editor)).setText("import of my photos stops at 50%");
        ((EditText) activity.findViewById(R.id.editor_contact)).setText("me@example.com");
        activity.findViewById(R.id.btn_send).performClick();
        await(activity::isFinishing);

        JSONObject stored = new JSONObject(read(new File(server.feedbackDir(), "1.json")));
        assertEquals("import of my photos stops at 50%", stored.getJSONObject("feedback").getString("message"));
        assertEquals("me@example.com", stored.getJSONObject("feedback").getString("contact"));

        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(SyncLogService.class, sync).create().startCommand(0, 1);
        File logs = new File(server.feedbackDir(), "1.logs");
        await(() -> logs.list() != null && logs.list().length == 1);
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(logs.listFiles()[0]))) {
            assertNotNull(zip.getNextEntry());
            assertTrue(new String(zip.readAllBytes(), StandardCharsets.UTF_8).contains("Import: import stopped at 50%"));
        }
    }

    @Test
    public void globalConfigFromTheServersDataFileChangesTheSettings() throws Exception {
        JSONObject file = new JSONObject(read(new File(ApiServer.DATA_DIR, "getGlobalConfig.json")));
        int before = PrivacySettings.getTrashCleanIntervalMinutes();
        assertNotEquals(file.getInt("clean_cool_time"), before);

        ServerTalkHelper.requestGlobalConfig();
        await(() -> PrivacySettings.getTrashCleanIntervalMinutes() != before);
        assertEquals(file.getInt("clean_cool_time"), PrivacySettings.getTrashCleanIntervalMinutes());
        assertEquals(file.getLong("pull_config_interval_second"), PrivacySettings.getHttpReqCacheTime());
    }
}
