/*
 * Common contract that lets callers swap substring and in-order character lookups.
 */
package com.talrobex.privacy.ui.activity.search

interface SearchStrategy<T> {
    fun search(content: String?): List<T>?
}
