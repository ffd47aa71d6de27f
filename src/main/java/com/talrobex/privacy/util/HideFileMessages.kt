/*
 * Builds the result messages shown after hiding, unhiding, recovering, deleting or cancelling
 * files, and after exceptions or low storage. Each builder fills a localized template with counts
 * or a name. Most builders then search the filled text for a keyword, either a separate key string
 * resource or the camera name, and color that word with a ForegroundColorSpan. Every search passes
 * through isInvalidSpanRange, so a keyword the translation lacks leaves the message unstyled
 * instead of failing. The recover and delete builders add no color at all.
 */
@file:JvmName("HideFileMessages")

package com.talrobex.privacy.util

import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import com.talrobex.privacy.R

/*
 * 操作结果提示文案，关键字部分高亮显示
 */

/**
 * 操作异常的文本
 */
fun exceptionOccurredMessage(context: Context, exception: Int, occur: Int): SpannableString? {
    val details = String.format(
        context.getString(R.string.an_exception_occurs),
        exception.toString(),
        occur.toString()
    )
    val key = context.resources.getString(R.string.an_exception_occurs_key)
    // The search is case-sensitive and finds only the first match; any later matches stay
    // uncolored.
    val keyIndex = details.indexOf(key, 0, false)
    val spannableString = SpannableString(details)
    val keyCSS =
        ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_7fb7fe))
    if (!isInvalidSpanRange(keyIndex, details, keyIndex + key.length)) {
        // With INCLUSIVE_EXCLUSIVE, text inserted at the start of the keyword takes the color and
        // text inserted at its end does not.
        spannableString.setSpan(keyCSS, keyIndex, keyIndex + key.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    }
    return spannableString
}

/**
 * 恢复的文本
 * recover_file_succeed
 */
fun recoverFileSucceedMessage(
    context: Context,
    count: Int
): SpannableString? {
    val details = String.format(context.getString(R.string.recover_file_succeed), count.toString())
    // No keyword is highlighted here; the count is only placed into the template.
    return SpannableString(details)
}

/**
 * 加锁的文本
 * hide_file_succeed
 */
fun hideFileSucceedText(
    context: Context,
    cameraName: String,
    count: Int
): SpannableString? {
    val format = String.format(
        context.getString(R.string.hide_file_succeed),
        count.toString(),
        cameraName
    )

    val spannableString = SpannableString(format)

    // An empty camera name matches at index 0, which gives a span of zero length.
    val placeIndex = format.indexOf(cameraName, 0, false)

    if (isInvalidSpanRange(placeIndex, format, placeIndex + cameraName.length)) return spannableString
    spannableString.setSpan(
        ForegroundColorSpan(
            ContextCompat.getColor(
                context,
                R.color.colorPrimary
            )
        ), placeIndex, placeIndex + cameraName.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
    )

    return spannableString
}

/**
 * 解锁的文本
 * un_hide_file_succeed
 */
fun unHideFileSucceedMessage(
    context: Context,
    count: Int,
    cameraName: String
): SpannableString? {

    val targetText = String.format(
        context.getString(R.string.un_hide_file_succeed),
        count.toString(),
        cameraName
    )


    val placeIndex = targetText.indexOf(cameraName, 0, false)
    val spanString = SpannableString(targetText)
    val placeSpan = ForegroundColorSpan(
        ContextCompat.getColor(
            context,
            R.color.color_7fb7fe
        )
    )

    // The color span is created before this check, and it is simply dropped when the name is not
    // found in the translated text.
    if (isInvalidSpanRange(placeIndex, targetText, placeIndex + cameraName.length)) return spanString

    spanString.setSpan(
        placeSpan,
        placeIndex,
        placeIndex + cameraName.length,
        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
    )
    return spanString
}

/**
 * 删除的文本
 * delete_file_succeed
 */
fun deleteFileSucceedMessage(
    context: Context,
    count: Int
): String? {

    val targetText = String.format(
        context.getString(R.string.delete_file_succeed),
        count.toString()
    )

    // Returns a plain String rather than a SpannableString, so callers get no styling from this
    // builder.
    return targetText
}

/**
 * 取消隐藏的两种情况
 * hide_file_cancel
 */
fun hideFileCancelMessage(
    context: Context,
    selected: Int,
    canceled: Int
): SpannableString? {

    val details = String.format(
        context.getString(R.string.hide_file_cancel),
        selected.toString(),
        canceled.toString()
    )
    // The cancel key is a separate string resource, so it must appear word for word in the filled
    // cancel template for the color to apply.
    val key = context.resources.getString(R.string.hide_file_cancel_key)
    val keyIndex = details.indexOf(key, 0, false)
    val spannableString = SpannableString(details)
    val keyCSS =
        ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_7fb7fe))
    if (!isInvalidSpanRange(keyIndex, details, keyIndex + key.length)) {
        spannableString.setSpan(keyCSS, keyIndex, keyIndex + key.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    }
    return spannableString
}

/**
 * 空间不足且外部存储有的
 * hide_file_fail_space_cache
 */
fun hideFileSpaceCacheMessage(context: Context, spaceSize: String): SpannableString? {

    val details = String.format(context.getString(R.string.hide_file_fail_space_cache), spaceSize)

    // The highlighted word comes from the SD-guide key resource, not from the space-cache template
    // itself.
    val key = context.resources.getString(R.string.sd_guide_des_key)

    val keyIndex = details.indexOf(key, 0, false)
    val spannableString = SpannableString(details)
    val keyCSS =
        ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_7fb7fe))

    if (!isInvalidSpanRange(keyIndex, details, keyIndex + key.length)) {
        spannableString.setSpan(
            keyCSS, keyIndex, keyIndex + key.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
    }
    return spannableString
}

/**
 * 空间不足
 * hide_file_fail_space
 */
fun insufficientSpaceHideMessage(
    context: Context,
    spaceSize: String
): SpannableString? {
    val details = String.format(context.getString(R.string.hide_file_fail_space), spaceSize)
    // The highlighted phrase is the insufficient-storage string, searched for inside the filled
    // template.
    val key = context.resources.getString(R.string.insufficient_storage_space)

    val keyIndex = details.indexOf(key, 0, false)

    val spannableString = SpannableString(details)
    val keyCSS =
        ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_7fb7fe))
    if (!isInvalidSpanRange(keyIndex, details, keyIndex + key.length)) {
        spannableString.setSpan(keyCSS, keyIndex, keyIndex + key.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    }
    return spannableString
}


/**
 * hide_file_succeed,可能有两个
 * 一个是 dialog_hide_file_succeed
 * 一个是 正常的
 * 其余的都是一样的
 */
fun hideFileSucceedWithDialogFlag(
    context: Context,
    cameraName: String,
    hideCount: Int,
    normalFlag: Boolean
): SpannableString? {
    // True selects the regular success template and false the dialog one; both take the count
    // first and the name second.
    val pattern = if (normalFlag) R.string.hide_file_succeed else R.string.dialog_hide_file_succeed
    val format = String.format(
        context.getString(pattern),
        hideCount.toString(),
        cameraName
    )
    val spannableString = SpannableString(format)
    val placeIndex = format.indexOf(cameraName, 0, false)
    if (isInvalidSpanRange(placeIndex, format, placeIndex + cameraName.length)) return spannableString
    spannableString.setSpan(
        ForegroundColorSpan(
            ContextCompat.getColor(
                context,
                R.color.colorPrimary
            )
        ), placeIndex, placeIndex + cameraName.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
    )
    return spannableString
}

/**
 * 校验是否非法
 */
private fun isInvalidSpanRange(keyIndex: Int, details: String, end: Int): Boolean {
    // A missing keyword shows up as -1 from indexOf; for example, the key "storage" found at 10 in
    // a 15-character text ends at 17, which is past 15, so the range is rejected.
    if (keyIndex == -1 || keyIndex > details.length || end > details.length) {
        return true
    }
    return false
}

/**
 * 加锁的文本，数量从 Intent 中读取
 * hide_file_succeed
 */
fun hideFileSucceedFromIntent(
    data: Intent,
    context: Context,
    cameraName: String
): SpannableString? {
    val format = String.format(
        context.getString(R.string.hide_file_succeed),
        data.getIntExtra("selectHideCount", 0).toString(),
        cameraName
    )

    val spannableString = SpannableString(format)

    val placeIndex = format.indexOf(cameraName, 0, false)

    if (isInvalidSpanRange(placeIndex, format, placeIndex + cameraName.length)) return spannableString
    spannableString.setSpan(
        ForegroundColorSpan(
            ContextCompat.getColor(
                context,
                R.color.colorPrimary
            )
        ), placeIndex, placeIndex + cameraName.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
    )

    return spannableString
}
