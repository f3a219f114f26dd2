package me.lorlato.internal.debug;

/** Switches the helpers' debug output; off by default. */
public class Debug {
    /**
     * Public, static and mutable, so any caller can switch it while running.
     */
    public static boolean enabled = false;
}
