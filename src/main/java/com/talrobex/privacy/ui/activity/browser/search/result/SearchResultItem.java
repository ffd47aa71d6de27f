/*
 * Base for the entries of a SearchResultGroup; each subclass supplies the text that getItemLabel
 * returns.
 */
package com.talrobex.privacy.ui.activity.browser.search.result;

public abstract class SearchResultItem {

    public abstract String getLabel();
}
