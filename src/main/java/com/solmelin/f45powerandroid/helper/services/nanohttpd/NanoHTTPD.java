package com.solmelin.f45powerandroid.helper.services.nanohttpd;

/**
 * The embedded HTTP server the app's own server builds on (NanoHTTPD 2.1.1).
 */
public abstract class NanoHTTPD extends fi.iki.elonen.NanoHTTPD {
    public NanoHTTPD(int port) {
        super(port);
    }
}
