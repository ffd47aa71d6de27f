package com.talrobex.privacy.lib.core.service.alive.job;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.talrobex.privacy.lib.core.service.MonitorAppService;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobAliveService extends JobService {

    // Job IDs for different JobInfo.
    public static final int JOB_ID_PERIODIC = 1;
    public static final int JOB_ID_CHARGING = 2;
    public static final int JOB_ID_IDLE = 3;
    public static final int JOB_ID_NETWORK = 4;

    /**
     * With job ID 2, for example, the message becomes "waked_by_jobSchedule_for_charging".
     */
    private static final String WAKE_PREFIX = "waked_by_jobSchedule_for_";

    private Intent createWakeIntent(JobParameters params) {
        Intent intent = new Intent(this, MonitorAppService.class);
        Bundle bundle = new Bundle();

        StringBuilder builder = new StringBuilder();
        builder.append(WAKE_PREFIX);
        switch (params.getJobId()) {
            case JOB_ID_PERIODIC:
                builder.append("periodic");
                break;
            case JOB_ID_CHARGING:
                builder.append("charging");
                break;
            case JOB_ID_IDLE:
                builder.append("idle");
                break;
            case JOB_ID_NETWORK:
                builder.append("network");
                break;
            // An ID outside 1 to 4 leaves only the bare prefix as the message.
            default:
                break;
        }

        bundle.putString("wake_msg", builder.toString());
        bundle.putBoolean("wake_statis", true);
        intent.putExtras(bundle);

        return intent;
    }

    @Override
    public boolean onStartJob(JobParameters params) {

        Intent intent = createWakeIntent(params);
        ContextCompat.startForegroundService(this, intent);
        // Starting the service is all the work there is, so the job is reported done with no
        // request to reschedule.
        jobFinished(params, false);
        // Return false to release the WakeLock, received from JobScheduler, earlier.
        return false;
    }

    /**
     * Returning false tells the scheduler not to retry a job that was stopped early.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
