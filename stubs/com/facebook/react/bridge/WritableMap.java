// Stand-in for React Native's WritableMap: a map that crosses to JS; the host reads it as a Map.
package com.facebook.react.bridge;

import java.util.HashMap;

public class WritableMap extends HashMap<String, Object> {
    public void putDouble(String key, double value) {
        put(key, value);
    }

    public void putString(String key, String value) {
        put(key, value);
    }
}
