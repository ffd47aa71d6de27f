/*
 * Maps an action type string to the drawable and string ids, analytics event names, dialog item
 * lists, MIME filter and titles that go with it, each by comparing it against positions in
 * SpaceStorage.actionTypes. Every function is a stateless when over that shared list and reads the
 * list afresh on each call, so none of them keep state or need calling in any order. The JvmName
 * annotation makes these top-level functions compile into a JVM class named ActionTypeKt, which is
 * the name Java callers use.
 */
@file:JvmName("ActionTypeKt")

package com.talrobex.privacy.util.stats

import com.talrobex.privacy.R
import com.talrobex.privacy.application.PrivacySpaceApplication
import com.talrobex.privacy.ui.floatingactionbutton.FloatButtonDialog

/**
 * Every mapper in this file keys on position in SpaceStorage.actionTypes, and its branches
 * pair 0 with photo, 1 with video, 2 with doc and 3 with audio. Reordering that list changes every
 * result here. A value that matches nothing evaluates every branch, so the list must hold at least
 * six entries or this throws IndexOutOfBoundsException. If two entries were equal, the lower index
 * would win.
 */
fun getDirIconRes(actionType: String): Int {
    return when (actionType) {
        SpaceStorage.actionTypes[0] -> R.drawable.icon_dir_photo
        SpaceStorage.actionTypes[1] -> R.drawable.icon_dir_video
        SpaceStorage.actionTypes[2] -> R.drawable.icon_dir_doc
        SpaceStorage.actionTypes[3] -> R.drawable.icon_dir_audio
        // Positions 0, 4 and 5 and any unmatched value all give the photo folder icon, so only
        // positions 1 to 3 give a distinct icon.
        SpaceStorage.actionTypes[4] -> R.drawable.icon_dir_photo
        SpaceStorage.actionTypes[5] -> R.drawable.icon_dir_photo
        else -> R.drawable.icon_dir_photo
    }
}

/**
 * Only positions 0 and 1 get the album selector; positions 2 and up and unmatched values get the
 * folder selector. An unmatched value reads just indices 0 and 1 before reaching else, so this
 * mapper needs only two entries.
 */
fun getFloatFolderIcon(actionType: String): Int {
    return when (actionType) {
        SpaceStorage.actionTypes[0] -> R.drawable.selector_float_albumicon
        SpaceStorage.actionTypes[1] -> R.drawable.selector_float_albumicon
        else -> R.drawable.selector_float_floder_icon
    }
}

/**
 * Splits the types exactly as getFloatFolderIcon does, so a button's album icon and album wording
 * stay matched only while both functions keep positions 0 and 1 as their album cases.
 */
fun getAddButtonText(actionType: String): Int {
    return when (actionType) {
        SpaceStorage.actionTypes[0] -> R.string.float_btn_add_album
        SpaceStorage.actionTypes[1] -> R.string.float_btn_add_album
        else -> R.string.add_folder
    }
}

/**
 * Like the other event mappers below, this reads indices 0 to 3 only, and an unmatched value is
 * reported under the Photo event name, so Photo counts also take in any type that matches nothing.
 */
fun getCloudClick2Event(actionType: String): String {
    return when (actionType) {
        SpaceStorage.actionTypes[0] -> "cloud_Photo_2_click"
        SpaceStorage.actionTypes[1] -> "cloud_Video_2_click"
        SpaceStorage.actionTypes[2] -> "cloud_Doc_2_click"
        SpaceStorage.actionTypes[3] -> "cloud_Audio_2_click"
        else -> "cloud_Photo_2_click"
    }
}

/**
 * Differs from getCloudSettingSwitchEvent only by the _2_ segment; the two are distinct strings,
 * so whichever function a caller picks decides which event is counted.
 */
fun getCloudSwitchClick2Event(actionType: String): String {
    return when (actionType) {
        SpaceStorage.actionTypes[0] -> "cloud_setting_Photo_2_switch_click"
        SpaceStorage.actionTypes[1] -> "cloud_setting_Video_2_switch_click"
        SpaceStorage.actionTypes[2] -> "cloud_setting_Doc_2_switch_click"
        SpaceStorage.actionTypes[3] -> "cloud_setting_Audio_2_switch_click"
        else -> "cloud_setting_Photo_2_switch_click"
    }
}

/**
 * Same four-way split with the Photo name as fallback; the result is a plain string, so a change
 * here renames the event that gets counted.
 */
fun getCloudSettingClickEvent(actionType: String): String {
    return when (actionType) {
        SpaceStorage.actionTypes[0] -> "cloud_setting_Photo_click"
        SpaceStorage.actionTypes[1] -> "cloud_setting_Video_click"
        SpaceStorage.actionTypes[2] -> "cloud_setting_Doc_click"
        SpaceStorage.actionTypes[3] -> "cloud_setting_Audio_click"
        else -> "cloud_setting_Photo_click"
    }
}
fun getCloudSettingSwitchEvent(actionType: String): String {
    return when (actionType) {
        SpaceStorage.actionTypes[0] -> "cloud_setting_Photo_switch_click"
        SpaceStorage.actionTypes[1] -> "cloud_setting_Video_switch_click"
        SpaceStorage.actionTypes[2] -> "cloud_setting_Doc_switch_click"
        SpaceStorage.actionTypes[3] -> "cloud_setting_Audio_switch_click"
        else -> "cloud_setting_Photo_switch_click"
    }
}

/**
 * The plain cloud click event; getCloudClick2Event gives the matching name with the _2_ segment.
 */
fun getCloudClickEvent(actionType: String): String {
    return when (actionType) {
        SpaceStorage.actionTypes[0] -> "cloud_Photo_click"
        SpaceStorage.actionTypes[1] -> "cloud_Video_click"
        SpaceStorage.actionTypes[2] -> "cloud_Doc_click"
        SpaceStorage.actionTypes[3] -> "cloud_Audio_click"
        else -> "cloud_Photo_click"
    }
}

/**
 * The three guide mappers share the gide prefix as it stands, and together cover show, turn on and
 * next time for each of the four types.
 */
fun getGuideNextTimeEvent(actionType: String): String {
    return when (actionType) {
        SpaceStorage.actionTypes[0] -> "cloud_gide_Photo_nexttime_click"
        SpaceStorage.actionTypes[1] -> "cloud_gide_Video_nexttime_click"
        SpaceStorage.actionTypes[2] -> "cloud_gide_Doc_nexttime_click"
        SpaceStorage.actionTypes[3] -> "cloud_gide_Audio_nexttime_click"
        else -> "cloud_gide_Photo_nexttime_click"
    }
}

fun getGuideShowEvent(actionType: String): String {
    return when (actionType) {
        SpaceStorage.actionTypes[0] -> "cloud_gide_Photo_show"
        SpaceStorage.actionTypes[1] -> "cloud_gide_Video_show"
        SpaceStorage.actionTypes[2] -> "cloud_gide_Doc_show"
        SpaceStorage.actionTypes[3] -> "cloud_gide_Audio_show"
        else -> "cloud_gide_Photo_show"
    }
}

fun getGuideTurnOnEvent(actionType: String): String {
    return when (actionType) {
        SpaceStorage.actionTypes[0] -> "cloud_gide_Photo_turnon_click"
        SpaceStorage.actionTypes[1] -> "cloud_gide_Video_turnon_click"
        SpaceStorage.actionTypes[2] -> "cloud_gide_Doc_turnon_click"
        SpaceStorage.actionTypes[3] -> "cloud_gide_Audio_turnon_click"
        else -> "cloud_gide_Photo_turnon_click"
    }
}

/**
 * Builds a new list on each call, always starting with DIALOG_ARRAY_LIST[0]: photo adds entry 1,
 * video entry 2, doc and audio entry 5, while positions 4 and 5 and unmatched values get entry 0
 * alone. DIALOG_ARRAY_LIST must hold at least six entries for the doc and audio cases.
 */
fun getShortDialogItems(actionType: String): List<String> {
    return when (actionType) {
        SpaceStorage.actionTypes[0] -> listOf(
            FloatButtonDialog.DIALOG_ARRAY_LIST[0],
            FloatButtonDialog.DIALOG_ARRAY_LIST[1],
        )
        SpaceStorage.actionTypes[1] -> listOf(
            FloatButtonDialog.DIALOG_ARRAY_LIST[0],
            FloatButtonDialog.DIALOG_ARRAY_LIST[2],
        )
        SpaceStorage.actionTypes[2] -> listOf(
            FloatButtonDialog.DIALOG_ARRAY_LIST[0],
            FloatButtonDialog.DIALOG_ARRAY_LIST[5],
        )
        SpaceStorage.actionTypes[3] -> listOf(
            FloatButtonDialog.DIALOG_ARRAY_LIST[0],
            FloatButtonDialog.DIALOG_ARRAY_LIST[5],
        )
        SpaceStorage.actionTypes[4] -> listOf(FloatButtonDialog.DIALOG_ARRAY_LIST[0])
        SpaceStorage.actionTypes[5] -> listOf(FloatButtonDialog.DIALOG_ARRAY_LIST[0])
        else -> listOf(FloatButtonDialog.DIALOG_ARRAY_LIST[0])
    }
}

/**
 * Same as getShortDialogItems except that the first four types also include DIALOG_ARRAY_LIST[3],
 * placed third for photo and video but second for doc and audio. Example: doc yields entries 0, 3,
 * 5 in that order.
 */
fun getDialogItems(actionType: String): List<String> {
    return when (actionType) {
        SpaceStorage.actionTypes[0] -> listOf(
            FloatButtonDialog.DIALOG_ARRAY_LIST[0],
            FloatButtonDialog.DIALOG_ARRAY_LIST[1],
            FloatButtonDialog.DIALOG_ARRAY_LIST[3],
        )
        SpaceStorage.actionTypes[1] -> listOf(
            FloatButtonDialog.DIALOG_ARRAY_LIST[0],
            FloatButtonDialog.DIALOG_ARRAY_LIST[2],
            FloatButtonDialog.DIALOG_ARRAY_LIST[3],
        )
        SpaceStorage.actionTypes[2] -> listOf(
            FloatButtonDialog.DIALOG_ARRAY_LIST[0],
            FloatButtonDialog.DIALOG_ARRAY_LIST[3],
            FloatButtonDialog.DIALOG_ARRAY_LIST[5],
        )
        SpaceStorage.actionTypes[3] -> listOf(
            FloatButtonDialog.DIALOG_ARRAY_LIST[0],
            FloatButtonDialog.DIALOG_ARRAY_LIST[3],
            FloatButtonDialog.DIALOG_ARRAY_LIST[5],
        )
        SpaceStorage.actionTypes[4] -> listOf(FloatButtonDialog.DIALOG_ARRAY_LIST[0])
        SpaceStorage.actionTypes[5] -> listOf(FloatButtonDialog.DIALOG_ARRAY_LIST[0])
        else -> listOf(FloatButtonDialog.DIALOG_ARRAY_LIST[0])
    }
}

/**
 * Category icons cover only the first four positions; positions 4 and 5 fall to else and show the
 * photo icon.
 */
fun getCategoryIcon(actionType: String): Int {
    return when (actionType) {
        SpaceStorage.actionTypes[0] -> R.drawable.ic_category_photos
        SpaceStorage.actionTypes[1] -> R.drawable.ic_category_videos
        SpaceStorage.actionTypes[2] -> R.drawable.ic_category_docs
        SpaceStorage.actionTypes[3] -> R.drawable.ic_category_audios
        else -> R.drawable.ic_category_photos
    }
}

/**
 * Unlike getFloatFolderIcon, this gives each of the four types its own selector and sends
 * unmatched values to the image selector.
 */
fun getFloatIcon(actionType: String): Int {
    return when (actionType) {
        SpaceStorage.actionTypes[0] -> R.drawable.selector_float_image_icon
        SpaceStorage.actionTypes[1] -> R.drawable.selector_float_video_icon
        SpaceStorage.actionTypes[2] -> R.drawable.selector_float_file_icon
        SpaceStorage.actionTypes[3] -> R.drawable.selector_float_audio_icon
        else -> R.drawable.selector_float_image_icon
    }
}

/**
 * Returns a string resource id, not text; photo and unmatched values share import_photo.
 */
fun getImportTitleRes(actionType: String): Int {
    return when (actionType) {
        SpaceStorage.actionTypes[0] -> R.string.import_photo
        SpaceStorage.actionTypes[1] -> R.string.import_video
        SpaceStorage.actionTypes[2] -> R.string.import_doc
        SpaceStorage.actionTypes[3] -> R.string.import_audio
        else -> R.string.import_photo
    }
}

fun getMimeType(actionType: String): String {
    return when (actionType) {
        SpaceStorage.actionTypes[0] -> "image/*"
        SpaceStorage.actionTypes[1] -> "video/*"
        SpaceStorage.actionTypes[2] -> "*/*"
        SpaceStorage.actionTypes[3] -> "audio/*"
        else -> "*/*"
    }
}

/**
 * Every branch returns the same name, so the result never depends on actionType, yet an unmatched
 * value still reads indices 0 to 3 and needs four entries.
 */
fun getNewFolderImageName(actionType: String): String {
    return when (actionType) {
        SpaceStorage.actionTypes[0] -> "newfolder_pic"
        SpaceStorage.actionTypes[1] -> "newfolder_pic"
        SpaceStorage.actionTypes[2] -> "newfolder_pic"
        SpaceStorage.actionTypes[3] -> "newfolder_pic"
        else -> "newfolder_pic"
    }
}

/**
 * Returns a name string rather than a resource id; photo and unmatched values both give
 * import_pic.
 */
fun getImportImageName(actionType: String): String {
    return when (actionType) {
        SpaceStorage.actionTypes[0] -> "import_pic"
        SpaceStorage.actionTypes[1] -> "import_video"
        SpaceStorage.actionTypes[2] -> "import_doc"
        SpaceStorage.actionTypes[3] -> "import_audio"
        else -> "import_pic"
    }
}

/**
 * Only this mapper resolves text at call time through PrivacySpaceApplication.context().resources,
 * so its result follows that context's current resource configuration and needs the context to be
 * available. It also covers positions 4 and 5, and an unmatched value gets no photo fallback here,
 * unlike the other mappers.
 */
fun getCategoryTitle(actionType: String): String {
    return when (actionType) {
        SpaceStorage.actionTypes[0] -> PrivacySpaceApplication.context().resources.getString(R.string.title_photo)
        SpaceStorage.actionTypes[1] -> PrivacySpaceApplication.context().resources.getString(R.string.title_video)
        SpaceStorage.actionTypes[2] -> PrivacySpaceApplication.context().resources.getString(R.string.title_docs)
        SpaceStorage.actionTypes[3] -> PrivacySpaceApplication.context().resources.getString(R.string.title_audios)
        SpaceStorage.actionTypes[4] -> PrivacySpaceApplication.context().resources.getString(R.string.title_notes)
        SpaceStorage.actionTypes[5] -> PrivacySpaceApplication.context().resources.getString(R.string.recycle_bin)
        else -> ""
    }
}
