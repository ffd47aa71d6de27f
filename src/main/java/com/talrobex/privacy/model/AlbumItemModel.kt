/*
 * BaseDataModel item that wraps one ItemInfo and adds no behavior.
 */
package com.talrobex.privacy.model

import com.talrobex.privacy.baseadapter.BaseDataModel
import com.talrobex.privacy.util.album.ItemInfo

class AlbumItemModel(
    val itemInfo: ItemInfo
) : BaseDataModel()
