package com.talrobex.hide.file

import androidx.room.Entity

@Entity(tableName = "Photo")
class Photo : HideFile()
