package com.talrobex.privacy.hidefile;

/**
 * Entity of the greenDAO table "USER"; the schema migration is its only user, so it holds just the
 * key.
 */
public class User {
    private Long id;

    public User() {
    }

    public User(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
