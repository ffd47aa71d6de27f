/*
 * Keeps a process-wide map from name to Function so callers can run code by a string name without
 * holding a reference to it. A Function is registered under the name it was built with. call runs
 * its execute with the name and arguments. callForResult runs invokeForResult on a TypedFunction
 * and casts the value to whatever type the caller expects. Empty names are ignored, and unknown
 * names are logged and ignored.
 */
package com.talrobex.privacy.work.function;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.talrobex.framework.utils.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class FunctionRegistry {

    /**
     * Keyed by Function.name, one entry per name.
     */
    private Map<String, Function> functions = new HashMap<>();
    private static volatile FunctionRegistry instance;
    private static final String logTag = "Functions";

    private FunctionRegistry() {

    }

    /**
     * Double-checked creation with a volatile field, so concurrent first calls still share one
     * registry.
     */
    public static FunctionRegistry getInstance() {
        if (instance == null) {
            synchronized (FunctionRegistry.class) {
                if (instance == null) {
                    instance = new FunctionRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * The first registration of a name wins, and a later one with the same name is only logged.
     * Call unregister first to replace an entry.
     */
    public void register(@NonNull Function function) {
        String functionName = function.name;
        if (!functions.containsKey(functionName)) {
            functions.put(functionName, function);
        } else {
            Logger.log(logTag, "the function " + functionName + " is registered");
        }
    }

    /**
     * A null or empty name does nothing. A TypedFunction's execute is empty, so calling one
     * through here has no effect; use callForResult.
     */
    public void call(String functionName, Object... opsParam) {
        if (!TextUtils.isEmpty(functionName)) {
            Function function = functions.get(functionName);
            if (function != null) {
                function.execute(functionName, opsParam);
            } else {
                Logger.log(logTag, "the function " + functionName + " not registered");
            }
        }
    }

    /**
     * Returns null for an empty name, an unknown name, or a plain Function. The cast is unchecked,
     * so a wrong T fails only where the caller assigns the result.
     */
    public <T> T callForResult(String functionName, Object... opsParam) {
        if (!TextUtils.isEmpty(functionName)) {
            Function function = functions.get(functionName);
            if (function instanceof TypedFunction) {
                return (T) ((TypedFunction) function).invokeForResult(functionName, opsParam);
            } else {
                Logger.log(logTag, "the function " + functionName + " not registered");
            }
        }
        return null;
    }

    public void unregister(String functionName) {
        functions.remove(functionName);
    }

    public void clear() {
        functions.clear();
    }

    public static abstract class Function {
        private String name;

        public Function(String name) {
            this.name = name;
        }

        public abstract void execute(String functionName, Object... opsParamList);
    }

    /**
     * Overrides execute with an empty body, so its work lives only in invokeForResult.
     */
    public static abstract class TypedFunction<T> extends Function {

        public TypedFunction(String name) {
            super(name);
        }

        public abstract T invokeForResult(String functionName, Object... opsParamList);

        @Override
        public void execute(String functionName, Object... opsParamList) {

        }
    }
}
