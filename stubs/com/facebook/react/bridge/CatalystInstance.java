// Stand-in for React Native's CatalystInstance: the JS side, which the host hands in.
package com.facebook.react.bridge;

public interface CatalystInstance {
    <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface);
}
