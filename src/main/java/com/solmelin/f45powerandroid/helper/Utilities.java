/*
 * Static helpers that keep no state of their own beyond constants and read shared values from
 * Constants. Both HTTP senders go through open, which sets timeouts, method and headers, then
 * optionally through write, then through read, which returns the body of error answers too and
 * disconnects in every case. Failures come back as null rather than as exceptions. Screen
 * addresses are looked up in Constants.TIMELINE_MODEL, so they are empty until a timeline is
 * loaded. The exercise helpers share one look-up, and the nested MD5 class hashes both strings and
 * files.
 */
package com.solmelin.f45powerandroid.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.solmelin.f45powerandroid.Constants;
import com.solmelin.f45powerandroid.model.ExercisesModel;
import com.solmelin.f45powerandroid.model.ExercisesRelationModel;
import com.solmelin.f45powerandroid.model.timeline.ScreenTimestampModel;
import com.solmelin.f45powerandroid.model.timeline.TimelineModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;

/**
 * Shared helpers: plain HTTP to the TVs and servers, the screens' addresses from the timeline,
 * workout dates, exercise look-ups and file hashes.
 */
public final class Utilities {
    private static final String TAG = "Utilities";
    /**
     * Applied separately to connecting and to each read, so a slow answer can take longer than 10
     * s in total.
     */
    private static final int TIMEOUT_MS = 10000;
    /**
     * The L makes the product long: 30 days is 2,592,000,000 ms, above int's maximum of
     * 2,147,483,647, so int arithmetic would overflow.
     */
    private static final long MAX_FILE_AGE_MS = 30L * 24 * 60 * 60 * 1000;

    private Utilities() {
    }

    public static void postLogs(String action, String source) {
        Log.i(source, action);
    }

    /**
     * Sends a request and returns the answer's body, or null when it fails. params go as a form
     * body on POST and as the query otherwise; authorization becomes the Authorization header.
     */
    public static String sendHttpRequest(String url, boolean useCache, Object tag, String method,
                                         Map<String, String> params, boolean followRedirects,
                                         Map<String, String> headers, String authorization) {
        try {
            // Example: a GET to host/a?x=1 with {b: "c d"} goes to host/a?x=1&b=c+d, while a POST
            // sends the same pairs as the body; a null method counts as GET here as well as in
            // open.
            String form = params == null ? null : formEncode(params);
            String target = form != null && !"POST".equalsIgnoreCase(method) ? url + (url.contains("?") ? "&" : "?") + form : url;
            HttpURLConnection connection = open(target, method, headers, authorization);
            connection.setUseCaches(useCache);
            connection.setInstanceFollowRedirects(followRedirects);
            if (form != null && "POST".equalsIgnoreCase(method)) {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                write(connection, form);
            }
            // The body is returned for error statuses too, so a non-null result does not mean the
            // request succeeded.
            return read(connection);
        } catch (IOException e) {
            Log.d(TAG, "sendHttpRequest " + url + ": " + e.getMessage());
            return null;
        }
    }

    /** Sends body as JSON and returns the answer's body, or null when it fails. */
    public static String sendHttpPostRequestJsonEntity(String url, boolean useCache, Object tag, String method,
                                                       JSONObject body, Map<String, String> headers) {
        try {
            HttpURLConnection connection = open(url, method, headers, null);
            connection.setUseCaches(useCache);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // A null body is sent as an empty JSON object; the caller's method is used as given.
            write(connection, body == null ? "{}" : body.toString());
            return read(connection);
        } catch (IOException e) {
            Log.d(TAG, "sendHttpPostRequestJsonEntity " + url + ": " + e.getMessage());
            return null;
        }
    }

    /** Encodes one path segment of a URL: a space becomes %20, not the form encoding's "+". */
    public static String encodePathSegment(String segment) throws UnsupportedEncodingException {
        // URLEncoder first turns a literal + into %2B, so the replace only rewrites encoded
        // spaces: "a b+c" becomes a%20b%2Bc.
        return URLEncoder.encode(segment, "UTF-8").replace("+", "%20");
    }

    private static String formEncode(Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            // Pairs are joined in the map's iteration order; a null value is sent empty, so {k:
            // null} gives k=.
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return form.toString();
    }

    private static HttpURLConnection open(String url, String method, Map<String, String> headers, String authorization) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestMethod(method == null ? "GET" : method);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        // Set after the caller's headers, so it replaces any Authorization entry among them.
        if (authorization != null) {
            connection.setRequestProperty("Authorization", authorization);
        }
        return connection;
    }

    private static void write(HttpURLConnection connection, String body) throws IOException {
        // Output must be enabled before getOutputStream is asked for; try-with-resources closes
        // the stream once the bytes are written.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String read(HttpURLConnection connection) throws IOException {
        try {
            // getResponseCode sends the request and waits for the status; an error status with no
            // error stream yields null.
            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        } finally {
            // In finally, so the connection is released even when reading throws.
            connection.disconnect();
        }
    }

    /** The device's first IPv4 address that is not loopback, or "" without one. */
    public static String getIPAddress(Context context) {
        try {
            // The first match in interface enumeration order wins; a null enumeration makes
            // Collections.list throw, and the catch turns that into "".
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "getIPAddress: " + e.getMessage());
        }
        return "";
    }

    /** The stored login as {email, password}. */
    public static String[] getCredentials(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("F45POWER", Context.MODE_PRIVATE);
        // The value is expected as "Basic " plus the Base64 of email:password, the same form as an
        // HTTP Basic header; anything else gives two empty strings.
        String encoded = preferences.getString("ENCODED_CREDENTIALS", "");
        if (!encoded.startsWith("Basic ")) {
            return new String[]{"", ""};
        }
        String decoded = new String(Base64.decode(encoded.substring("Basic ".length()), Base64.DEFAULT), StandardCharsets.ISO_8859_1);
        // The limit of 2 splits at the first colon only, so a password containing ':' stays whole;
        // text with no colon gives a one-element array.
        return decoded.split(":", 2);
    }

    /** Every address that screen key has reported in the timeline's ip_list, or null. */
    public static TimelineModel.IpListScreen[] getScreenData(String screenKey) {
        if (Constants.TIMELINE_MODEL == null || Constants.TIMELINE_MODEL.ip_list == null) {
            return null;
        }
        // The key is the screen number as text, which is how getScreenIp passes it.
        return Constants.TIMELINE_MODEL.ip_list.get(screenKey);
    }

    /** The newest address of a screen (0 timer, 1-3 screens, 4 player), or "" when unknown. */
    public static String getScreenIp(int screenId) {
        if (Constants.TIMELINE_MODEL == null) {
            return "";
        }
        String ip = "";
        long newest = -1;
        TimelineModel.IpListScreen[] screens = getScreenData(String.valueOf(screenId));
        if (screens != null) {
            for (TimelineModel.IpListScreen screen : screens) {
                // Because of >=, later entries win ties, and starting at -1 lets any non-negative
                // timestamp count; entries {100, A} and {250, B} give B.
                if (screen.timestamp >= newest) {
                    newest = screen.timestamp;
                    ip = screen.ip;
                }
            }
        } else if (Constants.TIMELINE_MODEL.ip != null) {
            // the older list gives each screen's age in seconds: the smallest is the newest
            long youngest = Long.MAX_VALUE;
            // Reached only when ip_list has nothing for this screen; ids are compared as text, and
            // ties again go to the later entry.
            for (ScreenTimestampModel screen : Constants.TIMELINE_MODEL.ip) {
                if (String.valueOf(screenId).equals(screen.screen_id) && screen.timestamp <= youngest) {
                    youngest = screen.timestamp;
                    ip = screen.screen_ip;
                }
            }
        }
        return ip;
    }

    public static String getDebuggerInfo() {
        // Four labelled lines for a debug view, read from Constants at the moment of the call.
        return "ACCESS CODE: " + Constants.ACCESS_CODE + "\nTIMER IP: " + Constants.TIMER_IP
                + "\nTIMELINE VERSION: " + Constants.TIMELINE_VERSION + "\nHASH: " + Constants.HASH;
    }

    /** Deletes files in dir (and below) that were last changed more than 30 days ago. */
    public static void processAgedFiles(String dir) {
        // listFiles gives null for a missing path or a plain file, and then nothing happens.
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // Subfolders are searched recursively but never deleted themselves; a file changed 31 days
        // ago goes, one changed 29 days ago stays, and a failed delete is only logged.
        for (File file : files) {
            if (file.isDirectory()) {
                processAgedFiles(file.getPath());
            } else if (now - file.lastModified() > MAX_FILE_AGE_MS && !file.delete()) {
                Log.d(TAG, "processAgedFiles: could not delete " + file);
            }
        }
    }

    public static String getLogoPath(String workoutName) {
        // Locale.US keeps lower-casing independent of the device language; each run of other
        // characters becomes one underscore, so "Foxtrot Run!" gives foxtrot_run_ and null gives
        // an empty name.
        String name = workoutName == null ? "" : workoutName.trim().toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "_");
        return "http://cdn.example/logos/" + name + ".png";
    }

    /** The large logo the timeline gives for the workout, else its logo path. */
    public static String getLogoUrlFromTimeline(TimelineModel timeline, String workoutName) {
        if (timeline != null && timeline.json != null && timeline.json.workout_info != null) {
            for (TimelineModel.Json.WorkOutInfo info : timeline.json.workout_info) {
                // Names match ignoring case; an entry without a large logo is skipped and the
                // search goes on, and the first full match wins.
                if (info.name != null && info.name.equalsIgnoreCase(workoutName) && info.logo != null && info.logo.large != null) {
                    return info.logo.large;
                }
            }
        }
        return getLogoPath(workoutName);
    }

    /**
     * Reads a programs/search answer: the workout-info thumbnail, the workout-info video and the
     * movement GIF's file name, each "" when absent.
     */
    public static String[] parseAndGetProgramInfo(String response) {
        String[] info = {"", "", ""};
        try {
            // Only the first program is read; optString gives "" for a missing field, and
            // unparsable text or a missing data array leaves all three empty.
            JSONArray programs = new JSONObject(response).getJSONArray("data");
            if (programs.length() > 0) {
                JSONObject program = programs.getJSONObject(0);
                info[0] = program.optString("workout_info_thumbnail");
                info[1] = program.optString("workout_info_video");
                info[2] = program.optString("movement_gif");
            }
        } catch (JSONException | NullPointerException e) {
            Log.d(TAG, "parseAndGetProgramInfo: " + e.getMessage());
        }
        return info;
    }

    /**
     * The date of a workout week (the last four digits count) and server weekday (1 Monday .. 7
     * Sunday), counted in ISO weeks of this year.
     */
    public static Calendar getCalendarFromWeekAndDay(int week, int weekday) {
        // Calendar counts SUNDAY as 1 and MONDAY as 2, so weekday + 1 maps 1..6 to
        // Monday..Saturday, and 7, which would become 8, is sent to SUNDAY.
        int dayOfWeek = weekday + 1 == 8 ? Calendar.SUNDAY : weekday + 1;
        Calendar calendar = Calendar.getInstance(Locale.GERMAN);
        // Starting from now keeps the current year and time of day; only the week and the weekday
        // are overwritten.
        calendar.setTime(new Date());
        calendar.set(Calendar.WEEK_OF_YEAR, week % 10000);
        calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        return calendar;
    }

    public static String getDateFromWeekAndDay(int week, int weekday) {
        // Formatted with Locale.US so the digits are ASCII whatever the device language.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(getCalendarFromWeekAndDay(week, weekday).getTime());
    }

    public static String getHeaderTagFromCall(Call<?> call, String headerName) {
        // Reads the header from the request the call was built with; it is null when that request
        // has no such header.
        return call.request().header(headerName);
    }

    /** The catalogue entry of the exercise the station shows (its alternative when in use), or null. */
    public static ExercisesModel.ExerciseModel getExerciseModel(ExercisesRelationModel.ExerciseRelation relation,
                                                                List<ExercisesModel.ExerciseModel> exercises) {
        if (relation == null || exercises == null) {
            return null;
        }
        // The alternative is used only when use_alternative_exercise is exactly "1" and an
        // alternative id exists; otherwise the main id is looked up.
        String id = "1".equals(relation.use_alternative_exercise) && relation.alternative_exercise_id != null
                ? relation.alternative_exercise_id : relation.exercise_id;
        for (ExercisesModel.ExerciseModel exercise : exercises) {
            // Numeric ids are compared as text against the relation's id, so id 12 matches "12";
            // the first match wins, and no match gives null.
            if (String.valueOf(exercise.id).equals(id)) {
                return exercise;
            }
        }
        return null;
    }

    public static String getExerciseName(ExercisesRelationModel.ExerciseRelation relation, List<ExercisesModel.ExerciseModel> exercises) {
        ExercisesModel.ExerciseModel exercise = getExerciseModel(relation, exercises);
        // Gives "" when the relation, the list or a matching exercise is missing.
        return exercise == null ? "" : exercise.exercise;
    }

    public static int getExerciseId(ExercisesRelationModel.ExerciseRelation relation, List<ExercisesModel.ExerciseModel> exercises) {
        ExercisesModel.ExerciseModel exercise = getExerciseModel(relation, exercises);
        // -1 marks the same missing cases that make getExerciseModel return null.
        return exercise == null ? -1 : exercise.id;
    }

    /** 1 for a video address, 2 for an image, 0 otherwise. */
    public static int classifier(String url) {
        String path = url == null ? "" : url.toLowerCase(Locale.US);
        // The URL is lower-cased first and a query string may follow the extension, so
        // clip.MP4?t=1 gives 1, photo.jpeg gives 2, and file.pdf or null gives 0.
        if (path.matches(".*\\.(mp4|m4v|mov|webm|m3u8)(\\?.*)?$")) {
            return 1;
        }
        if (path.matches(".*\\.(png|jpe?g|gif|webp)(\\?.*)?$")) {
            return 2;
        }
        return 0;
    }

    public static String createMd5Hash(String text) {
        // Hashes the UTF-8 bytes of text into 32 lower-case hex digits; a null text throws.
        return MD5.hex(MD5.digest().digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Where previewed videos are kept. */
    public static File getCacheFolder(Context context) {
        File folder = new File(context.getCacheDir(), "videos");
        // A folder that cannot be created is only logged, and the path is returned anyway.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            Log.d(TAG, "getCacheFolder: could not create " + folder);
        }
        return folder;
    }

    public static class MD5 {
        /**
         * A new instance per call, so concurrent callers never share a digest; MD5 is a required
         * algorithm of the Java platform, so the checked exception is rethrown unchecked.
         */
        static MessageDigest digest() {
            try {
                return MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }

        static String hex(byte[] bytes) {
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff turns a negative byte into 0..255, so (byte) -1 prints as ff
                // rather than as a sign-extended value.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        }

        /** The file's MD5 in lower-case hex, or null when it cannot be read. */
        public static String calculateMD5(File file) {
            MessageDigest digest = digest();
            try (InputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                // Reads in 8 KB blocks until the stream reports its end.
                while ((n = in.read(buffer)) > 0) {
                    digest.update(buffer, 0, n);
                }
            } catch (IOException e) {
                // A missing or unreadable file gives null.
                return null;
            }
            return hex(digest.digest());
        }

        public static boolean checkMD5(String md5, File file) {
            String calculated = calculateMD5(file);
            // Compared ignoring case, so an upper-case expected hash still matches; a null
            // expected hash or an unreadable file gives false.
            return md5 != null && calculated != null && calculated.equalsIgnoreCase(md5);
        }
    }
}
