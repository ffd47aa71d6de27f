package com.talrobex.cloudbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talrobex.cloudbackup.queue.TaskQueue;
import com.talrobex.cloudbackup.queue.TaskQueueWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The rules the sync rests on: which error the backup screen reports, and how many transfers run at once. */
@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest {

    @Test
    public void errorsResolveInTheOrderTheScreenReportsThem() {
        ErrorTracker errors = new ErrorTracker();
        errors.recordError(3, 0, new Exception("done"));
        errors.recordError(3, 7, new Exception("cancelled"));
        assertFalse(errors.hasErrors(3));
        assertEquals(0, errors.resolveResult().getCode());

        Exception network = new Exception("network");
        Exception local = new Exception("local space");
        Exception drive = new Exception("drive space");
        errors.recordError(3, 6, network);
        errors.recordError(0, 3, local);
        assertSame(local, errors.resolveResult().getError());
        errors.recordError(1, 4, drive);
        assertEquals(8, errors.resolveResult().getCode());
        errors.clearTaskErrors(0);
        assertEquals(4, errors.resolveResult().getCode());
        errors.recordError(2, 10, new Exception("sd card"));
        assertEquals(10, errors.resolveResult().getCode());
    }

    @Test
    public void atMostThreeTransfersRunAndEachFinishedOneLetsTheNextGo() throws Exception {
        List<String> dispatched = new ArrayList<>();
        TaskQueueWorker<String> queue = new TaskQueueWorker<>(new SyncListener<String>() {
            public void onStart(String task) {}
            public void onResult(int code, String task, Exception exception) {}
            public void dispatch(String task) { dispatched.add(task); }
            public boolean meetsPreconditions(String task) { return true; }
            public void setCallback(SyncCallback<String> callback) {}
            public void destroy() {}
        }, 3);
        for (int i = 1; i <= 5; i++) {
            queue.submit(task("file" + i, TaskQueue.Priority.PRIORITY_NORMAL));
        }
        settle(dispatched, 3);
        assertEquals(List.of("file1", "file2", "file3"), dispatched);

        queue.submit(task("query", TaskQueue.Priority.PRIORITY_IMMEDIATE));
        settle(dispatched, 4);
        assertEquals("query", dispatched.get(3));

        queue.next();
        settle(dispatched, 5);
        assertEquals(List.of("file1", "file2", "file3", "query", "file4"), dispatched);
        assertFalse(queue.isComplete());
        queue.cancel();
        assertTrue(queue.isComplete());
    }

    private static TaskQueue.QueueTask<String> task(String key, int priority) {
        TaskQueue.QueueTask<String> task = new TaskQueue.QueueTask<>();
        task.key = key;
        task.data = key;
        task.priority = priority;
        return task;
    }

    /** The reader thread posts to the main looper; lets both run until count tasks went out, and a while longer. */
    private static void settle(List<String> dispatched, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5_000;
        int extra = 20;
        while (System.currentTimeMillis() < end && (dispatched.size() < count || extra-- > 0)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
