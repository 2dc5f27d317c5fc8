package com.dorbefen.tslocationmanager;

public class Application {

    // No decoder ships with this source.
    public static String decodeString(String string) {
        return string;
    }
}
