/*
 * BaseDataModel item wrapping a LayoutElementParcelable; equality and hash use only the file's
 * path.
 */
package com.talrobex.privacy.model

import com.talrobex.privacy.baseadapter.BaseDataModel
import com.talrobex.privacy.util.storage.LayoutElementParcelable

class FileDirInfoModel(
    val file: LayoutElementParcelable, actionType: String
) : BaseDataModel() {

    override fun equals(any: Any?): Boolean {
        if (this === any) {
            return true
        }
        // Exact class match: a subclass instance or a FileDirSelectModel with the same path is not
        // equal.
        if (FileDirInfoModel::class.java != any?.javaClass) {
            return false
        }
        val other = any as FileDirInfoModel
        return !(file.path != other.file.path)
    }

    override fun hashCode(): Int {
        return file.path.hashCode()
    }
}
