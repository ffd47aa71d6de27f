package c.g.a.a;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;

import org.robolectric.RuntimeEnvironment;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import localdrive.LocalDriveServer;

/** The app's Drive client, pointed by drive.root_url at the local Drive server. */
@RunWith(RobolectricTestRunner.class)
public class DriveLocalServerTest {
    private LocalDriveServer server;
    private java.io.File dir;

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("drive").toFile();
        server = LocalDriveServer.start(0, new java.io.File(dir, "server"));
        System.setProperty("drive.root_url", server.rootUrl());
        GoogleAccountCredential credential = new GoogleAccountCredential(
                RuntimeEnvironment.getApplication(), "oauth2:" + DriveScopes.DRIVE_APPDATA) {
            @Override
            public String getToken() {
                return "local-token";
            }
        };
        credential.setSelectedAccount(new Account("user@example.com", "com.google"));
        DriveManager.getInstance().initDrive(credential);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("drive.root_url");
    }

    @Test
    public void uploadsListsAndDownloadsAnAppDataFile() throws Exception {
        BlockingDriveApi client = DriveManager.getInstance().getBlockingClient();
        java.io.File local = new java.io.File(dir, "photo.jpg");
        Files.write(local.toPath(), "picture bytes".getBytes(StandardCharsets.UTF_8));

        File uploaded = client.uploadFile(local, null, "IMG_1.jpg", "image/jpeg",
                Collections.singletonMap("path", "/hide/IMG_1.jpg"));

        List<File> files = client.listAppDataFiles(null);
        assertEquals(1, files.size());
        assertEquals(uploaded.getId(), files.get(0).getId());
        assertEquals("photo.jpg", files.get(0).getName());
        assertEquals("IMG_1.jpg", files.get(0).getOriginalFilename());
        assertEquals(13L, (long) files.get(0).getSize());
        assertEquals("/hide/IMG_1.jpg", files.get(0).getAppProperties().get("path"));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        client.downloadFileTo(out, uploaded.getId());
        assertEquals("picture bytes", out.toString("UTF-8"));

        client.deleteFile(uploaded.getId());
        assertEquals(0, client.listAppDataFiles(null).size());
    }
}
