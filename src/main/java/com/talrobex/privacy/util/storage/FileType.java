package com.talrobex.privacy.util.storage;

/**
 * Kind of an entry in the file explorer.
 */
public enum FileType {
    DIRECTORY, PHOTO, VIDEO, AUDIO, DOC, FILE
}
