package com.talrobex.privacy.hidefile;

/**
 * One suggested site for a search key, from the server's key list.
 */
public class SearchWebKeys {

    private Long id;

    private String key;

    private String url;

    public SearchWebKeys() {
    }

    public SearchWebKeys(Long id, String key, String url) {
        this.id = id;
        this.key = key;
        this.url = url;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
