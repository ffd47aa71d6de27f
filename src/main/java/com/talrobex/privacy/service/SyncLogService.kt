/*
 * A started service that uploads a Logan log file tagged with a feedback id. start puts the id
 * into an Intent, and onStartCommand passes it to handleIntent, which stops the service at once
 * when the id is missing or empty. Otherwise it hands a SendAction to Logan.send and calls
 * stopSelf. SendAction.sendLog posts the file as a multipart form with the encrypted id and
 * deletes it only on a success status. It then calls finish and stops the service through a weak
 * reference.
 */
package com.talrobex.privacy.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.dianping.logan.Logan
import com.dianping.logan.SendLogRunnable
import com.talrobex.privacy.network.ApiClient
import com.video.cap.common.util.Logger
import java.io.File
import java.lang.ref.WeakReference
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody

class SyncLogService : Service() {

    companion object {
        private const val TAG = "SyncLogService"
        private const val EXTRA_FEEDBACK_ID = "upload_feedback_id"

        fun start(context: Context, feedbackId: String) {
            try {
                val intent = Intent(context, SyncLogService::class.java)
                intent.putExtra(EXTRA_FEEDBACK_ID, feedbackId)
                // startService can throw, for example when background starts are refused, so the
                // call is fire-and-forget and failures are swallowed.
                context.startService(intent)
            } catch (exp: Exception) {
                // ignore
            }
        }
    }

    private fun handleIntent(intent: Intent?) {
        val feedbackId = intent?.getStringExtra(EXTRA_FEEDBACK_ID)
        if (feedbackId.isNullOrEmpty()) {
            stopSelf()
            return
        }
        sendLog(feedbackId)
        // stopSelf is called right after the runnable is handed to Logan; SendAction also calls
        // stopSelf later, when the service is still reachable.
        stopSelf()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        handleIntent(intent)
        // With START_NOT_STICKY the system does not restart the service after it is killed, so a
        // pending upload is not retried that way.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    private fun sendLog(feedbackId: String) {
        Logan.send(SendAction(this, feedbackId))
    }

    class SendAction(service: SyncLogService, private val feedbackId: String) : SendLogRunnable() {
        /**
         * A weak reference keeps the runnable from holding the service alive; if it has been
         * collected, get() returns null and stopSelf is skipped.
         */
        private val serviceRef: WeakReference<SyncLogService> = WeakReference(service)

        override fun sendLog(file: File?) {
            Logger.debug(TAG, "ready to upload logs, fileId: $feedbackId ,file is exits ${file?.exists()}, file path: ${file?.absolutePath}")
            file?.let {
                // A null or missing file returns here, skipping finish() and stopSelf below.
                if (!it.exists()) return
                // 上传到文件到log server
                val requestBody = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("id", ApiClient.encryptPayload(feedbackId))
                    .addFormDataPart(
                        "filedata", it.name,
                        RequestBody.create(MediaType.parse("application/x-zip-compressed"), it)
                    )
                    .build()
                // The form carries two parts: the encrypted feedback id as "id" and the log file
                // as "filedata", using the file's own name.
                val request = Request.Builder()
                    .url(ApiClient.ApiUrls.UPDATE_URL)
                    .post(requestBody)
                    .build()
                try {
                    // execute() blocks until the response arrives, on whichever thread Logan runs
                    // sendLog.
                    val resp = ApiClient.getInstance().loggingClient.newCall(request).execute()
                    Logger.debug(
                        TAG,
                        "upload log in service success, code is ${resp.code()}, message: ${resp.body()?.string()}"
                    )
                    // The file is deleted only when the server answers with a success status code. It
                    // is kept on an error status or when an exception is thrown.
                    if (resp.isSuccessful) {
                        it.delete()
                    }
                } catch (exp: Exception) {
                    Logger.debug(TAG, "upload log in service error: ${exp.message}")
                }
                // finish() runs whether the upload succeeded, got an error status or threw,
                // because the catch block handles every Exception.
                finish()
                val service = serviceRef.get()
                service?.stopSelf()
            }

        }
    }
}
