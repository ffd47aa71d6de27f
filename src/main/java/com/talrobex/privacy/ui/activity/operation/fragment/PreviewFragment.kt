/*
 * Shows a full-screen preview of one HideFile passed in the fragment arguments. Images load
 * through Glide into a zoomable PhotoView. Anything else shows a Glide-loaded thumbnail with a
 * play button that opens either the in-app video player or an external viewer. A shared
 * ImageLoadListener hides the loading spinner once Glide delivers a resource. Zoom and tap events
 * are forwarded to PreviewActivity so it can toggle its title and bottom bars.
 */
package com.talrobex.privacy.ui.activity.operation.fragment

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.talrobex.hide.file.HideFile
import com.talrobex.hide.media.isImage
import com.talrobex.privacy.R
import com.talrobex.privacy.base.BaseFragment
import com.talrobex.privacy.ext.setGone
import com.talrobex.privacy.ext.setVisible
import com.talrobex.privacy.ui.activity.operation.PreviewActivity
import com.talrobex.privacy.ui.activity.video.VideoPlayActivity
import com.talrobex.privacy.ui.activity.video.playerproxy.VideoPlay
import com.talrobex.privacy.ui.widget.photoview.PhotoView
import com.talrobex.privacy.util.stats.StatisticsReporter
import java.io.File
import java.util.ArrayList

class PreviewFragment : BaseFragment() {
    override val layoutResource: Int = R.layout.fragment_preview

    /**
     * 文件统一选择调用打开视频/其它媒体文件播放
     */
    private fun chooseOpenVideoOrOtherMediaPlay(path: String, fileName: String, type: String) {
        // Does nothing when the path or the MIME type is empty, so a tap on a file without a type
        // has no effect.
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(type)) {
            // Only types starting with "video/" go to the in-app player; for example "audio/mpeg"
            // falls through to the external ACTION_VIEW intent.
            if (type.startsWith("video/")){
                StatisticsReporter.getInstance().sendStatisticWithExtra("player", "player_open", "preview", false)
                val listVideo = ArrayList<VideoPlay.Video>()
                listVideo.add(VideoPlay.Video().apply {
                    title = fileName
                    url = "file://${path}"
                })
                // The list holds a single entry, so index 0 starts playback with that file.
                VideoPlayActivity.start(context, listVideo, 0)
            }else{
                // Any exception from startActivity, such as no app handling the type, is caught
                // and the tap silently does nothing.
                try {
                    startActivity(generateVideoAudioIntent(path, type))
                }catch (e:Exception){}
            }
        }
    }

    /**
     * Builds a view intent for the file with the given MIME type; the data URI comes from getUri,
     * which may also add a read-grant flag.
     */
    private fun generateVideoAudioIntent(filePath: String, dataType: String): Intent {
        val intent = Intent(Intent.ACTION_VIEW)

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("oneshot", 0)
        intent.putExtra("configchange", 0)
        val uri: Uri? = getUri(intent,File(filePath))
        intent.setDataAndType(uri, dataType)
        return intent
    }

    /**
     * On API 24 (N) and above the file is exposed through a FileProvider content URI, because file
     * URIs cannot be passed to other apps there; older versions use a plain file URI.
     */
    private fun getUri(intent: Intent, file: File): Uri? {
        val uri: Uri?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = activity?.let {
                // The authority is the host app's package name plus ".provider", so it must match
                // a provider declared with that authority.
                FileProvider.getUriForFile(it, activity?.packageName.toString() + ".provider", file)
            } ?: return null
            // Lets the receiving app read the content URI without holding storage permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            uri = Uri.fromFile(file)
        }
        return uri
    }

    override fun initView() {
        // The file arrives as a Serializable under PREVIEW_FRAGMENT_FILE_CODE; a missing or
        // wrong-typed argument leaves the view untouched.
        val file = arguments?.getSerializable(PREVIEW_FRAGMENT_FILE_CODE) as? HideFile
        file?.let {
            //加载成功前，显示进度条
            requireView().findViewById<ProgressBar?>(R.id.pbLoading)?.setVisible()

            // One listener serves both branches; it only hides pbLoading on success.
            val listener = ImageLoadListener(this)
            if (it.isImage()) {
                //显示imageView，隐藏videoView
                requireView().findViewById<View>(R.id.viewStubImage).setVisible()
                requireView().findViewById<View>(R.id.viewStubVideo).setGone()
                //设置图片加载缩放操作
                requireView().findViewById<PhotoView>(R.id.imageViewImage).reset()
                // Loading is posted to the view's queue so it runs after the current layout pass
                // rather than inline in initView.
                requireView().findViewById<PhotoView>(R.id.imageViewImage).post(LoadImageIntoPhotoView(it, listener, this))
                requireView().findViewById<PhotoView>(R.id.imageViewImage)
                    .setScaleActionListener(object : PhotoView.ScaleActionListener {
                        override fun onScaleAction() {
                            StatisticsReporter.getInstance().sendStatisticWithExtra("space_tools", "preview_img_click", "zoom", false)
                            (activity as? PreviewActivity)?.updateTitleBottomUI(true)
                        }
                    })
                requireView().findViewById<PhotoView>(R.id.imageViewImage).setOnClickListener { (activity as? PreviewActivity)?.updateTitleBottomUI() }
            } else {
                //显示videoView，隐藏imageView
                requireView().findViewById<View>(R.id.viewStubVideo).setVisible()
                requireView().findViewById<View>(R.id.viewStubImage).setGone()
                requireView().findViewById<ImageView>(R.id.imageViewVideo).post(LoadVideoThumbnail(it, listener, this))
                // The click listener reads path, name and MIME type from the HideFile at tap time
                // and routes to chooseOpenVideoOrOtherMediaPlay.
                requireView().findViewById<ImageView>(R.id.imageViewVideoPlay).setOnClickListener(VideoPlayClickListener(it, this))
            }
        }
    }

    private class VideoPlayClickListener(private val file: HideFile, private val context: PreviewFragment) : View.OnClickListener {
        override fun onClick(v: View) {
            context.chooseOpenVideoOrOtherMediaPlay(file.path, file.fileName, file.mimeType)
        }
    }

    private class LoadVideoThumbnail(private val file: HideFile, private val listener: ImageLoadListener, private val context: PreviewFragment) : Runnable {
        override fun run() {
            // Skips loading if the fragment has lost its context by the time the posted runnable
            // runs.
            context.context?.let {
                Glide.with(it).load(file.path).listener(listener).into(
                    context.requireView().findViewById<ImageView>(R.id.imageViewVideo)
                )
            }
        }
    }

    private class LoadImageIntoPhotoView(private val file: HideFile, private val listener: ImageLoadListener, private val context: PreviewFragment) : Runnable {
        override fun run() {
            context.context?.let {
                Glide.with(it).load(file.path).listener(listener).into(
                    context.requireView().findViewById<PhotoView>(R.id.imageViewImage)
                )
            }
        }
    }

    /**
     * Returning false from both callbacks lets Glide apply its default handling: the drawable is
     * set into the target on success, and the error placeholder is shown on failure.
     */
    private class ImageLoadListener constructor(private val context: PreviewFragment) : RequestListener<String, GlideDrawable> {
        override fun onResourceReady(resource: GlideDrawable?, model: String?, target: Target<GlideDrawable>?, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
            context.view?.findViewById<ProgressBar?>(R.id.pbLoading)?.setGone()
            return false
        }

        /**
         * No spinner handling here, so on a load failure pbLoading stays visible.
         */
        override fun onException(e: Exception?, model: String?, target: Target<GlideDrawable>?, isFirstResource: Boolean): Boolean {
            return false
        }
    }

    companion object {
        /**
         * Argument key under which the caller stores the HideFile to preview.
         */
        const val PREVIEW_FRAGMENT_FILE_CODE = "preview_fragment_file_code"

    }
}
