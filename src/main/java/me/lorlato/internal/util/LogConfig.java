package me.lorlato.internal.util;

/** Switches the video web view's logging; off by default. */
public class LogConfig {
    /**
     * Public, static and mutable, so any caller can switch it while running.
     */
    public static boolean enabled = false;
}
