/*
 * Field-less BaseDataModel subclass with nothing of its own beyond its type.
 */
package com.talrobex.privacy.model

import com.talrobex.privacy.baseadapter.BaseDataModel

class PlaceholderModel : BaseDataModel()
