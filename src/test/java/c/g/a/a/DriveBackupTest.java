package c.g.a.a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;
import com.google.api.services.drive.model.File;
import com.talrobex.cloudbackup.data.CloudFile;
import com.talrobex.google.account.GoogleAccountManager;

import localdrive.LocalDriveServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.List;

/**
 * The Drive side of cloud backup, through the client the sync coordinator uses, signed in with the
 * app's sign-in options, against the local Drive server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DriveBackupTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LocalDriveServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalDriveServer.start(0, tmp.newFolder("drive"));
        System.setProperty("drive.root_url", server.rootUrl());
        Application app = RuntimeEnvironment.getApplication();
        GoogleSignIn.getClient(app, GoogleAccountManager.getSignInOptions()).getSignInIntent();
        GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "owner@example.com")).getResult();
        DriveManager.getInstance().initWithAccount(app, account);
    }

    @After
    public void tearDown() {
        System.clearProperty("drive.root_url");
        server.stop();
    }

    @Test
    public void hiddenFileGoesIntoAppDataWithItsPropertiesAndComesBack() throws Exception {
        TaskDriveApi drive = DriveManager.getInstance().getTaskClient();
        java.io.File hidden = tmp.newFile("psfile_1+holiday.jpg");
        byte[] content = "jpeg bytes".getBytes();
        Files.write(hidden.toPath(), content);
        CloudFile cloudFile = new CloudFile();
        String folder = "Photo/A rather long album name.ldsPs";
        cloudFile.putChunkedValue("folder", folder, 25);
        cloudFile.putChunkedValue("filename", "holiday.jpg");

        String id = await(drive.generateIdsAsync(1, null)).get(0);
        File uploaded = await(drive.uploadFileAsync(hidden, id, "holiday.jpg", "image/jpeg",
                cloudFile.getAppProperties(), new CancellationTokenSource()));
        assertEquals(id, uploaded.getId());

        File listed = await(drive.listAppDataFilesAsync("*", new CancellationTokenSource())).get(0);
        assertEquals(id, listed.getId());
        assertEquals(content.length, listed.getSize().longValue());
        assertEquals("holiday.jpg", listed.getOriginalFilename());
        assertEquals(folder, CloudFile.joinChunks("folder", listed.getAppProperties()));

        ByteArrayOutputStream restored = new ByteArrayOutputStream();
        await(drive.downloadFileToAsync(restored, id, new CancellationTokenSource()));
        assertArrayEquals(content, restored.toByteArray());

        await(drive.deleteFileAsync(id, new CancellationTokenSource()));
        assertTrue(await(drive.listAppDataFilesAsync("*", null)).isEmpty());
    }

    /** Tasks.await refuses the main thread, which the test runs on. */
    private static <T> T await(Task<T> task) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!task.isComplete() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        if (!task.isSuccessful()) {
            throw new AssertionError("Drive call failed", task.getException());
        }
        return task.getResult();
    }
}
