/*
 * Shows a floating assistant button as a PopupWindow over an activity's decor view. Tapping it
 * opens the hot-website dialog. Dragging moves it within the limit area, and on release it
 * animates back to the right edge. Its position is kept in curX/curY, saved to
 * BrowserUserAssistantHelper on dismiss and reused on the next show if it still lies inside
 * dragArea. A tips panel shows while the stored preference or isShowingTips is true, and it hides
 * itself after a delay. When a saved location exists, setLimitArea must run before show, because
 * showInternal reads dragArea with !!.
 */
package com.talrobex.privacy.ui.dialog

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatImageView
import com.talrobex.privacy.R
import com.talrobex.privacy.util.DensityUtils
import com.talrobex.privacy.util.stats.StatisticsReporter
import com.talrobex.privacy.work.appconfig.PrivacySettings
import com.talrobex.privacy.work.browser.BrowserUserAssistantHelper
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * 小助手弹框
 */
@SuppressLint("InflateParams")
class BrowserUserAssistantPop(activity: Activity) : PopupWindow() {
    companion object {
        /**
         * Milliseconds before the tips panel hides itself, counted from show.
         */
        const val HIDE_TIPS_DELAY = 5000L
    }

    private var flMainBody: FrameLayout? = null
    private var llTips: LinearLayout? = null
    private var ivDragImage: AppCompatImageView? = null
    private var ivNormalImage: AppCompatImageView? = null
    private var hideTipsRunnable: Runnable? = null
    /**
     * Width of the button alone. curViewWidth below also includes the tips panel, so the
     * right-edge x depends on which of the two is current.
     */
    private var mainBodyWidth = 0
    private var curViewWidth = 0
    private var curViewHeight = 0
    /**
     * Last window position in screen pixels, as given to showAtLocation or update; dismiss stores
     * it for the next show.
     */
    private var curX: Int = 0
    private var curY: Int = 0
    /**
     * Only top and bottom are read, so the limit is vertical.
     */
    private var dragArea: Rect? = null
    /**
     * Set on first show so that isShowTips stays true for this popup after show clears the
     * preference. hideTipsRunnable resets it.
     */
    private var isShowingTips: Boolean = false
    private var moveToEdgeAnimator: ValueAnimator? = null
    private var onDragStart: (() -> Unit)? = null
    private var onDragEnd: (() -> Unit)? = null
    private var browserHotWebsiteDialog: BrowserHotWebsiteDialog? = null
    private val dragTouchListener = DragTouchListener(activity)

    init {
        contentView = LayoutInflater.from(activity).inflate(R.layout.pop_browser_user_assistant, null)
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        width = LinearLayout.LayoutParams.WRAP_CONTENT
        height = LinearLayout.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = false

        flMainBody = contentView.findViewById(R.id.fl_main_user_assistant)
        llTips = contentView.findViewById(R.id.ll_browser_user_assistant_tips)
        ivDragImage = contentView.findViewById(R.id.iv_user_assistant_drag)
        ivNormalImage = contentView.findViewById(R.id.iv_user_assistant_normal)
        if (!isShowTips()) llTips?.setVisibility(View.GONE)

        flMainBody?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showHotWebsiteDialog(activity)
                StatisticsReporter.getInstance().sendStatistic("private_brower", " user_assistant_click", false)
                StatisticsReporter.getInstance().sendStatisticWithExtra("private_brower", " hottest_web_show", "2", false)
            }
        })

        // Passing 0 for both specs means UNSPECIFIED, so these are wrap-content sizes known before
        // the popup is shown, and the offset helpers can use them.
        contentView.measure(0, 0)
        mainBodyWidth = flMainBody?.measuredWidth ?: 0
        curViewWidth = contentView.measuredWidth
        curViewHeight = contentView.measuredHeight

        // After hiding the tips, isShowTips usually turns false, so getInitXOffset switches to
        // mainBodyWidth and the button moves flush right. With a width of 1080 and a body of 150,
        // x becomes 930.
        hideTipsRunnable = object : Runnable {
            override fun run() {
                llTips?.visibility = View.GONE
                activity.window?.decorView?.apply {
                    isShowingTips = false
                    updateLocation(getInitXOffset(activity), getInitYOffset(activity))
                }
            }
        }
    }

    @SuppressLint("RtlHardcoded", "ClickableViewAccessibility")
    fun show(context: Context) {
        // Only shows on a live activity, using its decor view as the anchor.
        if (context is Activity && !context.isFinishing && !context.isDestroyed) {
            context.window?.decorView?.apply {
                // The drag listener is attached here rather than in init.
                flMainBody?.setOnTouchListener(dragTouchListener)
                showInternal(this, context)

                // 如果显示文本,5s之后隐藏文本
                if (isShowTips()) llTips?.postDelayed(hideTipsRunnable, HIDE_TIPS_DELAY)
                // The preference is cleared, so tips appear only on the first show; isShowingTips
                // keeps them for this popup.
                PrivacySettings.setShowUserAssistantTips(false)
            }
        }
    }

    override fun dismiss() {
        llTips?.run {
            removeCallbacks(hideTipsRunnable)
        }
        // Later shows read this saved point in showInternal.
        BrowserUserAssistantHelper.lastPopWindowLocation = Point(curX, curY)
        super.dismiss()
    }


    /**
     * 文本可见时,立即隐藏文本
     */
    fun hideTipsIfNeed() {
        // Cancels the pending auto-hide and runs it at once if the tips are still visible.
        llTips?.apply {
            removeCallbacks(hideTipsRunnable)
            if (visibility == View.VISIBLE) hideTipsRunnable?.run()
        }
    }

    private fun showInternal(parent: View, context: Context) {
        val windowX: Int
        val windowY: Int
        // 有记录小助手的位置,直接定位到小助手位置
        val lastLocation = BrowserUserAssistantHelper.lastPopWindowLocation
        if (lastLocation != null) {
            // A saved point is accepted only if its y lies within dragArea; its x is not checked.
            if (dragArea!!.top <= lastLocation.y && dragArea!!.bottom >= lastLocation.y) {
                windowX = lastLocation.x
                windowY = lastLocation.y
            } else {
                windowX = getInitXOffset(context)
                windowY = getInitYOffset(context)
            }
        } else {
            windowX = getInitXOffset(context)
            windowY = getInitYOffset(context)
        }
        // If the popup is already showing, it only moves when the target point differs from the
        // current one.
        if (!isShowing) {
            // 如果显示文本
            if (isShowTips()) isShowingTips = true
            // Gravity.NO_GRAVITY places x and y from the top-left corner of the screen.
            showAtLocation(parent, Gravity.NO_GRAVITY, windowX, windowY)
            StatisticsReporter.getInstance().sendStatistic("private_brower", " user_assistant_show", false)
        } else if (windowX != curX || windowY != curY) {
            updateLocation(windowX, windowY)
        }
        curX = windowX
        curY = windowY
    }

    private fun updateLocation(x: Int, y: Int) {
        curX = x
        curY = y
        // 更新位置
        update(x, y, mainBodyWidth, curViewHeight)
    }

    fun getInitXOffset(context: Context): Int {
        // 默认小助手靠右边显示
        return context.resources.displayMetrics.widthPixels - if (isShowTips()) curViewWidth else mainBodyWidth
    }

    fun getInitYOffset(context: Context): Int {
        // Centers the popup vertically: (1920 - 200) / 2 = 860.
        return (context.resources.displayMetrics.heightPixels - curViewHeight) / 2
    }

    fun changeDragState(isDrag: Boolean) {
        // Swaps between the normal and dragging images.
        ivNormalImage?.visibility = if (isDrag) View.GONE else View.VISIBLE
        ivDragImage?.visibility = if (isDrag) View.VISIBLE else View.GONE
    }

    /**
     * 设置限制移动的区域,小助手须在这个范围内
     */
    fun setLimitArea(dragArea: Rect): BrowserUserAssistantPop {
        this.dragArea = dragArea
        return this
    }

    fun getLimitArea(): Rect? {
        return this.dragArea
    }

    /**
     * 设置拖动监听事件
     */
    fun setDragListener(onDragStart: () -> Unit, onDragEnd: () -> Unit) {
        this.onDragStart = onDragStart
        this.onDragEnd = onDragEnd
    }

    /**
     * 是否显示文本
     */
    fun isShowTips(): Boolean {
        return PrivacySettings.getShowUserAssistantTips() || isShowingTips
    }

    fun showHotWebsiteDialog(activity: Activity) {
        if (browserHotWebsiteDialog == null) {
            browserHotWebsiteDialog = BrowserHotWebsiteDialog(activity)
        }
        browserHotWebsiteDialog?.show()
    }

    /**
     * 拖动View时间监听
     */
    inner class DragTouchListener(private val activity: Activity) : View.OnTouchListener {
        private var windowX: Int = 0
        private var windowY: Int = 0
        private var downX: Float = 0f
        private var downY: Float = 0f
        private var downRawX: Float = 0f
        private var downRawY: Float = 0f
        private var downTime: Long = 0L

        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            // While tips show, returning false leaves the touch unconsumed, so the click listener
            // handles taps.
            if (isShowTips()) {
                return false
            }

            // Touches are ignored while the snap-to-edge animation runs.
            if (moveToEdgeAnimator?.isRunning == true) return false

            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    changeDragState(true)
                    downX = event.x
                    downY = event.y
                    downRawX = event.rawX
                    downRawY = event.rawY
                    // Raw position minus the in-view offset gives the window's top-left corner, so
                    // the finger keeps the same point on the button.
                    windowX = (event.rawX - downX).roundToInt()
                    windowY = (event.rawY - downY).roundToInt()
                    downTime = System.currentTimeMillis()
                    onDragStart?.invoke()
                }

                MotionEvent.ACTION_MOVE -> {
                    windowX = (event.rawX - downX).roundToInt()
                    windowY = (event.rawY - downY).roundToInt()

                    // Only y is clamped; x moves freely and is snapped on release. With top 200,
                    // bottom 1600, offset 60 and height 200, bottomMax is 1460, so y 1500 becomes
                    // 1460 and y 100 becomes 200.
                    dragArea?.run {
                        val offset = DensityUtils.getWindowOffset(activity, activity.window.decorView)
                        val bottomMax = this.bottom + offset - curViewHeight
                        if (this.top > windowY || bottomMax < windowY) {
                            windowY = if (windowY < this.top) this.top else bottomMax
                        }
                    }
                    updateLocation(windowX, windowY)
                }

                MotionEvent.ACTION_UP -> {
                    // 当前时间与down时间差在双击距离之内
                    if (System.currentTimeMillis() - downTime <= ViewConfiguration.getDoubleTapTimeout()) {
                        // 位移小于16dp
                        if (abs(event.rawX - downRawX) <= activity.resources.displayMetrics.density * 16
                            && abs(event.rawY - downRawY) <= activity.resources.displayMetrics.density * 16
                        ) {
                            // 时间短且位移小,视为一次点击
                            v?.performClick()
                        }
                    }

                    // The animator is built once, and targetX is fixed at that moment from the
                    // screen width and mainBodyWidth. Later releases reuse it.
                    if (moveToEdgeAnimator == null) {
                        moveToEdgeAnimator = ValueAnimator.ofFloat(0f, 1f)
                        moveToEdgeAnimator?.duration = 200
                        moveToEdgeAnimator?.interpolator = AccelerateDecelerateInterpolator()
                        val targetX = activity.resources.displayMetrics.widthPixels - mainBodyWidth
                        moveToEdgeAnimator?.addUpdateListener(DragAnimatorUpdateListener(targetX))
                    }
                    // The snap also runs after a tap.
                    moveToEdgeAnimator?.start()
                    onDragEnd?.invoke()
                }
            }

            return true

        }

        /**
         * 移动到屏幕右边
         */
        private inner class DragAnimatorUpdateListener(private val targetX: Int) :
            ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                // Moves linearly in fraction from the release x to targetX while y stays fixed.
                // With windowX 300, targetX 930 and fraction 0.5, x is 615.
                val layoutX = windowX + ((animation.animatedFraction) * (targetX - windowX)).roundToInt()
                this@BrowserUserAssistantPop.updateLocation(layoutX, windowY)
                // Restores the normal image once the animation reaches its end.
                if (animation.animatedFraction == 1.0f) {
                    changeDragState(false)
                }
            }
        }
    }
}
