/*
 * Fills a MediaExtra for a HideFile on a background pool and hands it back through a fresh
 * LiveData per call. retrieveExtra queues an ExtraRetrieveTask, which reads the path, an optional
 * video duration and the media type, then posts the result once. The pool is built lazily on the
 * first request.
 */
package com.talrobex.privacy.util

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.talrobex.hide.file.HideFile
import com.talrobex.privacy.util.album.AlbumHelper
import com.talrobex.privacy.util.album.AlbumMediaInfo
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object HideFileExtraRetriever {

    private val parseThreadPoolLazy = lazy(ParseThreadPoolFactory)
    private val parseThreadPool: ThreadPoolExecutor
        get() = parseThreadPoolLazy.value

    /**
     * The returned LiveData holds no value until the task finishes; it is then set once.
     */
    fun retrieveExtra(file: HideFile): LiveData<MediaExtra> {
        val liveData = MutableLiveData<MediaExtra>()
        val extraRetrieveTask = ExtraRetrieveTask(file, liveData)
        parseThreadPool.submit(extraRetrieveTask)
        return liveData
    }

    class MediaExtra {

        var durationMs: Long = 0

        var mediaType: Int = 0

        var displayName: String = ""

        /**
         * False whenever isDriveAuthorized is false, regardless of mediaType.
         */
        val isPlayable: Boolean
            get() {
                val driveAuthorized = GoogleSignInHelper.isDriveAuthorized()
                if (!driveAuthorized) {
                    return false
                }
                return mediaType == 0 || mediaType == 2
            }
    }

    interface CloudSyncState<T> {
        fun get(): T
    }

    class VideoDurationGet(private val filePath: String?) : CloudSyncState<Long> {

        override fun get(): Long {
            // A null duration from getVideoDuration becomes 0.
            return AlbumMediaInfo.getVideoDuration(filePath) ?: 0L
        }
    }

    class Retriever(private val filePath: String) : CloudSyncState<Int> {

        override fun get(): Int {
            return AlbumHelper.AlbumFolderHelper.getMediaType(filePath)
        }
    }

    private class ExtraRetrieveTask(
        private val file: HideFile,
        private val data: MutableLiveData<MediaExtra>
    ) : Runnable {

        override fun run() {
            val extra = MediaExtra()
            // The display name and duration come from path, but the media type comes from
            // logicPath.
            extra.displayName = file.path
            // Non-video files keep durationMs at 0.
            if (file.type == HideFile.FileType.VIDEO.name) {
                extra.durationMs = VideoDurationGet(file.path).get()
            }
            extra.mediaType = Retriever(file.logicPath).get()
            // postValue is used because run executes on a pool thread, not the main thread.
            data.postValue(extra)
        }
    }

    private object ParseThreadPoolFactory : () -> ThreadPoolExecutor {

        override fun invoke(): ThreadPoolExecutor =
            ThreadPoolExecutor(3, 3, 5L, TimeUnit.SECONDS, LinkedBlockingQueue()).apply {
                allowCoreThreadTimeOut(true)
            }

    }
}
