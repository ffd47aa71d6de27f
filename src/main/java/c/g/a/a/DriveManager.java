/*
 * Holds one process-wide Drive service and lazily built Drive clients. initWithAccount or
 * initDrive must run first: until then getDrive returns null and each BlockingDriveClient method
 * skips its Drive request. getTaskClient builds the blocking client before the task client,
 * because TaskDriveClient runs its work through it.
 */
package c.g.a.a;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import java.util.Collections;

/**
 * Drive 实例管理， 顺便使用单例方式管理
 */
public class DriveManager {

    private DriveManager(){}

    /**
     * The nested holder class is loaded on the first getInstance call, so the JVM's class
     * initialization creates the instance lazily and once.
     */
    private static class Holder {
        private static final DriveManager INSTANCE = new DriveManager();
    }

    public static DriveManager getInstance(){
        return DriveManager.Holder.INSTANCE;
    }


    @Nullable
    private Drive drive;

    @Nullable
    private TaskDriveClient taskClient;

    @Nullable
    private BlockingDriveClient blockingClient;

    public TaskDriveApi getTaskClient(){
        ensureTaskClient();
        return taskClient;
    }

    private void ensureTaskClient() {
        ensureBlockingClient();
        if(taskClient == null){
            taskClient = new   TaskDriveClient(blockingClient);
        }
    }

    public BlockingDriveApi getBlockingClient(){
        ensureBlockingClient();
        return blockingClient;
    }

    private void ensureBlockingClient() {
        if(blockingClient == null){
            blockingClient = new   BlockingDriveClient();
        }
    }

    @Nullable
    public Drive getDrive() {
        return drive;
    }

    /**
     * Asks only for the DRIVE_APPDATA scope and binds the credential to the signed-in account
     * before building Drive.
     */
    public void initWithAccount(Context context, GoogleSignInAccount account){
        GoogleAccountCredential credential =
                GoogleAccountCredential.usingOAuth2(
                        context, Collections.singleton(DriveScopes.DRIVE_APPDATA));

        credential.setSelectedAccount(account.getAccount());

        initDrive(credential);

    }

    public void initDrive(GoogleAccountCredential credential){
        // Build a new authorized API client service.
        drive =
                new Drive.Builder(
                        new NetHttpTransport(),
                        new com.google.api.client.json.gson.GsonFactory(),
                        createRequestInitializer(credential))
                        .setApplicationName("com.example.cloudbackup")
                        .setRootUrl(System.getProperty("drive.root_url", Drive.DEFAULT_ROOT_URL))
                        .build();
    }

    /**
     * 扩展一下限制超时时长
     */
    private static HttpRequestInitializer createRequestInitializer(HttpRequestInitializer credential) {
        // Wraps the credential so each request is authorized first and then gets 10-second
        // connect, read and write timeouts.
        return request -> {
            credential.initialize(request);
            request.setConnectTimeout(10 * 1000);
            request.setReadTimeout(10 * 1000);
            request.setWriteTimeout(10 * 1000);
            //自动重试3次
            request.setNumberOfRetries(3);
        };
    }

}
