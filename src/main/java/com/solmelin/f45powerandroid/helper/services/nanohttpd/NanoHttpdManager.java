/*
 * Embedded HTTP server that dispatches each request on its query parameters. With neither m nor
 * message it replies with a welcome text; m=request_timeline returns the timeline JSON from
 * NanoHttpdBroadcastReceiver. A message value selects a file download, an HTML list of renders, a
 * log toggle, a size-and-checksum check, or a file stream. Any other m or message value is echoed
 * back as JSON and passed to the NanoHttpdCallback. JSON bodies go through the shared Gson in
 * formatResponseToString. Replies stored in myResponse get CORS headers at the end, while the
 * file-download paths return early without them.
 */
package com.solmelin.f45powerandroid.helper.services.nanohttpd;

import android.content.Context;
import android.os.Environment;

import com.solmelin.f45powerandroid.Constants;
import com.solmelin.f45powerandroid.R;
import com.solmelin.f45powerandroid.helper.Log;
import com.solmelin.f45powerandroid.helper.Utilities;
import com.solmelin.f45powerandroid.helper.broadcastreceivers.NanoHttpdBroadcastReceiver;
import com.solmelin.f45powerandroid.helper.interfaces.NanoHttpdCallback;
import com.solmelin.f45powerandroid.model.NanoResponseModel;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Nano server answering control messages and serving media files.
 */
public class NanoHttpdManager extends NanoHTTPD {

    private static final String TAG = NanoHttpdManager.class.getSimpleName();
    /**
     * Value of m that selects the timeline reply instead of the echo path.
     */
    private static final String REQUEST_TIMELINE = "request_timeline";
    private int mPort = 0;
    private Context mContext;
    private Gson mGson;
    /**
     * Receives echoed message values, and the welcome text on timeline requests.
     */
    private NanoHttpdCallback nanoHttpdCallback;

    public NanoHttpdManager(Context context, int port, NanoHttpdCallback callback) {
        super(port);
        this.mPort = port;
        this.mContext = context;
        mGson = new Gson();
        this.nanoHttpdCallback = callback;
    }


    @Override
    public Response serve(IHTTPSession session) {
        Response myResponse;
        // Welcome text filled with this device's IP and port 12345; it is also handed to the
        // callback on timeline requests.
        String welcomeMsg = String.format(mContext.getResources().getString(R.string.nanohttpd_server_welcome), Utilities.getIPAddress(mContext), 12345);
        Map<String, String> parms = session.getParms();

        // m is tested before message, so when both are present message only counts if m is not
        // request_timeline.
        if (parms.get("m") == null && parms.get("message") == null) {
            myResponse = new Response(welcomeMsg);
        } else if (parms.get("m") != null && parms.get("m").equals(REQUEST_TIMELINE)) {
            // Body comes from NanoHttpdBroadcastReceiver.getResponse(); the callback then gets the
            // welcome text rather than the m value.
            myResponse = new Response(Response.Status.OK, "application/json ", NanoHttpdBroadcastReceiver.getResponse());
            nanoHttpdCallback.onMessageReceived(welcomeMsg);
        } else if (parms.get("message") != null) {

            // Exact match, tested before the contains checks below, so only the bare value file
            // reaches here.
            if (parms.get("message").equals("file")) {
                String filePathUrl = Environment.getExternalStorageDirectory() + "/F45Power/videos/F45LogoFinal.mp4";
                FileInputStream fis = null;


                try {
                    fis = new FileInputStream(filePathUrl);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                Response myResponseFile = new Response(Response.Status.OK, "application/vnd.android.package-archive", fis);
                myResponseFile.addHeader("Content-Disposition: attachment; filename=", filePathUrl);

                return myResponseFile;
            }
            // get render list
            if (parms.get("message").contains("render_list")) {
                // get list of .mp4 in ffmpeg renders
                // display them on web page

                String[] directory = new File(Constants.DIR_FFMPEG_RENDERS).list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        // Lowercasing first lets names ending in .MP4 or .Mp4 match too.
                        return name.toLowerCase(Locale.getDefault()).endsWith(".mp4");

                    }
                });

                // Each entry links back to this server as stream_file|render|name, which the
                // stream_file branch maps to the renders folder; for example, a.mp4 gives
                // ?message=stream_file|render|a.mp4.
                String html = "<html><body><ul>";
                // A missing or unreadable renders folder lists nothing.
                for (int i = 0; directory != null && i < directory.length; i++) {
                    html = html + "<li><a href='http://" + Utilities.getIPAddress(mContext) + ":12345?message=stream_file|render|" + directory[i] + "'>" + directory[i] + "</a></li>";
                }
                html = html + "</ul></body></html>";
                myResponse = new Response(html);
            } else if (parms.get("message").contains("enable_logs")) {
                // Flips the global flag on every call, so two calls restore it; the reply shows
                // the new state.
                Log.showLog = !Log.showLog;
                myResponse = new Response("Logs is: " + Log.showLog);
            } else if (parms.get("message").contains("file_check")) {
                String filePath = "";
                // Message must read file_check|type|name, where index 1 is the folder type and
                // index 2 the file name; for example, file_check|video|a.mp4 gives type video and
                // name a.mp4.
                String fileName = parms.get("message").split("\\|")[2];
                String infoType = parms.get("message").split("\\|")[1];
                Log.d(getClass().getSimpleName(), "NANO REQUEST: " + parms.get("message"));
                // Types other than video, gif or image leave filePath empty, and new File("") is
                // not a file, so the reply is NOT_FOUND.
                switch (infoType) {
                    case "video":
                        filePath = Environment.getExternalStorageDirectory() + "/F45Power/videos/" + fileName;
                        break;
                    case "gif":
                        filePath = Environment.getExternalStorageDirectory() + "/F45Power/movement/" + fileName;
                        break;
                    case "image":
                        filePath = Environment.getExternalStorageDirectory() + "/F45Power/images/" + fileName;
                        break;
                }
                File file = new File(filePath);
                // names that climb out of the media directory are treated as missing
                if (file.isFile() && !Arrays.asList(fileName.split("[/\\\\]")).contains("..")) {
                    // Extras are length|md5, so a 2048-byte file gives 2048, a pipe, then its
                    // checksum; result is true.
                    String fileChecksum = Utilities.MD5.calculateMD5(file);
                    myResponse = new Response(Response.Status.OK, "application/json ", formatResponseToString(null, true, String.valueOf(file.length()) + "|" + fileChecksum));
                } else {
                    myResponse = new Response(Response.Status.NOT_FOUND, "application/json ", formatResponseToString("no file found", false, null));
                }
            }

            // send file byte stream
            else if (parms.get("message").contains("stream_file")) {
                // Same type|name layout as file_check, with the extra render type used by the
                // render_list links.
                String fileName = parms.get("message").split("\\|")[2];
                String infoType = parms.get("message").split("\\|")[1];
                Log.d(getClass().getSimpleName(), "NANO REQUEST: " + parms.get("message"));
                String filePath;


                switch (infoType) {
                    case "video":
                        filePath = Constants.DIR_VIDEO + "/" + fileName;
                        break;
                    case "gif":
                        filePath = Constants.DIR_MOVEMENT + "/" + fileName;
                        break;
                    case "image":
                        filePath = Constants.DIR_IMAGE + "/" + fileName;
                        break;
                    case "render":
                        filePath = Constants.DIR_FFMPEG_RENDERS + "/" + fileName;
                        break;
                    // Unknown types get an empty path, which does not exist, so the reply is
                    // NOT_FOUND.
                    default:
                        filePath = "";
                        break;
                }

                File file = new File(filePath);

                // names that climb out of the media directory are treated as missing
                if (file.exists() && !Arrays.asList(fileName.split("[/\\\\]")).contains("..")) {
                    FileInputStream fis = null;

                    try {
                        fis = new FileInputStream(filePath);
                        Response myResponseFile = new Response(Response.Status.OK, "application/vnd.android.package-archive", fis);
                        myResponseFile.addHeader("Content-Disposition: attachment; filename=" + fileName + ";", "");

                        // Returns before the CORS headers at the end are added.
                        return myResponseFile;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        // Reached when opening fails, for example on a directory, which exists()
                        // accepts; the exception text becomes the JSON message with result false.
                        myResponse = new Response(Response.Status.INTERNAL_ERROR, "application/json ", formatResponseToString(e.getMessage(), false, null));
                    }
                } else {
                    myResponse = new Response(Response.Status.NOT_FOUND, "application/json ", formatResponseToString("no file found", false, null));
                }

            } else {
                // Any other message is echoed as JSON and forwarded to the callback.
                String value = parms.get("message");
                myResponse = new Response(Response.Status.OK, "application/json ", formatResponseToString(value, null));
                nanoHttpdCallback.onMessageReceived(value);
            }
        } else {
            // Reached only when m is set, is not request_timeline, and message is absent.
            String value = parms.get("m");
            myResponse = new Response(Response.Status.OK, "application/json ", formatResponseToString(value, null));
            nanoHttpdCallback.onMessageReceived(value);
        }

        // allow cross-origin access
        myResponse.addHeader("Access-Control-Allow-Methods", "DELETE, GET, POST, PUT");
        // A wildcard origin lets browser pages from any host read these replies.
        myResponse.addHeader("Access-Control-Allow-Origin", "*");
        myResponse.addHeader("Access-Control-Allow-Headers", "X-Requested-With");
        return myResponse;
    }

    /**
     * Serializes with the shared mGson; this overload does not set result.
     */
    private String formatResponseToString(String message, String extras) {
        NanoResponseModel nanoResponseModel = new NanoResponseModel();
        nanoResponseModel.setMessage(message);
        nanoResponseModel.setExtras(extras);
        return mGson.toJson(nanoResponseModel);
    }

    /**
     * Variant that also sets result, used by the file_check and stream_file replies.
     */
    private String formatResponseToString(String message, boolean result, String extras) {
        NanoResponseModel nanoResponseModel = new NanoResponseModel();
        nanoResponseModel.setMessage(message);
        nanoResponseModel.setResult(result);
        nanoResponseModel.setExtras(extras);
        return mGson.toJson(nanoResponseModel);
    }

    /**
     * Serializes the map as a flat JSON object using its own Gson instance.
     */
    private String formatResponseForTimer(HashMap<String, String> value) {
        Gson gson = new Gson();
        return gson.toJson(value);
    }


    /**
     * Builds a page whose only content is a centered heading naming the given address.
     */
    private String createHtml(String ipAddress) {
        return "<html>\n" +
                "<head>\n" +
                "\t<title></title>\n" +
                "\t<style>\n" +
                "\t\t.header{\n" +
                "\t\t\t    font-size: 12pt;\n" +
                "    \t\t\ttext-align: center;\n" +
                "    \t\t\tfont-family: sans-serif;\n" +
                "\t\t}\n" +
                "\t</style>\n" +
                "</head>\n" +
                "<body>\n" +
                "\t<h1 class=\"header\">F45TV Interface @ " + ipAddress + "</h1>\n" +
                "</body>\n" +
                "</html>";
    }

}
