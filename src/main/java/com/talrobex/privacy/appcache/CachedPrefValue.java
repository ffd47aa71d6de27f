/*
 * Wraps one named long setting stored in preferences and reads it as soon as the object is built.
 */
package com.talrobex.privacy.appcache;

import com.talrobex.privacy.util.pref.PrefHelper;

public class CachedPrefValue {

    public String name;
    public boolean active;
    public boolean hidden;
    public long value;
    public String text;
    public float ratio;

    public String prefKey;
    public long defaultValue;

    public CachedPrefValue(String name, boolean active, boolean hidden, String prefKey, long defaultValue) {
        this.hidden = hidden;
        this.active = active;
        this.name = name;
        this.prefKey = prefKey;
        this.defaultValue = defaultValue;
        loadValue();
    }

    /**
     * Zero means unset here: a stored 0 or a missing key both give defaultValue, which is then
     * written back. As a result, value is 0 only when defaultValue is 0.
     */
    private void loadValue() {
        value = PrefHelper.getLong(prefKey, 0);
        if (value == 0) {
            value = defaultValue;
            PrefHelper.putLong(prefKey, value);
        }
    }
}
