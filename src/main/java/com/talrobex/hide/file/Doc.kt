package com.talrobex.hide.file

import androidx.room.Entity

@Entity(tableName = "Doc")
class Doc : HideFile()
