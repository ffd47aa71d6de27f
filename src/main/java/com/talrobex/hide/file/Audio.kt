package com.talrobex.hide.file

import androidx.room.Entity

@Entity(tableName = "Audio")
class Audio : HideFile()
