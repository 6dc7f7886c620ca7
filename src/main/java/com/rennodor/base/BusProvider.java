/*
 * Hands out one static Otto Bus, created when the class loads, to every caller.
 */
package com.rennodor.base;

import com.squareup.otto.Bus;

/**
 * The one event bus that the tabs and the web screen share.
 */
public class BusProvider {
    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }
}
