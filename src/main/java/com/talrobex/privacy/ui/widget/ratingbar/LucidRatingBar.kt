/*
 * Draws a horizontal row of rating items, each a selected or normal drawable, and turns touches
 * into a rating. XML attributes set the drawables, spacing, count, starting rating and whether
 * touch input is accepted. onSizeChanged works out the slot each item may fill, and onDraw scales
 * each drawable into that slot and centres the row. onDraw also stores the item width and row
 * start that updateRating later uses to map a touch x to an item index, so touches only map
 * correctly after a draw. setRating stores the index, tells the Callback and redraws.
 */
package com.talrobex.privacy.ui.widget.ratingbar

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import com.talrobex.privacy.R
import kotlin.math.roundToInt

class LucidRatingBar @JvmOverloads constructor(context: Context, attributes: AttributeSet? = null, defStyle: Int = 0)
    : View(context, attributes, defStyle) {

    /**
     * Receives the 1-based rating when it changes through user input, and is told when a press
     * lands on the row.
     */
    interface Callback {
        fun onRatingChanged(rating: Int)
        fun onTouchDown()
    }

    companion object {
        private const val TAG = "LucidRatingBar"
        const val DEFAULT_SIZE = 10f
        const val DEFAULT_COUNT = 5
        const val DEFAULT_RATING = -1f

        const val DEFAULT_MUTABLE = true
        const val DEFAULT_IMMUTABLE = false
    }

    private var mNormalDrawable: Drawable? = null
    private var mSelectedDrawable: Drawable? = null
    private var mDividerDrawable: Drawable? = null

    private var mItemWidth = 0f
    private var mItemHeight = 0f
    private var mStartX: Float = 0f
    private var mRealWidth: Int = 0

    private var mCallback: Callback? = null

    private val debugPaint by lazy {
        // debug paint
        Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG).also {
            it.color = Color.RED
            it.style = Paint.Style.STROKE
            it.strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, context.resources.displayMetrics)
        }
    }

    private var mDividerWidth: Float = 10f
    private var mCount: Int = 5
    /**
     * Zero-based and may hold a fraction; -1 means nothing is selected, so getRating then returns
     * 0.
     */
    private var mRatingIndex = -1f
    private var mIsMutable: Boolean = true

    init {
        initAttrs(attributes)
    }

    private fun initAttrs(attributes: AttributeSet?) {
        if (attributes != null) {
            context.obtainStyledAttributes(attributes, R.styleable.LucidRatingBar).apply {
                mDividerDrawable = getDrawable(R.styleable.LucidRatingBar_divider)
                // When a divider drawable is set, its intrinsic width replaces div_width as the
                // gap between items.
                mDividerWidth = if (mDividerDrawable != null) {
                    mDividerDrawable!!.intrinsicWidth.toFloat()
                } else {
                    getDimension(R.styleable.LucidRatingBar_div_width, DEFAULT_SIZE)
                }
                mIsMutable = getBoolean(R.styleable.LucidRatingBar_mutable, DEFAULT_MUTABLE)
                mNormalDrawable = getDrawable(R.styleable.LucidRatingBar_normal)
                mSelectedDrawable = getDrawable(R.styleable.LucidRatingBar_selected)
                mRatingIndex = getFloat(R.styleable.LucidRatingBar_rating, DEFAULT_RATING)
                mCount = getInt(R.styleable.LucidRatingBar_item_count, DEFAULT_COUNT)
            }.recycle()
        }
    }

    fun getItemRealWidth(): Int = mRealWidth
    fun getRating(): Int = (mRatingIndex + 1).toInt()
    fun getStartX(): Int = mStartX.roundToInt()
    fun getWholeWidth(): Int = (mRealWidth * mCount + mDividerWidth * (mCount - 1)).roundToInt()

    override fun onDraw(canvas: Canvas?) {
        canvas ?: return
        // Nothing is drawn unless at least one of the two drawables is set.
        val drawable = mNormalDrawable ?: mSelectedDrawable ?: return
        repeat(mCount) { index ->
            val curDrawable = if (index <= mRatingIndex) mSelectedDrawable else mNormalDrawable
            val (width, height) = calculateDrawArea(curDrawable)
            mRealWidth = width
            // Centres the whole row between the paddings: measuredWidth 300, no padding, 5 items
            // 40 wide with 10 gaps gives 240 in all, so the row starts at 30.
            mStartX = ((measuredWidth - paddingEnd - getWholeWidth() + paddingStart) / 2f).coerceAtLeast(0f)
            val startX = mStartX + (width + mDividerWidth) * index
            val endX = startX + width
            val startY = paddingTop + (mItemHeight - height) / 2f
            val endY = startY + height
            curDrawable?.let {
                with(it) {
                    setBounds(startX.roundToInt(), startY.roundToInt(), endX.roundToInt(), endY.roundToInt())
                    draw(canvas)
                }
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Each slot's share of the inner width after the gaps: w 300, no padding, 5 items and 10
        // gaps gives (300 - 40) / 5 = 52.
        mItemWidth = (w - (mCount - 1) * mDividerWidth - paddingStart - paddingEnd) / mCount
        mItemHeight = (h - paddingTop - paddingBottom).toFloat()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return if (mIsMutable) {
            // Every touch action runs through here, so dragging changes the rating as well as
            // tapping.
            val rating = updateRating(event?.x ?: 0f)
            if (event?.action == MotionEvent.ACTION_DOWN
                && rating >= 0) {
                mCallback?.onTouchDown()
            }
            true
        } else {
            super.onTouchEvent(event)
        }
    }

    fun setListener(callback: Callback) {
        mCallback = callback
    }

    fun setMutable(isMutable: Boolean) {
        mIsMutable = isMutable
    }

    fun updateRating(x: Float, isUserInteract: Boolean = true): Float {
        // With row start 30, width 40 and gap 10, x = 130 gives 100 / 50 = 2.0, which is item 2
        // and rating 3; the result never goes above the last index.
        val newIndex = ((x - mStartX) / (mRealWidth + mDividerWidth)).coerceAtMost(mCount - 1f)
        if (newIndex <= 0) {
            return -1f
        }
        setRating(newIndex, isUserInteract)
        return newIndex
    }

    private fun calculateDrawArea(drawable: Drawable?): Pair<Int, Int> {
        var drawWidth = 0
        var drawHeight = 0
        if (drawable != null) {
            drawWidth = drawable.intrinsicWidth
            drawHeight = drawable.intrinsicHeight
        }
        // 如果图片的宽高都比itemWidth和itemHeight大，则缩小到合适的比例
        if (drawWidth > mItemWidth && drawHeight > mItemHeight) {
            val ratio = minOf(mItemWidth / drawWidth, mItemHeight / drawHeight)
            drawWidth = (drawWidth * ratio).roundToInt()
            drawHeight = (drawHeight * ratio).roundToInt()
            return Pair(drawWidth, drawHeight)
        }
        // 如果宽度大于itemWidth，但是高度小于itemHeight，则缩小到宽度为itemWidth的比例
        if (drawWidth > mItemWidth && drawHeight < mItemHeight) {
            val ratio = mItemWidth / drawWidth
            drawWidth = mItemWidth.roundToInt()
            drawHeight = (drawHeight * ratio).roundToInt()
        } else if (drawWidth < mItemWidth && drawHeight > mItemHeight) { // 如果高度大于itemHeight，但是宽度小于itemWidth，则缩小到高度为itemHeight的比例
            val ratio = mItemHeight / drawHeight
            drawWidth = (drawWidth * ratio).roundToInt()
            drawHeight = mItemHeight.roundToInt()
        }
        // 如果宽高都比itemWidth和itemHeight小，则不进行缩放
        return Pair(drawWidth, drawHeight)
    }

    fun setRating(rating: Float, isUserInteract: Boolean = true) {
        // Only the integer part is compared, so moves inside one item keep the same value and
        // neither call back nor redraw.
        val lastInt = if (mRatingIndex > 0) mRatingIndex.toInt() else null
        mRatingIndex = rating
        if (lastInt != rating.toInt()) {
            // The callback gets the 1-based rating, so index 2.4 reports 3, and only for user
            // input.
            val newInt = (rating + 1).toInt()
            if (newInt >= 1 && isUserInteract) {
                mCallback?.onRatingChanged(newInt)
            }
            invalidate()
        }
    }
}
