// Stand-in for React Native's ReactContext: the host attaches its JS side with initializeWithInstance.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

public class ReactContext extends ContextWrapper {
    private CatalystInstance catalystInstance;

    public ReactContext(Context base) {
        super(base);
    }

    public void initializeWithInstance(CatalystInstance catalystInstance) {
        this.catalystInstance = catalystInstance;
    }

    /**
     * Checks only null; React Native's also checks the instance isn't destroyed.
     */
    public boolean hasActiveCatalystInstance() {
        return catalystInstance != null;
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return catalystInstance.getJSModule(jsInterface);
    }
}
