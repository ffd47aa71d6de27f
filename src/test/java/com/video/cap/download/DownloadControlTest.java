package com.video.cap.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.talrobex.privacy.download.LocalVideoServer;
import com.talrobex.privacy.work.download.DownloadItem;
import com.talrobex.privacy.work.download.DownloadTask2;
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
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * A running download pauses, resumes and is deleted, through the downloader the download
 * service drives (Aria underneath), against a file served on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadControlTest {
    private static final int SIZE = 2 * 1024 * 1024;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LocalVideoServer server;
    private String url;
    private final List<DownloadHistory> completed = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new LocalVideoServer(SIZE, 50);
        url = server.url("/video.mp4");
        LocalVideoServer.connectWifi();
    }

    @After
    public void tearDown() throws IOException {
        server.close();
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
        // Aria checks the free space of the target folder before it starts.
        ShadowStatFs.registerStats(dir, 1 << 20, 1 << 20, 1 << 20);
        DownloadInfo info = new DownloadInfo();
        info.cacheDir = dir.getAbsolutePath();
        info.enabled = false;
        info.priority = 2;
        info.taskNameFormatter = task -> task.taskName + ".mp4";
        info.notifier = (status, tags, updated) -> { };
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
        waitFor(() -> !file.exists());
    }

    @Test
    public void stoppedApkDownloadResumesIntoTheWholeFile() throws Exception {
        File dest = new File(tmp.newFolder("apk"), "app.apk");
        // the first 10 KB came down before the download stopped
        byte[] part = new byte[10 * 1024];
        Arrays.fill(part, (byte) 7);
        Files.write(new File(DownloadTask2.tempPathOf(dest.getPath())).toPath(), part);

        new DownloadTask2(new DownloadItem("10001", url, dest.getPath(), true, null)).download();

        assertEquals(SIZE, dest.length());
    }
}
