package com.talrobex.privacy.model;

public class Document extends Media {
    public String mimeType;
    public String extension;

    public Document() {
        super(TYPE_DOCUMENT);
    }
}
