/*
 * BaseDataModel item holding a single addFolder string and no other state.
 */
package com.talrobex.privacy.model

import com.talrobex.privacy.baseadapter.BaseDataModel

class AddFolderModel(val addFolder: String) : BaseDataModel()
