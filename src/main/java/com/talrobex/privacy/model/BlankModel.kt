/*
 * BaseDataModel subclass with no fields or behavior of its own.
 */
package com.talrobex.privacy.model

import com.talrobex.privacy.baseadapter.BaseDataModel

class BlankModel : BaseDataModel()
