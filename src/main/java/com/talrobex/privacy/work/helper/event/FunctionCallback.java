package com.talrobex.privacy.work.helper.event;

import com.talrobex.privacy.work.function.FunctionRegistry;

/**
 * A registry function that only needs the call's arguments.
 */
public abstract class FunctionCallback extends FunctionRegistry.Function {

    public FunctionCallback(String name) {
        super(name);
    }

    public abstract void call(Object... args);

    @Override
    public void execute(String functionName, Object... opsParamList) {
        call(opsParamList);
    }
}
