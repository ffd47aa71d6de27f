package com.talrobex.privacy.work.model;

/**
 * Plain holder of push text; every field stays null until assigned.
 */
public class PushTextModel {

    public String content;
    public String title;
    public String buttonText;
    public String action;
    public String intentUri;
}
