package com.talrobex.hide.file

import androidx.room.Entity

@Entity(tableName = "RecycleBin")
class RecycleBin : HideFile()
