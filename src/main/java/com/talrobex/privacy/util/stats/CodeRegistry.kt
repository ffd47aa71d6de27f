/*
 * Shared global state: a map from file suffix to assigned code, and the set of codes already
 * taken.
 */
@file:JvmName("CodeRegistry")

package com.talrobex.privacy.util.stats

import java.util.TreeSet

var suffixCodes = HashMap<String, String>()

var usedCodes = TreeSet<String>()
