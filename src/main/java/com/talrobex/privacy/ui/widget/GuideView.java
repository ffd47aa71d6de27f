/*
 * Draws a full-screen guide overlay over an Activity's content and places hint views around a
 * target view. The static Builder fills one shared GuideView, and show() adds it to the content
 * frame and listens for the target's global layout. Once the target has a non-zero size,
 * onGlobalLayout records its window position, center and radius. It then adds either a copy of the
 * app row with a bottom button (when a model is set) or the private-message dialog with an
 * optional image. onDraw paints the shade from that state, and hide() detaches everything and
 * clears the layout state so the view can be shown again.
 */
package com.talrobex.privacy.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.talrobex.framework.utils.AdLogUtils.Logger;
import com.talrobex.privacy.R;
import com.talrobex.privacy.util.DensityUtils;

import core.data.model.app.bean.AppItem;

public class GuideView extends RelativeLayout implements ViewTreeObserver.OnGlobalLayoutListener {


    /**
     * Circle center in this view's coordinates; a value given through setCenter is kept, otherwise
     * onGlobalLayout derives it from the target.
     */
    private int[] center;
    /**
     * Zero means not yet known; onGlobalLayout then sets it to half the target's diagonal, and
     * reset sets it back to zero.
     */
    private int radius;

    /**
     * Set once the target has been measured with a non-zero size; until then onDraw and the size
     * helpers do nothing.
     */
    private boolean targetReady;
    private PorterDuffXfermode xfermode;
    // 最终在Canvas上绘制内容
    private Bitmap bitmap;
    private Canvas canvas;
    private int bgColor;

    private Paint paint;

    private View targetView;
    private Context context;
    /**
     * Target's top-left in window coordinates, captured in onGlobalLayout; the add methods read
     * it, so they must run after it is set.
     */
    private int[] targetLocation;

    /**
     * When non-null, selects the app-item guide; when null, the private-message guide.
     */
    private AppItem model;

    private GuideClickListener clickListener;
    /**
     * Decides whether the image and the circle are drawn, and is the value passed back to the
     * click listener.
     */
    private boolean showPrivateMsgGuideIcon;

    private final String TAG = GuideView.class.getSimpleName();


    public GuideView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Inflates the button without attaching it, so addGuideContent can add it with bottom-centered
     * params; its cancel button reports showPrivateMsgGuideIcon to the listener.
     */
    @NonNull
    private View createButtonView() {
        View content = LayoutInflater.from(context).inflate(R.layout.item_button, this, false);
        content.findViewById(R.id.cancel_btn)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onGuideClick(showPrivateMsgGuideIcon);
                        }
                    }
                });
        return content;
    }

    /**
     * Builds the private-message guide: the overlay becomes clickable, the image is added only
     * when the flag is set, and the dialog is pinned to the bottom center.
     */
    private void addPrivateMsgGuideView() {
        setClickable(true);
        if (showPrivateMsgGuideIcon) {
            addImageGuideView();
        }
        View dialog = LayoutInflater.from(context).inflate(R.layout.dialog_hider_private_msg_guide, this, false);
        Button okButton = dialog.findViewById(R.id.btn_confirm);
        // Without the image, the confirm button's text is replaced with the plain ok string.
        if (!showPrivateMsgGuideIcon){
            okButton.setText(R.string.ok);
        }
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onGuideClick(showPrivateMsgGuideIcon);
                }
            }
        });
        addView(dialog, createLayoutParams());
    }

    /**
     * Places the image 64 dp left of the target's left edge and one radius below its top; with the
     * target at (300, 500), radius 75 and 64 dp = 192 px, it lands at (108, 575).
     */
    private void addImageGuideView() {
        View image = LayoutInflater.from(context).inflate(R.layout.guide_imageview, this, false);
        image.setX(targetLocation[0] - DensityUtils.dp2px(getContext(), 64.0f));
        image.setY(targetLocation[1] + radius);
        addView(image);
    }

    /**
     * Chooses the guide by model: a model yields the app row plus the bottom button, and no model
     * yields the private-message dialog.
     */
    private void addGuideContent() {

        if (model != null) {
            addAppItemView();
            addView(createButtonView(), createLayoutParams());
        } else {
            addPrivateMsgGuideView();
        }

    }

    /**
     * Returns half the target's diagonal, or -1 before the target is ready; a 120 × 90 target
     * gives sqrt(14400 + 8100) / 2 = 75.
     */
    private int getTargetViewRadius() {
        if (targetReady) {
            final int[] size = getTargetViewSize();
            final int width = size[0];
            final int height = size[1];
            return (int) (Math.sqrt(width * width + height * height) / 2.0);
        }
        return -1;
    }

    /**
     * Returns the target's width and height, or {-1, -1} before the target is ready.
     */
    private int[] getTargetViewSize() {
        int[] size = new int[]{-1, -1};
        if (targetReady) {
            size[0] = targetView.getWidth();
            size[1] = targetView.getHeight();
        }
        return size;
    }

    /**
     * Copies the target app row (icon, label, hide or dual badge) into the overlay at the target's
     * position, raised by the status-bar height in the same way as center.
     */
    private void addAppItemView() {
        View content = LayoutInflater.from(context).inflate(R.layout.main_hider_app_item, this, false);

        int statusBarHeight = DensityUtils.getStatusBarHeight(context, targetView);
        ImageView tvIcon = content.findViewById(R.id.iv_avatar);
        ImageView ivHideIcon = content.findViewById(R.id.iv_hide_icon);
        TextView tvAppName = content.findViewById(R.id.tv_title);
        content.findViewById(R.id.app_hide_status_layout).setVisibility(VISIBLE);
        // Uses the model's drawable when it has one; otherwise Glide loads the package icon file
        // and falls back to the default folder image on error.
        if (model.getIcon() != null) {
            tvIcon.setImageDrawable(model.getIcon());
        } else {
            Glide.with(context).load(com.elrozo.virtual.os.VEnvironment.getPackageIconFile(model.packageName).getPath())
                    .error(R.drawable.ic_image_folder_default)
                    .into(tvIcon);
        }
        tvAppName.setText(model.getLabel());

        ivHideIcon.setImageResource(model.isDualApp() ?
                R.drawable.ic_app_dual : R.drawable.ic_app_hide);
        content.setX(targetLocation[0]);
        content.setY(targetLocation[1] - statusBarHeight);
        addView(content);

    }

    /**
     * Each call returns new params, so every view added with them gets its own bottom-center
     * rules.
     */
    private RelativeLayout.LayoutParams createLayoutParams() {
        LayoutParams alignParentBottomParam = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        alignParentBottomParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        alignParentBottomParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return alignParentBottomParam;
    }

    /**
     * Needs an Activity context, since it casts the context to reach the content frame, and a set
     * target, since the touch listener reads the target on every touch.
     */
    public void show() {
        Logger.log(TAG, "showGuide");
        if (targetView != null) {
            final ViewTreeObserver vto = targetView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(this);
        }
        // A background, even a transparent one, lets this ViewGroup's onDraw run, and onDraw is
        // what paints the shade.
        setBackgroundResource(R.color.transparent);
        ((ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content)).addView(this);

        // Returning true consumes the touch. Only a strip is let through: from the target's
        // horizontal middle to 20 dp past its right edge, and from its top down 20 dp. With the
        // target at x = 100, width 200 and 20 dp = 60 px, x must lie between 200 and 360.
        setOnTouchListener((view, event) -> {
            float rawX = event.getRawX();
            float rawY = event.getRawY();
            int[] location = new int[2];
            targetView.getLocationOnScreen(location);
            float targetViewLeft = (float) location[0];
            float targetViewTop = (float) location[1];
            float targetViewWidth = (float) targetView.getMeasuredWidth();
            float targetViewHeight = (float) targetView.getMeasuredHeight();

            return !(targetViewLeft + targetViewWidth / 2 < rawX &&
                    rawX < targetViewLeft + targetViewWidth + DensityUtils.dp2px(context, 20.0f) &&
                    rawY > targetViewTop && rawY < targetViewTop + DensityUtils.dp2px(context, 20.0f));
        });
    }


    /**
     * Returns the stored center, which is null until onGlobalLayout or setCenter sets it, and null
     * again after reset.
     */
    public int[] getCenter() {
        return center;
    }

    public int getRadius() {
        return radius;
    }

    boolean firstDraw = true;

    /**
     * Paints nothing until the target is set and ready; after that each draw builds the shade
     * bitmap again.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Logger.log(TAG, "onDraw");
        if (!targetReady) {
            return;
        }
        if (targetView == null) {
            return;
        }
        drawBackground(canvas);
    }

    /**
     * Runs on every layout pass of the target's tree but does its work once. It waits for a
     * non-zero target size, then fixes location, center and radius before adding the guide content
     * that reads them.
     */
    @Override
    public void onGlobalLayout() {
        if (targetReady) {
            return;
        }
        if (targetView.getHeight() <= 0 || targetView.getWidth() <= 0) {
            return;
        }
        targetReady = true;
        targetLocation = new int[2];
        targetView.getLocationInWindow(targetLocation);
        // A center given through setCenter is kept. Otherwise, with the target at (40, 300), size
        // 120 × 90 and a 60-pixel status bar, the center is (40 + 60, 300 + 45 − 60) = (100, 285).
        if (center == null) {
            int statusBarHeight = DensityUtils.getStatusBarHeight(context, targetView);
            center = new int[2];
            center[0] = targetLocation[0] + targetView.getWidth() / 2;
            center[1] = targetLocation[1] + targetView.getHeight() / 2 - statusBarHeight;
        }
        // The target has a non-zero width and height at this point.
        if (radius == 0) {
            radius = getTargetViewRadius();
        }
        addGuideContent();
    }

    /**
     * Zero means no color set; drawBackground then uses the shadow color.
     */
    public void setBgColor(int color) {
        this.bgColor = color;
    }

    public void setCenter(int[] center) {
        this.center = center;
    }

    public void setModel(AppItem model) {
        this.model = model;
    }

    public void setOnclickListener(GuideClickListener listener) {
        clickListener = listener;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setShowPrivateMsgGuideIcon(boolean show) {
        this.showPrivateMsgGuideIcon = show;
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    /**
     * Unregisters the layout listener, drops the added children and detaches from the content
     * frame, then resets so the next show() computes everything again; target and listener are
     * kept.
     */
    public void hide() {
        Logger.log(TAG, "hideGuide");
        // Below Jelly Bean only the older removeGlobalOnLayoutListener name exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            targetView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            targetView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        removeAllViews();
        ((ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content)).removeView(this);
        reset();
    }


    /**
     * Clears only the layout and drawing state; model, target, color, flag and listener remain. A
     * radius set through the Builder is cleared here as well.
     */
    public void reset() {
        Logger.log(TAG, "restoreState");
        radius = 0;
        paint = null;
        targetReady = false;
        center = null;
        xfermode = null;
        bitmap = null;
        firstDraw = true;
        canvas = null;
    }


    /**
     * Fills an offscreen bitmap the size of the canvas with the shade color, may draw a circle on
     * it with the translucent paint, then draws the bitmap onto the view's canvas.
     */
    private void drawBackground(Canvas canvas) {

        Logger.log(TAG, "drawBackground");
        firstDraw = false;

        bitmap = Bitmap.createBitmap(
                canvas.getWidth(),
                canvas.getHeight(), Bitmap.Config.ARGB_8888);
        this.canvas = new Canvas(bitmap);

        Paint fillPaint = new Paint();
        if (bgColor != 0) {
            fillPaint.setColor(bgColor);
        } else {
            fillPaint.setColor(getResources().getColor(R.color.shadow));
        }

        this.canvas.drawRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight(), fillPaint);

        if (paint == null) {
            paint = new Paint();
        }
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
        paint.setColor(getResources().getColor(R.color.color_33FFFFFF));
        paint.setStrokeWidth(4.0f);
        // The circle is drawn only for the private-message guide with the image shown, at the
        // center and radius fixed in onGlobalLayout.
        if (model == null && showPrivateMsgGuideIcon) {

            this.canvas.drawCircle(center[0], center[1], radius, paint);
        }
        // Drawing through fillPaint applies its alpha again. A shade with alpha 128 therefore
        // shows at about 128×128/255 ≈ 64.
        canvas.drawBitmap(bitmap, 0, 0, fillPaint);
        // On a software canvas the bitmap is freed right after use, and onDraw builds a new one
        // next time.
        if (!canvas.isHardwareAccelerated()) {
            bitmap.recycle();
        }
    }


    enum GuideShape {
        CIRCULAR, ELLIPSE, RECTANGULAR
    }

    public enum GuidePosition {
        LEFT, TOP, RIGHT, BOTTOM, LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM
    }

    /**
     * Receives the showPrivateMsgGuideIcon value from whichever guide button was tapped.
     */
    public interface GuideClickListener {
        void onGuideClick(boolean isPrivateMessage);
    }


    /**
     * Holds the GuideView being set up in a static field shared by all callers. create() must come
     * first: every setter writes to that view and returns the single shared instance. build()
     * hands the view over and clears the field, so setters called after build() without a new
     * create() have no view to act on.
     */
    public static class Builder {

        Context context;

        static Builder instance = new Builder();

        private Builder() {

        }

        static GuideView guideView;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Starts a new view for the given model; a null model picks the private-message guide.
         */
        public static Builder create(Context context, AppItem model) {
            guideView = new GuideView(context);
            guideView.setModel(model);
            return instance;
        }


        public Builder setBgColor(int color) {
            guideView.setBgColor(color);
            return instance;
        }

        public Builder setOnClickListener(GuideClickListener listener) {
            guideView.setOnclickListener(listener);
            return instance;
        }

        public Builder setRadius(int radius) {
            guideView.setRadius(radius);
            return instance;
        }

        public Builder setShowPrivateMsgGuideIcon(boolean show) {
            guideView.setShowPrivateMsgGuideIcon(show);
            return instance;
        }

        public Builder setTarget(View targetView) {
            guideView.setTargetView(targetView);
            return instance;
        }

        public GuideView build() {
            GuideView view = guideView;
            guideView = null;
            return view;
        }

    }
}
