package com.talrobex.privacy.base.presenter;

/**
 * Each activity gets a dispatcher of its own.
 */
public class PresenterDispatcherFactory {

    public static PresenterDispatcher getDispatcher() {
        return new PresenterDispatcher();
    }
}
