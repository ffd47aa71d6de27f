package com.video.cap.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.video.cap.download.contentprovider.DownloadHistory;
import com.video.cap.download.data.DownloadInfo;
import com.video.cap.download.data.Task;
import com.video.cap.download.history.cache.MemoryHistoryCache;
import com.video.cap.download.history.db.HistoryDao;
import com.video.cap.download.history.db.HistoryUtils;
import com.video.cap.download.manager.TaskBuilder;
import com.video.cap.download.manager.VideoFileDownloader;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * J27: a running download pauses, resumes and is deleted, through the downloader the download
 * service drives (Aria underneath), against a file served on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadControlTest {
    private static final int SIZE = 2 * 1024 * 1024;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private String url;
    private final List<DownloadHistory> completed = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/video.mp4", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = 0;
            if (range != null && range.startsWith("bytes=")) {
                from = Integer.parseInt(range.substring(6, range.indexOf('-')));
                exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (SIZE - 1) + "/" + SIZE);
            }
            exchange.getResponseHeaders().add("Content-Type", "video/mp4");
            exchange.getResponseHeaders().add("Accept-Ranges", "bytes");
            exchange.sendResponseHeaders(range != null ? 206 : 200, SIZE - from);
            byte[] chunk = new byte[16 * 1024];
            try (OutputStream out = exchange.getResponseBody()) {
                for (int sent = from; sent < SIZE; sent += chunk.length) {
                    out.write(chunk, 0, Math.min(chunk.length, SIZE - sent));
                    out.flush();
                    Thread.sleep(20);
                }
            } catch (Exception ignored) {
                // the client stopped reading (pause / cancel)
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/video.mp4";
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private DownloadHistory stored(Application app) {
        return HistoryUtils.findByUrl(HistoryDao.getInstance(app), url);
    }

    @Test
    public void runningDownloadPausesResumesAndIsDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = tmp.newFolder("cache");
        DownloadInfo info = new DownloadInfo();
        info.name = dir.getAbsolutePath();
        info.enabled = false;
        info.priority = 2;
        info.callback = task -> task.taskName + ".mp4";
        info.state = (status, tags, updated) -> { };
        VideoFileDownloader downloader = new VideoFileDownloader(app, info, new MemoryHistoryCache());
        downloader.addListener(new DownloadCallback.Stub() {
            @Override public long getId() { return 1; }
            @Override public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) { }
            @Override public void onPreStart(DownloadHistory history) { }
            @Override public void onStart(DownloadHistory history) { }
            @Override public void onProgress(String u, long cur, long total) { }
            @Override public void onComplete(DownloadHistory history) { completed.add(history); }
        });
        Task task = TaskBuilder.buildTask(url, "http://127.0.0.1/page", null, null, "clip", "/vault/Videos", "12", "720p", false);

        downloader.startTask(app, task, true, false);
        waitFor(() -> stored(app) != null && stored(app).getStatus() == 6 && stored(app).getContent().getTaskId() > 0);
        assertTrue(downloader.contains(url));

        downloader.pause(url);
        waitFor(() -> stored(app).getStatus() == 3);
        assertFalse(downloader.contains(url));
        long pausedAt = stored(app).getContent().getCurrentLength();
        assertTrue(pausedAt < SIZE);

        downloader.resume(stored(app));
        waitFor(() -> stored(app).getStatus() == 0);
        File file = new File(stored(app).getLocalPath());
        assertEquals(SIZE, file.length());
        assertEquals("/vault/Videos", stored(app).getContent().getTargetFileFolder());

        downloader.delete(url, stored(app).getContent().getTaskId());
        assertFalse(downloader.contains(url));
        assertNotNull(Looper.getMainLooper());
    }
}
