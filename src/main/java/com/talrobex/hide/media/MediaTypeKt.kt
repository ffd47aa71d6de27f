/*
 * Classifies a HideFile as image or video from its name through MimeType.
 */
package com.talrobex.hide.media

import com.talrobex.hide.file.HideFile

fun HideFile.isImage(): Boolean = MimeType.isImage(name)

fun HideFile.isVideo(): Boolean = MimeType.isVideo(name)
