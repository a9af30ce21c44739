package com.solmelin.f45powerandroid.helper.services.nanohttpd;

/**
 * The embedded HTTP server the app's own server builds on (NanoHTTPD 2.1.1). It listens on every
 * address, or only on the one that the setting nanohttpd.address names.
 */
public abstract class NanoHTTPD extends fi.iki.elonen.NanoHTTPD {
    public NanoHTTPD(int port) {
        // Unset, the property is null, which the base class takes as every address.
        super(System.getProperty("nanohttpd.address"), port);
    }
}
