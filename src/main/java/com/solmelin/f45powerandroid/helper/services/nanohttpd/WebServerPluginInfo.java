package com.solmelin.f45powerandroid.helper.services.nanohttpd;

/**
 * Lists MIME types, index file names per MIME type, and the plugin for each type.
 */
public interface WebServerPluginInfo {
    String[] getMimeTypes();

    String[] getIndexFilesForMimeType(String mime);

    WebServerPlugin getWebServerPlugin(String mimeType);
}
