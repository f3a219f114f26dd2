/*
 * Holds one Context reference, null until setContext stores one.
 */
package com.privera.libhhganalytics;

import android.content.Context;

class ContextHolder {

    private Context context = null;

    Context getContext() {
        return context;
    }

    void setContext(Context context) {
        this.context = context;
    }
}
