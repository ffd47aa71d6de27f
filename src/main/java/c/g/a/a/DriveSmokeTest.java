/*
 * Exercises the task client by hand: each method starts Drive work through DriveManager's
 * TaskDriveApi with no cancellation token and only logs the outcome. Listeners added without an
 * executor run on the main thread, and the complete listener fires on success and on failure
 * alike. DriveManager must be initialized first, or the Drive calls are skipped.
 */
package c.g.a.a;

import android.util.Log;

import java.io.File;
import java.util.HashMap;

public class DriveSmokeTest {

    /**
     * Fixed Drive file ID that downloadVideo fetches.
     */
    private static final String FILE_ID = "1qpmCc7UPW2f76bQP2UehpKXmmsftTVELNEAAQafdxvqlVS7J5w";

    public void testGenerateIds() {
        // Asks for one appDataFolder ID and logs the first one returned.
        DriveManager.getInstance().getTaskClient().generateIdsAsync(1, null)
                .addOnCompleteListener(task -> {

                })
                .addOnSuccessListener(list -> {
                    if (list != null && !list.isEmpty()) {
                        String firstId = list.get(0);
                        Log.e("info", "testGenerateIds: " + firstId);
                    }
                })
                .addOnFailureListener(e -> {
                    Log.e("info", "testGenerateIds: " + e.getMessage());
                });
    }

    public void testTimedGenerations() {

        // All five uploads share this start time, so each logged cost is measured from the same
        // moment.
        long start = System.currentTimeMillis();
        Log.e("info", "test: 开始的时间 = " + start);
        // The uploads are queued on the task client's network pool and run concurrently up to its
        // core thread count, so their completion order may differ from 1 to 5.
        logTiming(1, start);
        logTiming(2, start);
        logTiming(3, start);
        logTiming(4, start);
        logTiming(5, start);
    }


    public void downloadVideo() {

        // If the tmp directory under external storage is missing, opening the output stream throws
        // and the failure listener logs the message.
        File targetFile = new File(android.os.Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "tmp"
                + File.separator + "download.mp4");

        DriveManager.getInstance()
                .getTaskClient()
                .downloadFileAsync(targetFile, FILE_ID, null)
                .addOnCompleteListener(task -> {

                    Log.e("info", "downloadVideo: addOnCompleteListener ");

                })
                .addOnSuccessListener(unused -> {
                    Log.e("info", "downloadVideo: addOnSuccessListener ");
                })
                .addOnFailureListener(e -> {
                    Log.e("info", "downloadVideo: addOnFailureListener " + e.getMessage());
                });
    }

    public void queryAll() {
        // Lists every appDataFolder file with all fields, paging through, and logs the count.
        DriveManager.getInstance().getTaskClient().listAppDataFilesAsync("*", null)
                .addOnCompleteListener(task -> {

                    Log.e("info", "queryAll: addOnCompleteListener ");

                })
                .addOnSuccessListener(files -> {
                    if (files != null) {
                        Log.e("info", "queryAll: addOnSuccessListener " + files.size());
                    }

                })
                .addOnFailureListener(e -> {
                    Log.e("info", "queryAll: addOnFailureListener ");
                });
    }

    private long elapsedMillis(long now, long start) {
        return now - start;
    }

    private void logTiming(int fileNumber, long start) {

        // Reads N.mp4 from the external storage root, where N is fileNumber.
        File targetFile = new File(android.os.Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + fileNumber + ".mp4");

        DriveManager.getInstance()
                .getTaskClient()
                .uploadFileAsync(targetFile, "", "", "", new HashMap<>(), null)
                .addOnCompleteListener(task -> {
                    long now = System.currentTimeMillis();
                    Log.e("info", "test: " + fileNumber + ".mp4 addOnCompleteListener cost = " + elapsedMillis(now, start) + "ms, now = " + now);

                })
                .addOnSuccessListener(file -> {
                    if (file != null) {
                        long now = System.currentTimeMillis();
                        Log.e("info", "test: " + fileNumber + ".mp4 addOnSuccessListener cost = " + elapsedMillis(now, start) + "ms, success = " + file.getId() + ", now = " + now);
                    }
                })
                .addOnFailureListener(e -> {
                    long now = System.currentTimeMillis();
                    Log.e("info", "test: " + fileNumber + ".mp4 addOnFailureListener cost = " + elapsedMillis(now, start) + "ms ， error = " + e.getMessage() + ", now = " + now);
                });
    }
}
