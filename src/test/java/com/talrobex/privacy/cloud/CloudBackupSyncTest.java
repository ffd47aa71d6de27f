package com.talrobex.privacy.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;
import com.talrobex.cloudbackup.CloudTaskListener;
import com.talrobex.cloudbackup.SyncService;
import com.talrobex.cloudbackup.data.CloudEntity;
import com.talrobex.google.account.GoogleAccountManager;
import com.talrobex.hide.FileDatabase;
import com.talrobex.hide.HideFileManager;
import com.talrobex.hide.HideFilePaths;
import com.talrobex.hide.HidePathUtils;
import com.talrobex.hide.file.HideFile;
import com.talrobex.privacy.database.AppDatabase;
import com.talrobex.privacy.hidefile.PrivacyItem;
import com.talrobex.privacy.work.appconfig.PrivacySettings;

import c.g.a.a.DriveManager;
import localdrive.LocalDriveServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Cloud backup as the app runs it: a picture hidden by the app's hide engine, the stand-in Google
 * account signed in with the Drive app-data scope, the local Drive server on 127.0.0.1; the backup
 * run queries Drive, then scans and syncs through SyncService.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CloudBackupSyncTest.AllFilesAccess.class)
public class CloudBackupSyncTest {

    /** The user has granted all-files access, which the restore checks for. */
    @Implements(Environment.class)
    public static class AllFilesAccess extends ShadowEnvironment {
        @Implementation
        protected static boolean isExternalStorageManager() {
            return true;
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LocalDriveServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = LocalDriveServer.start(0, tmp.newFolder("drive"));
        System.setProperty("drive.root_url", server.rootUrl());
        app = RuntimeEnvironment.getApplication();
        // The vault tables and sync records outlive a test (process singletons): start empty.
        AppDatabase.getInstance().getDaoSession().deleteAll(PrivacyItem.class);
        FileDatabase.getInstance(app).clearAllTables();
        GoogleSignIn.getClient(app, GoogleAccountManager.getSignInOptions()).getSignInIntent();
        GoogleSignIn.getSignedInAccountFromIntent(
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "owner@example.com"));
        PrivacySettings.setCloudBackupAutoSync(true);
        File data = Environment.getDataDirectory();
        while (!data.exists()) {
            data = data.getParentFile();
        }
        ShadowStatFs.registerStats(data, 1000, 1000, 1000);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("drive.root_url");
        server.stop();
        // The library is a process singleton; each test initialises it afresh.
        java.lang.reflect.Field instance = com.talrobex.cloudbackup.CloudSyncManager.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void aHiddenPictureIsUploadedAndRecordedOnceAndASecondSyncUploadsNothing() throws Exception {
        HideFile hidden = hidePicture("cloud1.jpg", "jpeg bytes");

        assertEquals(1, backupRun());

        List<PrivacyItem> rows = records();
        assertEquals(1, rows.size());
        assertEquals(3, rows.get(0).getType());
        List<com.google.api.services.drive.model.File> remote = remoteFiles();
        assertEquals(1, remote.size());
        assertEquals(rows.get(0).getExtra(), remote.get(0).getId());
        assertEquals(new File(hidden.getRealFilePath()).length(), (long) remote.get(0).getSize());

        assertEquals(0, backupRun());
        assertEquals(1, remoteFiles().size());
        // The second full scan leaves the vault's row as it was: name and original path kept.
        HideFile row = FileDatabase.getInstance(app).photoDao().getTargetFile(hidden.getRealFilePath(), false);
        assertEquals("cloud1.jpg", row.getFileName());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/cloud1.jpg").getAbsolutePath(), row.getOriginalPath());
    }

    @Test
    public void aFileGoneFromDriveIsUploadedAgainAndAFileGoneLocallyIsDownloaded() throws Exception {
        HideFile hidden = hidePicture("cloud2.jpg", "picture bytes");
        backupRun();
        String firstId = remoteFiles().get(0).getId();

        await(DriveManager.getInstance().getTaskClient().deleteFileAsync(firstId, new CancellationTokenSource()));
        assertEquals(1, backupRun());
        List<com.google.api.services.drive.model.File> remote = remoteFiles();
        assertEquals(1, remote.size());
        assertEquals(records().get(0).getExtra(), remote.get(0).getId());

        File real = new File(hidden.getRealFilePath());
        assertTrue(real.delete());
        // As on a new device: the vault holds no row for the picture Drive brings back.
        FileDatabase.getInstance(app).clearAllTables();
        assertEquals(1, backupRun());
        assertEquals("picture bytes", new String(Files.readAllBytes(real.toPath())));
        HideFile restored = FileDatabase.getInstance(app).photoDao().getTargetFile(real.getAbsolutePath(), false);
        assertEquals("cloud2.jpg", restored.getFileName());
        // A picture comes back as a picture, in an album the Photos list shows.
        assertEquals(HideFile.FileType.PHOTO.name(), restored.getType());
        assertEquals("image/jpeg", restored.getMimeType());
        assertTrue(FileDatabase.getInstance(app).folderDao().getFoldersSync("PHOTO").stream().anyMatch(f -> "Holiday".equals(f.getName())));
    }

    /** A picture hidden with auto sync on, once its upload is done. */
    private HideFile hideBackedUpPicture(String name, String content) throws Exception {
        CloudSyncManager.initCloudSync(app);
        CloudSyncManager.cancelBackup();
        pump(com.talrobex.cloudbackup.CloudSyncManager.getInstance()::isAutoSyncEnabled);
        HideFile hidden = hidePicture(name, content);
        // The record turns to 3 (completed) once the upload is done.
        pump(() -> records().size() == 1 && records().get(0).getType() == 3);
        return hidden;
    }

    /** With auto sync on, the engine's done callback uploads a picture the moment it is hidden. */
    @Test
    public void aPictureHiddenIntoAnAlbumIsUploadedAtOnce() throws Exception {
        HideFile hidden = hideBackedUpPicture("cloud3.jpg", "holiday bytes");
        assertEquals(records().get(0).getExtra(), remoteFiles().get(0).getId());
        assertEquals(new File(hidden.getRealFilePath()).length(), (long) remoteFiles().get(0).getSize());
    }

    /** The Drive copy follows a picture moved to another album, and goes once it is purged from the bin. */
    @Test
    public void aBackedUpPictureMovedThenPurgedFromTheBinLeavesNoDriveCopy() throws Exception {
        HideFile hidden = hideBackedUpPicture("cloud4.jpg", "beach bytes");

        HideFileManager.INSTANCE.moveFiles(Collections.singletonList(hidden), "Beach");
        pump(() -> records().get(0).getName().equals(hidden.getHiddenPath()));
        assertEquals(1, remoteFiles().size());

        HideFileManager.INSTANCE.deleteFiles(Collections.singletonList(hidden), true);
        HideFileManager.INSTANCE.deleteFiles(HidePathUtils.INSTANCE.loadRecycleFiles(true), false);
        pump(() -> records().isEmpty());
        assertEquals(0, remoteFiles().size());
    }

    private HideFile hidePicture(String name, String content) throws Exception {
        File source = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        source.getParentFile().mkdirs();
        Files.write(source.toPath(), content.getBytes());
        String target = HideFilePaths.INSTANCE.getTargetFolderPath(app, false, "Holiday", HideFile.FileType.PHOTO);
        HideFile file = new HideFile();
        file.setHidePath(source.getAbsolutePath());
        file.setType(HideFile.FileType.PHOTO.name());
        return HideFileManager.INSTANCE.hideFiles(HideFile.FileType.PHOTO, Collections.singletonList(file), target, true).get(0);
    }

    /** What the backup screen does on sync: query Drive, then scan and sync; returns the scan count. */
    private int backupRun() throws Exception {
        CloudSyncManager.initCloudSync(app);
        CloudSyncManager.cancelBackup();
        pump(com.talrobex.cloudbackup.CloudSyncManager.getInstance()::isAutoSyncEnabled);
        int[] count = {-1};
        int[] finished = {0};
        CloudTaskListener listener = new CloudTaskListener() {
            public void onStart(CloudEntity entity) {}
            public void onError(int errorCode, CloudEntity entity, Exception e) { onComplete(entity); }
            public void onComplete(CloudEntity entity) {
                if (com.talrobex.cloudbackup.CloudSyncManager.isSyncType(entity.getEvent())) {
                    finished[0]++;
                }
            }
        };
        CloudSyncManager.addListener(listener);
        CloudSyncManager.runFullBackup(false, found -> count[0] = found);
        pump(() -> count[0] >= 0 && finished[0] >= count[0]);
        CloudSyncManager.removeListener(listener);
        return count[0];
    }

    /** Runs the main looper and the sync service the system would start, until done. */
    private void pump(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("sync did not finish", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null && SyncService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(SyncService.class, started).create().startCommand(0, 1);
            }
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<PrivacyItem> records() {
        return AppDatabase.getInstance().getDaoSession().queryBuilder(PrivacyItem.class).list();
    }

    private static List<com.google.api.services.drive.model.File> remoteFiles() throws Exception {
        return await(DriveManager.getInstance().getTaskClient().listAppDataFilesAsync("*", new CancellationTokenSource()));
    }

    private static <T> T await(Task<T> task) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!task.isComplete() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!task.isSuccessful()) {
            throw new AssertionError("Drive call failed", task.getException());
        }
        return task.getResult();
    }
}
