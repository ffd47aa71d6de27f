package com.talrobex.privacy.model

import com.talrobex.privacy.baseadapter.BaseDataModel
import java.io.File

class MoveFileModel(
    val file: File,
    var checked: Boolean = false,
    var label: String? = null,
    var progress: Float = 0f
) : BaseDataModel() {

    /**
     * Equal when the file names match, even across different folders; checked, label and progress
     * are ignored.
     */
    override fun equals(any: Any?): Boolean {
        if (this === any) {
            return true
        }
        if (MoveFileModel::class.java != any?.javaClass) {
            return false
        }
        val other = any as MoveFileModel
        return !(file.name != other.file.name)
    }

    // equals compares file names, so the hash must come from the name too
    override fun hashCode(): Int {
        return file.name.hashCode()
    }
}
