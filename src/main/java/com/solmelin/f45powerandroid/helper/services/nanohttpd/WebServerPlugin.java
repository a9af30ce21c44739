/*
 * Plugin contract: initialize receives the MIME type map, canServeUri decides whether a URI under
 * the root is handled, and serveFile builds the response.
 */
package com.solmelin.f45powerandroid.helper.services.nanohttpd;

import java.io.File;
import java.util.Map;

public interface WebServerPlugin {
    void initialize(Map<String, String> mimeTypes);

    NanoHTTPD.Response serveFile(String uri, Map<String, String> headers, NanoHTTPD.IHTTPSession session, File file, String mimeType);

    boolean canServeUri(String uri, File rootDir);
}
