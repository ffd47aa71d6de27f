package com.talrobex.privacy.ui.activity.browser.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.talrobex.privacy.R;
import com.talrobex.privacy.database.AppDatabase;
import com.talrobex.privacy.hidefile.TimeStampRecord;
import com.talrobex.privacy.network.ApiClient;
import com.talrobex.privacy.server.ApiServer;
import com.talrobex.privacy.ui.activity.MainActivity;
import com.talrobex.privacy.ui.activity.browser.GoogleSearcher;
import com.talrobex.privacy.ui.activity.browser.WebViewPool;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.browser.ServerTalkHelper;

import org.json.JSONArray;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * An address typed into the private browser's address bar is loaded by its web layer and kept
 * in the search history; keywords become Google searches.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserOperationFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private String address;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/page.html", exchange -> {
            byte[] body = "<html><head><title>Served page</title></head><body>hi</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        address = "127.0.0.1:" + server.getAddress().getPort() + "/page.html";
    }

    @After
    public void tearDown() {
        closeMain();
        server.stop(0);
    }

    private static ActivityController<MainActivity> opened;

    /** Ends the main screen as the system does: the browser page gives back its pooled view. */
    public static void closeMain() {
        if (opened != null) {
            // as the bottom bar's home button closes the page, so the next test gets a fresh one
            WebViewPool.getInstance().removePage("Browser");
            opened.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
            opened = null;
        }
    }

    /** The main screen as the app opens it, with all-files access granted. */
    public static MainActivity openMain() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        opened = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = opened.get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    public static WebView webViewOf(BrowserOperationFragment fragment) {
        ViewGroup container = fragment.requireView().findViewById(R.id.web_view_container);
        return (WebView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void typedAddressIsLoadedAndKeptInHistory() throws Exception {
        MainActivity main = openMain();
        // the "+" popup's browser entry
        main.onFunItemClick(8);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        BrowserOperationFragment fragment = (BrowserOperationFragment) main.getSupportFragmentManager().findFragmentByTag("Browser");

        EditText edit = fragment.requireView().findViewById(R.id.editTextView);
        edit.setText(address);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();

        String url = "http://" + address;
        WebView webView = webViewOf(fragment);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());

        // the page reports its title: the address bar shows it
        webView.getWebViewClient().onPageStarted(webView, url, null);
        webView.getWebChromeClient().onReceivedTitle(webView, "Served page");
        webView.getWebViewClient().onPageFinished(webView, url);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Served page", edit.getText().toString());
        assertEquals(url, fragment.getMCurrentUrl());

        List<TimeStampRecord> history = null;
        for (int i = 0; i < 100; i++) {
            history = AppDatabase.getInstance().getDaoSession().getSearchHistoryDao().loadAll();
            if (!history.isEmpty()) {
                break;
            }
            Thread.sleep(20);
        }
        assertEquals(1, history.size());
        assertEquals(address, history.get(0).getName());

        // typing part of it offers the history row; tapping the row loads it again
        webView.loadUrl("about:blank");
        edit.requestFocus();
        edit.setText("127");
        RecyclerView rows = fragment.requireView().findViewById(R.id.history_list);
        View row = null;
        for (int i = 0; i < 100 && row == null; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            for (int c = 0; c < rows.getChildCount(); c++) {
                TextView label = rows.getChildAt(c).findViewById(R.id.label);
                if (label != null && label.getText().toString().equals(address)) {
                    row = rows.getChildAt(c);
                }
            }
        }
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void hotLabelFromTheServerOpensItsPage() throws Exception {
        // the server's hot labels, the page-opening one pointed at the page served here
        JSONObject config = new JSONObject(new String(Files.readAllBytes(new File(ApiServer.DATA_DIR, "getHotKeywordConfig.json").toPath()), StandardCharsets.UTF_8));
        JSONArray labels = config.getJSONArray("list");
        String keyword = null;
        for (int i = 0; i < labels.length(); i++) {
            if ("open_url".equals(labels.getJSONObject(i).getString("jump_type"))) {
                keyword = labels.getJSONObject(i).put("jump_url", address).getString("keyword");
            }
        }
        File data = tmp.newFolder("data");
        Files.write(new File(data, "getHotKeywordConfig.json").toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
        ApiServer api = new ApiServer(URI.create(ApiClient.ApiUrls.BASE_URL).getPort(), data, tmp.newFolder("state"));
        try {
            ServerTalkHelper.requestGlobalConfig();
            for (int i = 0; i < 200 && PrivacySettings.getBrowserHotSearch().isEmpty(); i++) {
                Thread.sleep(20);
            }
        } finally {
            api.stop();
        }

        MainActivity main = openMain();
        main.onFunItemClick(8);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        BrowserOperationFragment fragment = (BrowserOperationFragment) main.getSupportFragmentManager().findFragmentByTag("Browser");
        ViewGroup hot = null;
        for (int i = 0; i < 100 && (hot == null || hot.getChildCount() == 0); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            hot = fragment.requireView().findViewById(R.id.hot_message_layout);
        }
        TextView label = null;
        for (int i = 0; i < hot.getChildCount(); i++) {
            if (((TextView) hot.getChildAt(i)).getText().toString().equals(keyword)) {
                label = (TextView) hot.getChildAt(i);
            }
        }
        label.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://" + address, shadowOf(webViewOf(fragment)).getLastLoadedUrl());
    }

    @Test
    public void keywordsBecomeSearchesAndAddressesGetAScheme() {
        assertEquals(GoogleSearcher.URL_SEARCH + "private+video&ie=UTF-8", GoogleSearcher.INSTANCE.convertKeywordToUrl("  private video "));
        assertEquals(GoogleSearcher.URL_SEARCH + "cats&ie=UTF-8", GoogleSearcher.INSTANCE.convertKeywordToUrl("cats"));
        assertEquals("http://www.example.com", GoogleSearcher.INSTANCE.convertKeywordToUrl("www.example.com"));
        assertEquals("http://192.168.1.1", GoogleSearcher.INSTANCE.convertKeywordToUrl("192.168.1.1"));
        assertEquals("https://example.com/a", GoogleSearcher.INSTANCE.convertKeywordToUrl("https://example.com/a"));
        assertEquals("http://example.com", GoogleSearcher.INSTANCE.convertKeywordToUrl("example.com"));
        assertEquals(null, GoogleSearcher.INSTANCE.convertKeywordToUrl(""));
        assertTrue(GoogleSearcher.INSTANCE.isSearchKey("foo bar.com"));
    }
}
