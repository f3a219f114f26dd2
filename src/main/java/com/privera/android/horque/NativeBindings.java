package com.privera.android.horque;

/**
 * JNI bridge to the native Horque engine. Messages and results go to the native game; third-party
 * ids (app ids, keys) come from its configuration.
 */
public class NativeBindings {
    static {
        // Loads when the class initialises, before any native method can be called.
        System.loadLibrary("horque");
    }

    public static native void SendNativeMessage(String what, Object... args);

    public static native void PostNativeResult(Object result);

    public static native String GetThirdpartyId(String name);
}
