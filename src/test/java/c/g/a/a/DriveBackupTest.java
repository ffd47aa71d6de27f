package c.g.a.a;

import static org.junit.Assert.assertEquals;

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

import java.nio.file.Files;
import java.util.List;

/**
 * The Drive side of cloud backup as the sync coordinator drives it: signed in with the app's sign-in
 * options, a new file gets a generated id and is uploaded under it (local Drive server on 127.0.0.1).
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
    public void signedInUploadKeepsTheGeneratedIdAndTheChunkedFolder() throws Exception {
        TaskDriveApi drive = DriveManager.getInstance().getTaskClient();
        java.io.File hidden = tmp.newFile("psfile_1+holiday");
        Files.write(hidden.toPath(), "jpeg bytes".getBytes());
        CloudFile cloudFile = new CloudFile();
        String folder = "Photo/A rather long album name.ldsPs";
        cloudFile.putChunkedValue("folder", folder, 25);

        String id = await(drive.generateIdsAsync(1, new CancellationTokenSource())).get(0);
        await(drive.uploadFileAsync(hidden, id, "holiday.jpg", "image/jpeg",
                cloudFile.getAppProperties(), new CancellationTokenSource()));

        List<File> listed = await(drive.listAppDataFilesAsync("*", new CancellationTokenSource()));
        assertEquals(1, listed.size());
        assertEquals(id, listed.get(0).getId());
        assertEquals(folder, CloudFile.joinChunks("folder", listed.get(0).getAppProperties()));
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
