package com.talrobex.privacy.ui.activity.browser.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talrobex.privacy.R;
import com.talrobex.privacy.hidefile.BookMarkInfo;
import com.talrobex.privacy.network.ApiClient;
import com.talrobex.privacy.server.ApiServer;
import com.talrobex.privacy.subscription.PaySettings;
import com.talrobex.privacy.ui.activity.MainActivity;
import com.talrobex.privacy.util.album.AlbumHelper;
import com.talrobex.privacy.work.browser.ServerTalkHelper;
import com.talrobex.privacy.work.function.FunctionRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.URI;
import java.util.concurrent.TimeUnit;

/**
 * The browser home lists the server's recommended sites on its first tab and the saved
 * bookmarks on its second; a row opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserMainFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        BrowserOperationFragmentTest.closeMain();
    }

    /** The first row of the pager's page that shows {@code rows} rows. */
    private static View firstRow(ViewPager pager, int rows) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            for (int p = 0; p < pager.getChildCount(); p++) {
                RecyclerView list = (RecyclerView) pager.getChildAt(p);
                if (list.getChildCount() == rows) {
                    return list.getChildAt(0);
                }
            }
        }
        throw new AssertionError("no page with " + rows + " rows");
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.textViewTitle)).getText().toString();
    }

    @Test
    public void homeListsRecommendedSitesAndBookmarks() throws Exception {
        ApiServer api = new ApiServer(URI.create(ApiClient.ApiUrls.BASE_URL).getPort(), new File(ApiServer.DATA_DIR), tmp.newFolder("state"));
        try {
            ServerTalkHelper.requestGlobalConfig();
            // the answers are handled on the main thread
            for (int i = 0; i < 200 && PaySettings.getRecommendUrlList().isEmpty(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
        } finally {
            api.stop();
        }
        String recommended = new JSONObject(PaySettings.getRecommendUrlList()).getJSONArray("url_list").getString(0);
        BookMarkInfo bookmark = new BookMarkInfo();
        bookmark.setName("Saved page");
        bookmark.setUrl("http://127.0.0.1:9/page.html");
        AlbumHelper.getInstance().insertBookmark(bookmark);

        MainActivity main = BrowserOperationFragmentTest.openMain();
        FunctionRegistry.getInstance().call("add_browser_main_fragment");
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        ViewPager pager = main.findViewById(R.id.viewPager);
        int sites = new JSONObject(PaySettings.getRecommendUrlList()).getJSONArray("url_list").length();
        assertEquals(recommended, title(firstRow(pager, sites)));

        pager.setCurrentItem(1);
        // the bookmark and the "add" row
        View row = firstRow(pager, 2);
        assertEquals("Saved page", title(row));
        row.performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        BrowserOperationFragment page = (BrowserOperationFragment) main.getSupportFragmentManager().findFragmentByTag("Browser");
        assertEquals(bookmark.getUrl(), shadowOf(BrowserOperationFragmentTest.webViewOf(page)).getLastLoadedUrl());
    }
}
