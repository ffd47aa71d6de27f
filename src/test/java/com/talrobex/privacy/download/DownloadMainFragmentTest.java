package com.talrobex.privacy.download;

import static com.talrobex.privacy.download.LocalVideoServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.hide.FileDatabase;
import com.talrobex.privacy.R;
import com.talrobex.privacy.download.adapter.HistoryExpandAdapter;
import com.talrobex.privacy.ui.activity.MainActivity;
import com.talrobex.privacy.ui.activity.browser.fragment.BrowserOperationFragmentTest;
import com.talrobex.privacy.ui.activity.video.VideoPlayActivity;
import com.talrobex.privacy.ui.activity.video.playerproxy.VideoPlay;
import com.talrobex.privacy.util.album.AlbumHelper;
import com.talrobex.privacy.util.stats.SpaceStorage;
import com.talrobex.privacy.work.function.FunctionRegistry;
import com.video.cap.download.DownloadManager;
import com.video.cap.download.contentprovider.DownloadHistory;
import com.video.cap.download.history.db.HistoryDao;
import com.video.cap.download.history.db.HistoryUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * A running download shows as a row of the download page; tapping the row pauses it, tapping
 * it again resumes it until it completes. The finished row plays its file and is deleted through
 * its dialog, with the file. (One test: Aria's engine lives as long as the process.)
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadMainFragmentTest {
    private static final int SIZE = 2 * 1024 * 1024;
    private LocalVideoServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalVideoServer(SIZE, 50);
        LocalVideoServer.connectWifi();
    }

    @After
    public void tearDown() throws IOException {
        BrowserOperationFragmentTest.closeMain();
        server.close();
    }

    /** The running download's row, first of its group. */
    private static View row(RecyclerView list) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(1);
        return holder instanceof HistoryExpandAdapter.ChildItemViewHolder ? holder.itemView : null;
    }

    @Test
    public void downloadIsPausedResumedPlayedAndDeletedFromItsRow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = BrowserOperationFragmentTest.openMain();
        ServiceController<FileDownloadService> service = LocalVideoServer.bindDownloadService();
        String video = server.url("/clip.mp4");
        // as the found-video dialog starts it, and the page it opens
        DownloadManager.getInstance().startDownload(app, true, video, null, server.url("/watch.html"), null, "00:12", "My clip",
                AlbumHelper.AlbumFolderHelper.getFolderInfo(app, new File(SpaceStorage.INSTANCE.getActionDir("action_video", false), "Clips").getPath()), "720p");
        service.withIntent(LocalVideoServer.started(FileDownloadService.class)).startCommand(0, 1);
        FunctionRegistry.getInstance().call("add_download_main", true);
        shadowOf(Looper.getMainLooper()).idle();
        DownloadMainFragment page = (DownloadMainFragment) main.getSupportFragmentManager().findFragmentByTag("DownloadMainFragment");
        RecyclerView list = page.requireView().findViewById(R.id.download_list);
        HistoryDao dao = HistoryDao.getInstance(app);
        waitFor(() -> row(list) != null && HistoryUtils.findByUrl(dao, video) != null
                && HistoryUtils.findByUrl(dao, video).getContent().getTaskId() > 0);
        // the row hears of the running download's progress
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }

        row(list).performClick();
        waitFor(() -> HistoryUtils.findByUrl(dao, video).getStatus() == 3);
        DownloadHistory paused = HistoryUtils.findByUrl(dao, video);
        assertTrue(paused.getContent().getCurrentLength() < SIZE);

        row(list).performClick();
        // the finished file is moved into the album before its row is stored as done
        LocalVideoServer.moveFinishedFile();
        waitFor(() -> HistoryUtils.findByUrl(dao, video).getStatus() == 0);
        assertEquals(SIZE, HistoryUtils.findByUrl(dao, video).getContent().getTotalLength());

        // the downloading group's title, the downloaded group's title, then the finished row
        waitFor(() -> list.findViewHolderForAdapterPosition(2) instanceof HistoryExpandAdapter.ChildItemViewHolder);
        View row = list.findViewHolderForAdapterPosition(2).itemView;
        File file = new File(HistoryUtils.findByUrl(dao, video).getLocalPath());

        row.performClick();
        Intent play = shadowOf(page.requireActivity()).getNextStartedActivity();
        VideoPlay.Video played = play.getBundleExtra("video_bundle").<VideoPlay.Video>getParcelableArrayList("video_params").get(0);
        assertEquals("file://" + file.getPath(), played.getUrl());
        Robolectric.buildActivity(VideoPlayActivity.class, play).setup().pause().stop().destroy();

        row.performLongClick();
        page.requireView().findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) page.getChildFragmentManager().findFragmentByTag("ConfirmDeleteDialog");
        ((CheckBox) dialog.getDialog().findViewById(R.id.checkbox)).setChecked(true);
        dialog.getDialog().findViewById(R.id.confirm).performClick();
        waitFor(() -> HistoryUtils.findByUrl(dao, video) == null && !file.exists() && list.getVisibility() == View.GONE);
        // the album the download moved it into no longer lists it
        assertEquals(0, FileDatabase.getInstance(app).videoDao().getFilesSync().size());
    }
}
