package com.talrobex.privacy.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.util.ImageRotateSaver;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.manager.PhotoHistoryManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

/**
 * Surface callback that opens the first front camera into the surface on a background thread and
 * saves a picture through PhotoHistoryManager.
 */
public class CameraCapture implements SurfaceHolder.Callback {
    private static final String TAG = "SurfaceHolder";
    private WeakReference<Activity> activityRef;
    private final int jpegQuality = 100;
    private Camera camera;
    private boolean capturing = false;
    private boolean destroyed = false;

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        // The camera opens off the caller's thread, so surfaceDestroyed can run first; destroyed
        // is checked after startPreview and the camera is released if it is set.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                try {
                    // Only the first front-facing camera is used; without one, camera stays null
                    // and takePicture returns early.
                    for (int cameraId = 0, n = Camera.getNumberOfCameras(); cameraId < n; cameraId++) {
                        Camera.getCameraInfo(cameraId, cameraInfo);
                        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            Logger.log(TAG, "Camera open");
                            camera = Camera.open(cameraId);
                            Logger.log(TAG, "Camera open end");
                            camera.setPreviewDisplay(holder);
                            // Without an activity, 90 degrees is used, the same value as
                            // ROTATION_0.
                            if (activityRef != null) {
                                camera.setDisplayOrientation(getDisplayOrientation(activityRef.get()));
                            } else {
                                camera.setDisplayOrientation(90);
                            }
                            camera.startPreview();
                            if (destroyed) {
                                releaseCamera();
                                return;
                            } else {
                                configureParameters();
                                break;
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    Logger.log(TAG, "Camera open error " + e.getMessage());
                }
            }
        });
    }

    public CameraCapture() {
        super();
    }

    public CameraCapture(Activity activity) {
        super();
        this.activityRef = new WeakReference<>(activity);
    }


    /**
     * Any existing file is deleted first; PNG is lossless, so the quality of 90 has no effect.
     */
    public void saveBitmap(Bitmap bitmap, File file) {
        try {
            if (file.exists()) {
                file.delete();
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Set before release so a background open that finishes later releases its own camera.
        destroyed = true;
        activityRef = null;
        releaseCamera();
    }

    /**
     * Synchronized because both surfaceDestroyed and the background open can call it.
     */
    private synchronized void releaseCamera() {
        if (camera == null) {
            return;
        }
        Logger.log(TAG, "Camera close");
        try {
            camera.stopPreview();
            camera.release();
            camera = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void configureParameters() {
        Camera.Parameters cameraParameters = camera.getParameters();
        cameraParameters.setPictureFormat(ImageFormat.JPEG);
        cameraParameters.setJpegQuality(jpegQuality);
        try {
            // The current preview size is reused as the picture size; if the camera rejects it,
            // only format and quality are applied.
            int width = cameraParameters.getPreviewSize().width;
            int height = cameraParameters.getPreviewSize().height;
            cameraParameters.setPreviewSize(width, height);
            cameraParameters.setPictureSize(width, height);
            camera.setParameters(cameraParameters);
        } catch (Throwable throwable) {
            cameraParameters = camera.getParameters();
            cameraParameters.setPictureFormat(ImageFormat.JPEG);
            cameraParameters.setJpegQuality(jpegQuality);
            camera.setParameters(cameraParameters);
        }
    }

    public void takePicture() {
        try {
            // capturing is never cleared, so each instance takes at most one picture.
            if (capturing || camera == null) {
                return;
            }
            capturing = true;

            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(final byte[] data, Camera camera) {


                    // Decoding happens in the callback; rotation and the file write run on a
                    // background thread.
                    final Bitmap photo = BitmapFactory.decodeByteArray(data, 0, data.length);

                    ThreadUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            PrivacySettings.setShowSelfieTipsDialog(true);
                            final String path = PhotoHistoryManager.getInstance().newPhotoPath();
                            // The photo is rotated 270 degrees and kept as lastBitmap before the
                            // file is written; prefs are saved only after the write.
                            Bitmap rotatedPhoto = ImageRotateSaver.INSTANCE.rotateBitmap(photo, 270);
                            PhotoHistoryManager.getInstance().lastBitmap = rotatedPhoto;
                            saveBitmap(rotatedPhoto, new File(path));
                            PhotoHistoryManager.getInstance().saveToPrefs();
                        }
                    });
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps display rotation to camera orientation: ROTATION_0 gives 90, ROTATION_180 gives 270,
     * ROTATION_270 gives 180, and ROTATION_90 stays 0.
     */
    public static int getDisplayOrientation(Activity activity) {
        int result = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                result = 90;
                break;
            case Surface.ROTATION_180:
                result = 270;
                break;
            case Surface.ROTATION_270:
                result = 180;
                break;
        }
        return result;

    }


}
