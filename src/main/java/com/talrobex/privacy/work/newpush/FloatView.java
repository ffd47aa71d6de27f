package com.talrobex.privacy.work.newpush;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one Builder, and so one window view cache, for the whole process.
 */
public class FloatView {

    private static Builder instance;

    /**
     * The first caller's context is kept; contexts passed on later calls are ignored.
     */
    public static Builder getInstance(Context context) {
        synchronized (FloatView.class) {
            if (instance == null) {
                instance = new Builder(context);
            }
        }
        return instance;
    }


    public static class Builder {

        private Context context;
        private WindowManager windowManager;
        private WindowManager.LayoutParams params;
        private View view;
        /**
         * -1 means no fixed size, so setSize picks MATCH_PARENT or WRAP_CONTENT; since
         * MATCH_PARENT is also -1, setting it here counts as unset.
         */
        private int width = -1;
        private int height = -1;
        private Map<Integer, View> viewCache = new HashMap<>();

        public Builder(Context context) {
            this.context = context;
            params = new WindowManager.LayoutParams();
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // 整个window的格式
            params.format = PixelFormat.RGBA_8888;
            // 可以做到不抢焦点，并且触摸事件穿透
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            // From Android O only the overlay type may be used for app windows; older releases use
            // TYPE_PHONE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
        }

        /**
         * Flags are only added, never cleared, and they persist across later shows on the shared
         * Builder.
         */
        public Builder addFlags(int flag) {
            params.flags = params.flags | flag;
            return this;
        }

        /**
         * 删除指定的windowView
         */
        public void removeView(int layoutId) {
            // Clearing the cache entry makes the next inflateView inflate a fresh view.
            if (viewCache.get(layoutId) != null) {
                if (viewCache.get(layoutId).getParent() != null) {
                    windowManager.removeViewImmediate(viewCache.get(layoutId));
                }
                viewCache.put(layoutId, null);
            }
        }

        /**
         * 设置Gravity
         */
        public Builder setGravity(int gravity) {
            params.gravity = gravity;
            return this;
        }

        /**
         * 设置高度
         */
        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        /**
         * 设置宽度
         */
        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }


        /**
         * 处理Y坐标
         */
        public Builder setOffsetY(boolean isFullScreen, int y) {
            if (!isFullScreen) {
                if (y == 0) {
                    // Default offset of 25dp, rounded to pixels, e.g. density 1.5 gives 37.5 + 0.5
                    // → 38 px. Full screen leaves params.y unchanged.
                    params.y = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, context.getResources().getDisplayMetrics()) + 0.5f);
                } else {
                    params.y = y;
                }
            }
            return this;
        }

        /**
         * 处理尺寸
         */
        public Builder setSize(boolean isFullWidth, boolean isFullHeight) {
            // Call after setWidth and setHeight; only explicit sizes set before this call are
            // applied.
            if (width != -1) {
                params.width = width;
            } else {
                if (isFullWidth) {
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                } else {
                    params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                }
            }
            if (height != -1) {
                params.height = height;
            } else {
                if (isFullHeight) {
                    params.height = WindowManager.LayoutParams.MATCH_PARENT;
                } else {
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                }
            }
            return this;
        }

        /**
         * 加载布局
         */
        public Builder inflateView(int layoutId, OnViewReadyListener listener) {
            // A cached view is removed from the window before reuse so show() can add it again;
            // a cached view that was never attached is reused as it is.
            if (viewCache.get(layoutId) == null) {
                view = LayoutInflater.from(context).inflate(layoutId, null);
                viewCache.put(layoutId, view);
            } else {
                view = viewCache.get(layoutId);
                if (view.getParent() != null) {
                    windowManager.removeView(view);
                }
            }
            if (listener != null) {
                listener.onInflated(view);
            }
            return this;
        }

        public void show() {
            // Adds the last inflated view; adding the same view twice without removal throws.
            windowManager.addView(view, params);
        }
    }

    public interface OnViewReadyListener {
        void onInflated(View view);
    }
}
