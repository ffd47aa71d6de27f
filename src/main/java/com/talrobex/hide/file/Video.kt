package com.talrobex.hide.file

import androidx.room.Entity

@Entity(tableName = "Video")
class Video : HideFile()
