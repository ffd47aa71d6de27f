/*
 * Holds one QuerySignal per unit id; getInfos returns the live map, and putInfo replaces any
 * earlier entry for that unit.
 */
package com.unity3d.scar.adapter.v2000.query;

import java.util.HashMap;
import java.util.Map;

public class SignalStore {
    private Map<String, QuerySignal> infos = new HashMap<>();

    public Map<String, QuerySignal> getInfos() {
        return infos;
    }

    public QuerySignal getInfo(String unit) {
        return infos.get(unit);
    }

    public void putInfo(String unit, QuerySignal signal) {
        infos.put(unit, signal);
    }
}
