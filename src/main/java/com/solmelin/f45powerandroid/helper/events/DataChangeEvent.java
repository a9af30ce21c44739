/*
 * Immutable event holding one flag that says whether receivers need fresh data; instances are made
 * only through initialize.
 */
package com.solmelin.f45powerandroid.helper.events;

public class DataChangeEvent {
    private final boolean requireFresh;

    private DataChangeEvent(boolean requireFresh) {
        this.requireFresh = requireFresh;
    }

    public static DataChangeEvent initialize(boolean requireFresh) {
        return new DataChangeEvent(requireFresh);
    }

    public boolean isRequireFresh() {
        return requireFresh;
    }
}
