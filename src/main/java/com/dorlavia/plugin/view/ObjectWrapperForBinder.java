package com.dorlavia.plugin.view;

import android.os.Binder;

/**
 * Carries an object inside a Bundle (Bundle.putBinder) to an activity of the same process, which
 * takes it back out with getData.
 */
public class ObjectWrapperForBinder extends Binder {
    /**
     * The same instance is handed back to the receiver, which must cast it to the type it expects.
     */
    private final Object data;

    public ObjectWrapperForBinder(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
