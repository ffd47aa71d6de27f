package com.talrobex.privacy.work.browser

/**
 * Class to track the currently active fragment tag
 * @param fragmentTags List of fragment tags to monitor
 */
class FragmentTagTracker(private val fragmentTags: List<String>) {
    // Currently selected fragment tag
    var currentTag: String? = null
        /**
         * Changed only through selectTag and clearCurrentTag.
         */
        private set

    /**
     * Updates the currently selected tag if it matches one of the tracked tags
     * @param tag The tag to select
     */
    fun selectTag(tag: String?) {
        if (fragmentTags.isEmpty()) return
        // A null or untracked tag keeps the previous selection instead of clearing it.
        if (fragmentTags.contains(tag)) {
            currentTag = tag
        }
    }

    /**
     * Clears the current tag selection
     */
    fun clearCurrentTag() {
        currentTag = null
    }
}
