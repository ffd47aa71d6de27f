/*
 * Runs a timed boost animation on a center icon and a ring of app icons, driven by a small state
 * machine that dispatchDraw advances each frame. startSpin accelerates the center icon for three
 * seconds, after which it spins at a steady rate. showApps places invisible app icons at random
 * points on a circle and flags them to flip once the steady spin begins. Each icon fades in and
 * shrinks away in a staggered AnimatorSet whose end, reported to this view, shows that app's name.
 * When no set is still running the icon decelerates for three seconds, then the tips, name and
 * central group fade and shrink and the listener is told.
 */
package com.talrobex.privacy.ui.widget.clean;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.talrobex.framework.utils.AppContext;
import com.talrobex.framework.utils.LayoutDirectionUtils;
import com.talrobex.privacy.util.DensityUtils;
import com.talrobex.privacy.R;
import com.qihoo.cleandroid.sdk.i.processclear.AppPackageInfo;
import com.qihoo.cleandroid.sdk.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Acts as the listener of every item AnimatorSet, so onAnimationEnd is where item completion is
 * counted.
 */
public class ProcessClearView extends FrameLayout implements Animator.AnimatorListener {
    private static final long SCAN_DURATION_MS = 3000;
    private static final long ROTATE_DURATION_MS = 3000;
    private static final long FLIP_DURATION_MS = 600;
    private static final int STATE_ROTATING = 1;
    private static final int STATE_DECELERATING = 2;
    private static final int STATE_ROTATING_BACK = 3;
    private static final int STATE_FINISHED = 4;
    private static final int QUADRANT_COUNT = 4;

    /**
     * Starts as STATE_FINISHED so dispatchDraw adds nothing until startSpin; each active state
     * keeps invalidating until it moves on.
     */
    private int state = STATE_FINISHED;
    /**
     * Wall-clock start of each phase; the draw methods measure elapsed time from these rather than
     * counting frames, so the speed does not depend on frame rate.
     */
    private long spinStartTime = 0;
    private long returnStartTime = 0;
    private long decelStartTime = 0;
    /**
     * Rotation captured when a phase begins, so the next phase adds to where the icon already is
     * instead of jumping back to zero.
     */
    private float baseRotation = 0;
    /**
     * Default interpolators: accelerate maps t to t squared, decelerate maps t to 1 - (1 - t)
     * squared.
     */
    private AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
    private DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();


    ImageView iconView;
    /**
     * Side length in pixels of each app icon, 44 dp converted for the screen density.
     */
    private int iconSize;
    private float centerX;
    private float centerY;

    private TextView appNameView;
    private LottieAnimationView rocket;
    private PackageManager packageManager;
    /**
     * Icons currently shown; showApps and startItemFlipAnimations hold its monitor while touching
     * it.
     */
    private final List<AppViewModel> appViews = new LinkedList<>();
    private Rect bounds = new Rect();
    private OnProcessClearListener listener;

    /**
     * Set by showApps and consumed on the first frame in STATE_ROTATING_BACK, so icons only start
     * flipping after the acceleration phase even if the list arrives earlier.
     */
    private boolean flipPending = false;

    public ProcessClearView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    private void requestItemFlip() {
        flipPending = true;
    }

    /**
     * Clears the flag first so the next frame does not start a second round. Item i waits i * 900
     * ms, fades in over 500 ms, then fades and shrinks to nothing over 600 ms, so item 2 runs from
     * 1800 ms to 2900 ms and neighbours overlap by 200 ms.
     */
    private void startItemFlipAnimations() {
        flipPending = false;
        synchronized (appViews) {
            for (int i = 0; i < appViews.size(); i++) {
                AppViewModel app = appViews.get(i);
                AnimatorSet set = new AnimatorSet();
                app.animator = set;
                ObjectAnimator alpha = ObjectAnimator.ofFloat(app.iconView, View.ALPHA, 0, 1);
                alpha.setDuration(500);
                alpha.setInterpolator(new LinearInterpolator());

                PropertyValuesHolder propertyAlpha = PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f);
                PropertyValuesHolder propertyScaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0f);
                PropertyValuesHolder propertyScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0f);

                ObjectAnimator flipAnimator = ObjectAnimator.ofPropertyValuesHolder(app.iconView, propertyAlpha, propertyScaleX, propertyScaleY);
                flipAnimator.setDuration(FLIP_DURATION_MS);
                set.setStartDelay(i * 900);
                // Each set reports to this view, whose onAnimationEnd shows the app name and
                // checks whether all sets are done.
                set.addListener(this);
                set.playSequentially(alpha, flipAnimator);
                set.start();
            }
            // With no icons no set will ever end, so deceleration is started here directly.
            if (appViews.isEmpty()) {
                startDecelerating();
            }
        }

    }


    /**
     * Fades the tips and app name and shrinks the central group together; after a 100 ms delay all
     * run 500 ms, since the set duration overrides the children's own.
     */
    private void startFinishAnimation() {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator tvAnimator = ObjectAnimator.ofFloat(appNameView, View.ALPHA, 1f, 0f);
        ObjectAnimator tipAnimator = ObjectAnimator.ofFloat(findViewById(R.id.tv_clear_tips), View.ALPHA, 1f, 0f);
        tvAnimator.setInterpolator(new LinearInterpolator());

        PropertyValuesHolder propertyAlpha = PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f);
        PropertyValuesHolder propertyScaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0f);
        PropertyValuesHolder propertyScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0f);

        ObjectAnimator flipAnimator = ObjectAnimator.ofPropertyValuesHolder(findViewById(R.id.rl_process_clear), propertyAlpha, propertyScaleX, propertyScaleY);
        set.playTogether(tipAnimator, tvAnimator, flipAnimator);
        set.setStartDelay(100);
        set.setDuration(500);
        // Only after this set ends is the caller told that the whole sequence is over.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                if (listener != null) {
                    listener.onProcessClearAnimEnd();
                }
            }
        });
        set.start();
    }

    /**
     * Restarts the timed sequence from now; the rocket animation is started only if it is not
     * already playing, so repeated calls do not restart it.
     */
    public void startSpin() {
        spinStartTime = System.currentTimeMillis();
        state = STATE_ROTATING;
        invalidate();

        if (!rocket.isAnimating()) {
            rocket.playAnimation();
        }
    }

    /**
     * Detaches the listener before cancelling, so cancelling a started fadeIn animation does not
     * deliver its end callback; also stops the rocket.
     */
    @Override
    public void clearAnimation() {
        Animation animation = getAnimation();
        if (animation != null) {
            animation.setAnimationListener(null);
            if (animation.hasStarted()) {
                animation.cancel();
            }
        }
        setAnimation(null);
        rocket.cancelAnimation();
    }

    /**
     * Children are drawn first, then the current phase sets the icon's rotation; invalidate in
     * each active state keeps frames coming, and STATE_FINISHED ends the loop.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        switch (state) {
            case STATE_ROTATING_BACK:
                if (flipPending) {
                    startItemFlipAnimations();
                }
                drawRotatingBack(canvas);
                invalidate();
                break;
            case STATE_FINISHED:
                break;
            case STATE_DECELERATING:
                drawDecelerating(canvas);
                invalidate();
                break;
            case STATE_ROTATING:
                drawAccelerating(canvas);
                invalidate();
                break;
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    /**
     * The set that just ended puts its app name on screen; any other set still running, or any
     * item without a set yet, keeps finished false. Only when none remain does deceleration start,
     * so with three items it starts once the last set ends.
     */
    @Override
    public void onAnimationEnd(Animator animator) {
        boolean finished = true;
        Iterator<AppViewModel> iterator = appViews.iterator();
        while (iterator.hasNext()) {
            AppViewModel app = iterator.next();
            if (app.animator != null) {
                if (app.animator == animator) {
                    appNameView.setText(app.appName);
                    appNameView.setVisibility(View.VISIBLE);
                } else if (app.animator.isRunning()) {
                    finished = false;
                }
            } else {
                finished = false;
            }
        }
        if (finished) {
            startDecelerating();
        }
    }

    /**
     * Listeners are removed before cancel, because cancelling a set reports an end and would
     * otherwise run onAnimationEnd and start deceleration on a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Iterator<AppViewModel> iterator = appViews.iterator();
        while (iterator.hasNext()) {
            AppViewModel app = iterator.next();
            if (app.animator != null) {
                app.animator.removeAllListeners();
                app.animator.cancel();
            }
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }

    /**
     * Copies iconView's frame after children are laid out; getRandomPosition uses its width as the
     * ring diameter and its height for the vertical centre.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        bounds.left = iconView.getLeft();
        bounds.right = iconView.getRight();
        bounds.top = iconView.getTop();
        bounds.bottom = iconView.getBottom();

        centerX = bounds.centerX();
        centerY = bounds.centerY();
    }

    /**
     * Pivot at the centre of the measured icon so setRotation spins it in place; shifting right by
     * one halves the size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        iconView.setPivotX(iconView.getMeasuredWidth() >> 1);
        iconView.setPivotY(iconView.getMeasuredHeight() >> 1);
    }

    public void setOnProcessClearListener(OnProcessClearListener listener) {
        this.listener = listener;
    }

    /**
     * Shared by all three constructors; expects the inflated layout to contain rocket,
     * iv_process_clear and tv_app.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_process_clear, this);
        rocket = findViewById(R.id.rocket);
        iconView = findViewById(R.id.iv_process_clear);
        iconSize = DensityUtils.dp2px(getContext(), 44);
        appNameView = findViewById(R.id.tv_app);
        packageManager = context.getPackageManager();
    }

    public ProcessClearView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ProcessClearView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Index 5 falls in quadrant 1, so the angle is 90 to 179 degrees and the radius 55 to 74
     * percent of half the frame width. With angle 90, 60 percent and a 200 px wide frame the
     * radius is 60, giving x = 60 and y = 0 before the offsets.
     */
    private PointF getRandomPosition(int index) {
        Random random = new Random();
        // index % QUADRANT_COUNT cycles icons through four 90° quadrants. Angle 0 points straight up and grows
        // clockwise: quadrant 0 is top-right, 1 bottom-right, 2 bottom-left, 3 top-left.
        int quadrantStartAngle = (index % QUADRANT_COUNT) * (360 / QUADRANT_COUNT);  // 象限 0 为起始象限
        int notAbsAngle = quadrantStartAngle + random.nextInt(90);
        float radiusPercent = random.nextInt(20) + 55;
        float circleRadius = radiusPercent / 100f * (bounds.width() >> 1);
        PointF pointF = new PointF();
        pointF.x = (float) (circleRadius * Math.sin(Math.toRadians(notAbsAngle)));
        pointF.y = (float) (circleRadius * Math.cos(Math.toRadians(notAbsAngle)));
        // x is shifted to this view's horizontal centre, so with a measured width of 400 the
        // example lands at 260; y is flipped to screen direction, where larger values go down, and
        // measured from half the icon frame's height.
        pointF.x += (getMeasuredWidth() >> 1);
        pointF.y = (bounds.height() >> 1) - pointF.y;
        return pointF;
    }

    /**
     * Plays a 400 ms fade of the whole view and keeps alpha at 1 after it ends; a zero or negative
     * offset starts it at once.
     */
    public void fadeIn(long startOffset, Animation.AnimationListener listener) {
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        if (startOffset > 0) {
            animation.setStartOffset(startOffset);
        }
        animation.setDuration(400);
        animation.setFillAfter(true);
        animation.setRepeatCount(0);
        animation.setInterpolator(new LinearInterpolator());

        // Any already started animation is cancelled first; unlike clearAnimation, its listener is
        // left attached.
        Animation current = getAnimation();
        if (current != null) {
            if (current.hasStarted())
                current.cancel();
        }
        animation.setAnimationListener(listener);
        startAnimation(animation);
    }

    public interface OnProcessClearListener {
        void onProcessClearAnimEnd();
    }

    /**
     * Pairs one app with its icon view and the AnimatorSet that flips it; animator stays null
     * until startItemFlipAnimations runs.
     */
    private static class AppViewModel {
        String appName;
        ImageView iconView;
        Drawable icon;
        String pkgName;
        AnimatorSet animator;

        /**
         * Two models are equal when their package names match, and hashCode follows the same
         * field, returning 0 for a null name.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AppViewModel that = (AppViewModel) o;

            return pkgName.equals(that.pkgName);
        }

        @Override
        public int hashCode() {
            return pkgName == null ? 0 : pkgName.hashCode();
        }


        @Override
        public String toString() {
            return "AppViewModel{" +
                    "pkgName='" + pkgName + '\'' +
                    ", appName='" + appName + '\'' +
                    '}';
        }
    }

    private static class AppNameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<String> appNames = new ArrayList<>();
        Context context;

        AppNameAdapter(Context context) {
            this.context = context;
        }

        /**
         * Appends and announces the insert at the new last index, so adding to a list of two
         * notifies position 2.
         */
        void addApp(String appName) {
            appNames.add(appName);
            notifyItemInserted(appNames.size() - 1);
        }

        @Override
        public int getItemCount() {
            return appNames == null ? 0 : appNames.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TextView textView = holder.itemView.findViewById(R.id.tv_app);
            textView.setText(appNames.get(position));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_boost_app, null);
            return new RecyclerView.ViewHolder(view) {
            };
        }
    }

    /**
     * Steady spin at one turn per 600 ms from the angle reached when acceleration ended; 900 ms
     * in, 300 / 600 of a turn gives baseRotation + 180.
     */
    private void drawRotatingBack(Canvas canvas) {
        long now = System.currentTimeMillis();
        long timeFromStart = (now - returnStartTime);
        // 项目当前角度，每 600 毫秒转一圈
        float currentRotation = baseRotation + (((float) (timeFromStart % 600) / 600f) * 360);
        // 转动图片
        iconView.setRotation(currentRotation);
    }

    /**
     * Slows the icon over SCAN_DURATION_MS, then hands off to the finish animation; the state is
     * set first so later frames skip this branch.
     */
    private void drawDecelerating(Canvas canvas) {
        long now = System.currentTimeMillis();
        long timeFromDeceling;
        if ((timeFromDeceling = now - decelStartTime) > SCAN_DURATION_MS) {
            state = STATE_FINISHED;
            startFinishAnimation();
            return;
        }
        // 从开始减速到当前经过的时间比例
        float percent = (float) timeFromDeceling / SCAN_DURATION_MS;
        // Halfway, at 1500 ms, the interpolation gives 0.75, so 540 degrees are added; at the end
        // the full 720 degrees bring the icon back to the orientation it had when slowing began.
        float rotation = decelerateInterpolator.getInterpolation(percent);
        // 项目当前角度
        float currentRotation = baseRotation + (rotation * (360 * 2));
        // 转动图片
        iconView.setRotation(currentRotation);
    }

    /**
     * Records the time and current rotation so the slow-down continues from the exact angle the
     * steady spin stopped at.
     */
    public void startDecelerating() {
        decelStartTime = System.currentTimeMillis();
        baseRotation = iconView.getRotation();
        state = STATE_DECELERATING;
        invalidate();
    }

    /**
     * Rebuilds the item list: each icon is created invisible, sized iconSize, placed by
     * translation around the ring and added as a child; the flip is only requested here, not
     * started.
     */
    public void showApps(@NonNull List<AppPackageInfo> list) {
        synchronized (appViews) {
            appViews.clear();
            // 生成一圈icon 然后做随机位置
            for (int i = 0; i < list.size(); i++) {
                AppPackageInfo appModel = list.get(i);
                AppViewModel iconViewModel = new AppViewModel();
                iconViewModel.pkgName = appModel.packageName;
                iconViewModel.appName = SystemUtils.getAppName(appModel.packageName, packageManager);
                iconViewModel.icon = SystemUtils.getAppIcon(appModel.packageName, AppContext.get().getPackageManager());
                iconViewModel.iconView = new ImageView(getContext());
                iconViewModel.iconView.setAlpha(0f);
                iconViewModel.iconView.setImageDrawable(iconViewModel.icon);
                iconViewModel.iconView.setLayoutParams(
                        new LayoutParams(iconSize, iconSize));
                PointF point = getRandomPosition(i);
                // Translation moves the icon's top-left corner, so half the icon size is
                // subtracted to centre it on the point; with a 132 px icon, x = 260 becomes 194.
                float translationX = point.x - (iconSize >> 1);
                //判断是否是RTL模式，需要将x坐标调换
                if (LayoutDirectionUtils.isRtl()) {
                    // In RTL the offset is negated to mirror the icon horizontally.
                    translationX = -translationX;
                }
                iconViewModel.iconView.setTranslationX(translationX);
                iconViewModel.iconView.setTranslationY(point.y - (iconSize >> 1));
                this.addView(iconViewModel.iconView);
                appViews.add(iconViewModel);
            }
        }
        requestItemFlip();
    }

    /**
     * After SCAN_DURATION_MS the state moves to the steady spin and the current angle becomes its
     * base, without drawing this frame.
     */
    private void drawAccelerating(Canvas canvas) {
        long now = System.currentTimeMillis();
        long timeFromStart;
        if ((timeFromStart = now - spinStartTime) > SCAN_DURATION_MS) {
            state = STATE_ROTATING_BACK;
            returnStartTime = System.currentTimeMillis();
            baseRotation = iconView.getRotation();
            return;
        }
        // 从开始加速到当前经过的时间比例
        float percent = (float) timeFromStart / SCAN_DURATION_MS;
        // At 1500 ms the interpolation gives 0.25, so 180 degrees are added; the modulo wraps the
        // accelerating total, which reaches 720 degrees, into a single turn.
        float rotation = accelerateInterpolator.getInterpolation(percent);
        // 项目当前角度
        float currentRotation = baseRotation + ((rotation * (360 * 2)) % 360);
        // 转动图片
        iconView.setRotation(currentRotation);
    }
}
