/*
 * Shares one SLF4J logger named "TSLocationManager" and formats log text. Headers and box rows end
 * in a newline, and warnings and errors get "!" and "!!" prefixes; for example, header("Sync")
 * gives "\n== Sync\n".
 */
package com.dorbefen.locationmanager.logger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TSLog {

    public static final Logger logger = LoggerFactory.getLogger("TSLocationManager");

    public static String header(String title) {
        return "\n== " + title + "\n";
    }

    public static String boxRow(String text) {
        return "| " + text + "\n";
    }

    public static String warn(String message) {
        return "! " + message;
    }

    public static String error(String message) {
        return "!! " + message;
    }
}
