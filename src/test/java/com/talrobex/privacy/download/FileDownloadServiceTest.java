package com.talrobex.privacy.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import com.talrobex.framework.utils.DirNameCache;
import com.talrobex.hide.FileDatabase;
import com.talrobex.hide.file.HideFile;
import com.talrobex.privacy.R;
import com.talrobex.privacy.ui.activity.MainActivity;
import com.talrobex.privacy.ui.activity.browser.fragment.BrowserOperationFragment;
import com.talrobex.privacy.ui.activity.browser.fragment.BrowserOperationFragmentTest;
import com.talrobex.privacy.work.function.FunctionRegistry;
import com.video.cap.bridge.DetectorBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A video the page's detector reports is offered by the browser, downloaded by the download
 * service from 127.0.0.1 and moved into the vault album chosen for videos.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadServiceTest {
    private static final int SIZE = 64 * 1024;
    private LocalVideoServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalVideoServer(SIZE, 0);
        LocalVideoServer.connectWifi();
    }

    @After
    public void tearDown() throws IOException {
        BrowserOperationFragmentTest.closeMain();
        server.close();
    }

    @Test
    public void detectedVideoIsDownloadedIntoTheChosenAlbum() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the album last chosen for videos
        DirNameCache.putString("action_video", "Clips");
        MainActivity main = BrowserOperationFragmentTest.openMain();
        ServiceController<FileDownloadService> service = LocalVideoServer.bindDownloadService();
        String page = server.url("/watch.html");
        String video = server.url("/clip.mp4");
        FunctionRegistry.getInstance().call("replace_browser_operation_fragment", page);
        shadowOf(Looper.getMainLooper()).idle();
        BrowserOperationFragment fragment = (BrowserOperationFragment) main.getSupportFragmentManager().findFragmentByTag("Browser");
        WebView webView = BrowserOperationFragmentTest.webViewOf(fragment);
        webView.getWebViewClient().onPageStarted(webView, page, null);
        webView.getWebViewClient().onPageFinished(webView, page);

        // what the injected detector script hands to the page's "native" bridge
        DetectorBridge bridge = (DetectorBridge) shadowOf(webView).getJavascriptInterface(DetectorBridge.NATIVE);
        bridge.onDetectorComplete("{\"success\":true,\"data\":{\"video\":{\"title\":\"My clip\",\"duration\":12,"
                + "\"versions\":[{\"name\":\"720p\",\"url\":\"" + video + "\"}]}}}");
        shadowOf(Looper.getMainLooper()).idle();

        fragment.requireView().findViewById(R.id.downloadTips).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment found = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("VideoFoundContentDialog");
        assertNotNull(found);
        // the version's size comes back from the server, then Confirm is enabled
        View confirm = found.getDialog().findViewById(R.id.confirm);
        LocalVideoServer.waitFor(confirm::isEnabled);
        confirm.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent download = LocalVideoServer.started(FileDownloadService.class);
        assertNotNull(download);
        service.withIntent(download).startCommand(0, 1);
        LocalVideoServer.moveFinishedFile();
        shadowOf(Looper.getMainLooper()).idle();

        // the hidden file's row in the vault's video album, pointing at the downloaded bytes
        List<? extends HideFile> rows = FileDatabase.getInstance(app).videoDao().getFolderSubFilesSync("Clips");
        assertEquals(1, rows.size());
        File hidden = new File(rows.get(0).getRealFilePath());
        assertEquals(SIZE, hidden.length());
        assertTrue(hidden.getPath().contains(".ldsPs/hide_v2"));
        // the dialog hands over to the download page 500 ms after Confirm
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("DownloadMainFragment"));
    }
}
