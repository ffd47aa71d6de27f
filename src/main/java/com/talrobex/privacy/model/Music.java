package com.talrobex.privacy.model;

public class Music extends Media {
    public String album;
    public long albumId;
    public String artist;
    public long artistId;
    /**
     * In milliseconds.
     */
    public long duration;

    public Music() {
        super(TYPE_MUSIC);
    }
}
