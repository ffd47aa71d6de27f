// Replacement for the Qihoo 360 clear SDK's module factory: the module only keeps the options
// the app sets (log switch, scan cache switches, locale); nothing is queried from a server.
package clear.sdk.module.impl;

import android.content.Context;

import com.qihoo.cleandroid.sdk.i.IClearModule;

import java.util.HashMap;
import java.util.Map;

public class ClearModuleFactory {
    public static IClearModule create(Context context, Object functionManager, String authorizationCode) {
        Map<String, String> options = new HashMap<>();
        return options::put;
    }
}
