package com.privera.android.horque;

import android.os.Bundle;

/**
 * A module of HorqueActivity. Each message from the native game is offered to the listening modules
 * in turn until one returns true.
 */
public interface HorqueModule {
    /**
     * Returns true to keep the message, or false to pass it on to the next module.
     */
    boolean handleMessage(Bundle message);
}
