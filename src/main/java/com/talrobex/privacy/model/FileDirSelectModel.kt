/*
 * BaseDataModel item pairing a LayoutElementParcelable with an action type; equality and hash use
 * the file path only.
 */
package com.talrobex.privacy.model

import com.talrobex.privacy.baseadapter.BaseDataModel
import com.talrobex.privacy.util.storage.LayoutElementParcelable

class FileDirSelectModel(
    val file: LayoutElementParcelable, val actionType: String
) : BaseDataModel() {

    override fun equals(any: Any?): Boolean {
        if (this === any) {
            return true
        }
        if (FileDirSelectModel::class.java != any?.javaClass) {
            return false
        }
        // Two items for one path but different actionType still compare equal.
        val other = any as FileDirSelectModel
        return !(file.path != other.file.path)
    }

    override fun hashCode(): Int {
        return file.path.hashCode()
    }
}
