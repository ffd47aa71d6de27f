/*
 * Presenter with no behaviour beyond BasePresenter's defaults, for screens needing no presenter
 * logic.
 */
package com.talrobex.privacy.base;

public class SimplePresenter extends BasePresenter {
}
