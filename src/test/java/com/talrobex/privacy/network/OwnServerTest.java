package com.talrobex.privacy.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.talrobex.framework.utils.AppContext;
import com.talrobex.privacy.server.ApiServer;
import com.talrobex.privacy.service.SyncLogService;

import org.json.JSONException;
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

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The jobs that talk to the app's own server (J07 recovery code, J35 feedback with log, J41 remote
 * config), through ApiClient and the local server its address setting points at.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnServerTest {

    @Rule
    public TemporaryFolder state = new TemporaryFolder();

    private ApiServer server;

    /** A module posting the given data, as the app's modules do. */
    private static ApiModule module(final String name, final JSONObject data) {
        return new ApiModule() {
            @Override
            public String getModuleName() {
                return name;
            }

            @Override
            public JSONObject buildPostData() {
                return data;
            }

            @Override
            public boolean onResult(boolean isSuccess, JSONObject result) {
                return true;
            }
        };
    }

    private static JSONObject post(String name, JSONObject data) throws JSONException {
        return ApiClient.getInstance().requestModule(module(name, data)).getJSONObject(name);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Before
    public void start() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = new ApiServer(URI.create(ApiClient.ApiUrls.BASE_URL).getPort(), new File(ApiServer.DATA_DIR), state.getRoot());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void recoveryCodeIsMailedToTheAddressGiven() throws Exception {
        JSONObject sent = post("sendPasswdEmail", new JSONObject().put("email", "owner@example.com").put("passwd", "482913"));
        assertEquals(0, sent.getInt("errno"));
        File[] mails = server.mailbox("owner@example.com");
        assertEquals(1, mails.length);
        assertTrue(read(mails[0]).contains("code is 482913"));

        JSONObject refused = post("sendPasswdEmail", new JSONObject().put("email", "owner").put("passwd", "111111"));
        assertNotEquals(0, refused.getInt("errno"));
        assertEquals(0, server.mailbox("owner").length);
    }

    @Test
    public void feedbackIsStoredAndItsLogUploadedUnderItsId() throws Exception {
        JSONObject reply = post("uploadUserFeedback", new JSONObject().put("message", "import stops at 50%").put("contact", "me@example.com"));
        long id = reply.getJSONObject("data").getLong("id");
        JSONObject stored = new JSONObject(read(new File(server.feedbackDir(), id + ".json")));
        assertEquals("import stops at 50%", stored.getJSONObject("feedback").getString("message"));
        assertEquals(ApiClient.createBaseObject().getString("mid"), stored.getJSONObject("device").getString("mid"));

        File log = state.newFile("logan.zip");
        Files.write(log.toPath(), "log lines".getBytes(StandardCharsets.UTF_8));
        SyncLogService service = Robolectric.buildService(SyncLogService.class).get();
        new SyncLogService.SendAction(service, String.valueOf(id)).a(log);
        assertEquals("log lines", read(new File(server.feedbackDir(), id + ".logs/logan.zip")));
    }

    @Test
    public void globalConfigComesFromTheServersDataFile() throws Exception {
        JSONObject config = post("getGlobalConfig", new JSONObject());
        JSONObject file = new JSONObject(read(new File(ApiServer.DATA_DIR, "getGlobalConfig.json")));
        assertEquals(0, config.getInt("errno"));
        assertEquals(file.getLong("pull_config_interval_second"), config.getJSONObject("data").getLong("pull_config_interval_second"));
        assertNotEquals(0, post("getNoSuchConfig", new JSONObject()).getInt("errno"));
    }
}
