// Stand-in for the backend servers: the studios' timelines and the workout API, answered from
// the state Backend keeps (seeded from stubs/data/backend.json, expanded here at start).
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class Studios {
    private static final Gson GSON = new Gson();

    private Studios() {
    }

    /** Today's week (ISO, as the app counts) and weekday (1 Monday .. 7 Sunday). */
    static int currentWeek() {
        return Calendar.getInstance(Locale.GERMAN).get(Calendar.WEEK_OF_YEAR);
    }

    static int today() {
        int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        return dayOfWeek == Calendar.SUNDAY ? 7 : dayOfWeek - 1;
    }

    /** Resolves "current"/"today" in the studios and lays out the workout rows of the seed. */
    static void seed(JsonObject data) {
        for (Map.Entry<String, JsonElement> studio : data.getAsJsonObject("studios").entrySet()) {
            JsonObject franchisee = studio.getValue().getAsJsonObject().getAsJsonObject("franchisee");
            if ("current".equals(franchisee.get("week").getAsString())) {
                franchisee.addProperty("week", String.valueOf(currentWeek()));
            }
            if ("today".equals(franchisee.get("weekday").getAsString())) {
                franchisee.addProperty("weekday", String.valueOf(today()));
            }
        }
        JsonObject spec = data.getAsJsonObject("workouts");
        JsonArray names = spec.getAsJsonArray("names");
        JsonArray rows = new JsonArray();
        JsonArray weeks = new JsonArray();
        for (JsonElement offset : spec.getAsJsonArray("weeks_around_current")) {
            weeks.add(currentWeek() + offset.getAsInt());
        }
        // Each franchisee type has its own copy of the workout and intro weeks, from its base week.
        weeks.addAll(spec.getAsJsonArray("intro_weeks"));
        JsonArray allWeeks = new JsonArray();
        allWeeks.addAll(weeks);
        for (JsonElement base : spec.getAsJsonArray("variation_base_weeks")) {
            for (JsonElement week : weeks) {
                allWeeks.add(base.getAsInt() + week.getAsInt());
            }
        }
        JsonArray days = new JsonArray();
        for (JsonElement week : allWeeks) {
            for (int weekday = 1; weekday <= 7; weekday++) {
                JsonArray day = new JsonArray();
                day.add(week);
                day.add(weekday);
                days.add(day);
            }
        }
        days.addAll(spec.getAsJsonArray("fixed_days"));
        int id = 1000;
        for (JsonElement day : days) {
            int w = day.getAsJsonArray().get(0).getAsInt();
            int weekday = day.getAsJsonArray().get(1).getAsInt();
            JsonObject row = new JsonObject();
            row.addProperty("id", ++id);
            row.addProperty("workout_name", names.get(Math.floorMod(w * 7 + weekday, names.size())).getAsString());
            row.addProperty("week", String.valueOf(w));
            row.addProperty("weekday", String.valueOf(weekday));
            row.addProperty("timeline", String.valueOf(id));
            row.addProperty("program_id", String.valueOf(w >= 10000 ? 2 : 1));
            row.addProperty("work", "45");
            row.addProperty("rest", "15");
            row.addProperty("sets", "3");
            row.addProperty("rounds", "9");
            rows.add(row);
        }
        data.add("workout_rows", rows);
    }

    static JsonObject workoutRow(JsonObject data, String week, String weekday) {
        for (JsonElement element : data.getAsJsonArray("workout_rows")) {
            JsonObject row = element.getAsJsonObject();
            if (row.get("week").getAsString().equals(week) && row.get("weekday").getAsString().equals(weekday)) {
                return row;
            }
        }
        return null;
    }

    /**
     * A studio's timeline, or null for an unknown access code. With the current hash the studio's
     * json is left out, as the controller already has it.
     */
    static JsonObject timeline(JsonObject data, String code, String knownHash) {
        JsonElement element = data.getAsJsonObject("studios").get(code);
        if (element == null) {
            return null;
        }
        JsonObject studio = element.getAsJsonObject();
        JsonObject json = studioJson(data, studio);
        String hash = md5(GSON.toJson(json));
        long now = System.currentTimeMillis() / 1000;
        JsonObject timeline = new JsonObject();
        timeline.addProperty("hash", hash);
        timeline.addProperty("currenttimestamp", now);
        JsonObject screens = studio.getAsJsonObject("screens");
        if ("ip".equals(studio.has("ip_format") ? studio.get("ip_format").getAsString() : "")) {
            JsonArray ip = new JsonArray();
            for (Map.Entry<String, JsonElement> screen : screens.entrySet()) {
                JsonObject entry = new JsonObject();
                entry.addProperty("screen_id", screen.getKey());
                entry.addProperty("screen_ip", screen.getValue().getAsString());
                // the older list gives how many seconds ago each screen reported
                entry.addProperty("timestamp", now - seen(studio, screen.getKey(), now));
                ip.add(entry);
            }
            timeline.add("ip", ip);
        } else {
            JsonObject ipList = new JsonObject();
            for (Map.Entry<String, JsonElement> screen : screens.entrySet()) {
                JsonObject entry = new JsonObject();
                entry.addProperty("id", Integer.parseInt(screen.getKey()));
                entry.addProperty("ip", screen.getValue().getAsString());
                entry.addProperty("timestamp", seen(studio, screen.getKey(), now));
                entry.addProperty("authStatus", authStatus(studio, screen.getKey()));
                JsonArray reports = new JsonArray();
                reports.add(entry);
                ipList.add(screen.getKey(), reports);
            }
            timeline.add("ip_list", ipList);
        }
        if (!hash.equals(knownHash)) {
            timeline.add("json", json);
        }
        return timeline;
    }

    /** When a screen last reported: when it went down, else now less its seed's seconds_since_seen. */
    static long seen(JsonObject studio, String screen, long now) {
        JsonObject downSince = studio.getAsJsonObject("down_since");
        if (downSince != null && downSince.has(screen)) {
            return downSince.get(screen).getAsLong();
        }
        JsonObject ago = studio.getAsJsonObject("seconds_since_seen");
        return now - (ago != null && ago.has(screen) ? ago.get(screen).getAsLong() : 0);
    }

    static String authStatus(JsonObject studio, String screen) {
        JsonObject status = studio.getAsJsonObject("auth_status");
        return status != null && status.has(screen) ? status.get(screen).getAsString() : "none";
    }

    private static JsonObject studioJson(JsonObject data, JsonObject studio) {
        JsonObject franchisee = studio.getAsJsonObject("franchisee");
        String week = franchisee.get("week").getAsString();
        String weekday = franchisee.get("weekday").getAsString();
        JsonObject row = workoutRow(data, week, weekday);
        String name = studio.has("workout_name") ? studio.get("workout_name").getAsString()
                : row == null ? "Rest day" : row.get("workout_name").getAsString();

        JsonObject json = new JsonObject();
        json.add("franchisee", franchisee);
        json.addProperty("week", week);
        json.addProperty("weekday", weekday);
        json.addProperty("current_workout_id", row == null ? 0 : row.get("id").getAsInt());
        JsonObject config = new JsonObject();
        config.addProperty("workout_name", name);
        config.addProperty("work", row == null ? "0" : row.get("work").getAsString());
        config.addProperty("rest", row == null ? "0" : row.get("rest").getAsString());
        config.addProperty("sets", row == null ? "0" : row.get("sets").getAsString());
        config.addProperty("rounds", row == null ? "0" : row.get("rounds").getAsString());
        json.add("workout_config", config);

        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("GMT"));
        JsonObject schedules = new JsonObject();
        for (JsonElement time : studio.getAsJsonArray("schedules")) {
            String[] hm = time.getAsString().split(":");
            Calendar start = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            start.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
            start.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
            start.set(Calendar.SECOND, 0);
            schedules.addProperty(String.valueOf(start.getTimeInMillis() / 1000),
                    time.getAsString() + "|" + name + "|" + day.format(start.getTime()));
        }
        json.add("schedules", schedules);

        JsonObject timeline = new JsonObject();
        int second = 0;
        for (JsonElement element : data.getAsJsonArray("timeline_segments")) {
            JsonObject segment = element.getAsJsonObject();
            int seconds = segment.get("seconds").getAsInt();
            for (int i = 0; i < seconds; i++) {
                JsonObject entry = new JsonObject();
                entry.add("key", segment.get("key"));
                entry.add("mode", segment.get("mode"));
                entry.add("set", segment.get("set"));
                entry.addProperty("countdown", seconds - i);
                entry.addProperty("countdown_duration", seconds);
                entry.addProperty("progress", i);
                if (segment.has("landscape_image")) {
                    entry.add("landscape_image", segment.get("landscape_image"));
                }
                timeline.add(String.valueOf(second++), entry);
            }
        }
        json.add("timeline", timeline);

        JsonArray workoutInfo = new JsonArray();
        JsonObject info = new JsonObject();
        info.addProperty("name", name);
        String file = name.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "_");
        JsonObject logo = new JsonObject();
        logo.addProperty("large", "http://cdn.example/logos/" + file + ".png");
        info.add("logo", logo);
        workoutInfo.add(info);
        json.add("workout_info", workoutInfo);

        JsonObject track = new JsonObject();
        track.addProperty("cover", "http://cdn.example/covers/" + file + ".png");
        track.addProperty("workout", name);
        track.addProperty("music", name + " mix");
        track.addProperty("link", "https://videos.example/videos/music/" + file + ".mp4");
        track.addProperty("duration", "3000");
        JsonArray tracks = new JsonArray();
        tracks.add(track);
        JsonObject audioData = new JsonObject();
        audioData.add(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new java.util.Date()), tracks);
        json.add("audioData", audioData);

        JsonObject description = new JsonObject();
        JsonObject auth = new JsonObject();
        auth.addProperty("tv_controller_show_authenticate", studio.get("auth_enabled").getAsBoolean());
        description.add("tv_authentication", auth);
        JsonObject expList = new JsonObject();
        expList.addProperty("description", GSON.toJson(description));
        JsonObject dependencies = new JsonObject();
        dependencies.add("exp_list", expList);
        json.add("tv_dependencies", dependencies);
        return json;
    }

    /** The workout API under /v2 (path given without it); null for a path it does not serve. */
    static JsonElement api(JsonObject data, String method, String path, String body) {
        String[] parts = path.substring(1).split("/");
        if (method.equals("GET") && path.equals("/exercises")) {
            return success("data", data.get("exercises"));
        }
        if (method.equals("GET") && path.equals("/workouts")) {
            JsonObject answer = new JsonObject();
            answer.addProperty("operation", "workouts");
            answer.add("data", data.get("workout_rows"));
            return answer;
        }
        if (method.equals("GET") && parts.length == 3 && parts[0].equals("franchisee") && parts[1].equals("settings")) {
            JsonElement settings = data.getAsJsonObject("franchisee_settings").get(parts[2]);
            if (settings == null) {
                return Backend.failure("No settings for franchisee " + parts[2]);
            }
            JsonObject byId = new JsonObject();
            byId.add(parts[2], settings);
            return success("data", byId);
        }
        if (method.equals("GET") && parts.length == 5 && parts[0].equals("workouts") && parts[1].equals("get_workout")) {
            JsonObject row = workoutRow(data, parts[3], parts[4]);
            if (row == null) {
                return Backend.failure("No workout for week " + parts[3] + " day " + parts[4]);
            }
            JsonObject workout = row.deepCopy();
            String file = row.get("workout_name").getAsString().toLowerCase(Locale.US);
            workout.addProperty("workout_information_video_mp4", "https://videos.example/videos/info/" + file + ".mp4");
            workout.addProperty("workout_information_video_thumbnail", "http://cdn.example/thumbs/" + file + "_info.png");
            workout.addProperty("session_video_mp4", "https://videos.example/videos/session/" + file + ".mp4");
            workout.addProperty("session_video_thumbnail", "http://cdn.example/thumbs/" + file + "_session.png");
            workout.add("exercise_relations", Stations.asWorkoutRelations(Stations.of(data, parts[2], row), row));
            JsonObject answer = success("data", workout);
            answer.addProperty("operation", "get_workout");
            return answer;
        }
        if (method.equals("GET") && parts.length == 2 && parts[0].equals("timelines") && !parts[1].equals("week_day_timeline")) {
            JsonObject timeline = new JsonObject();
            timeline.addProperty("id", parts[1]);
            timeline.addProperty("timeline", GSON.toJson(data.get("timeline_summary")));
            return success("data", timeline);
        }
        if (method.equals("GET") && parts.length == 3 && parts[0].equals("programs") && parts[1].equals("search")) {
            String file = parts[2].toLowerCase(Locale.US);
            JsonObject program = new JsonObject();
            program.addProperty("workout_info_thumbnail", "http://cdn.example/thumbs/" + file + "_info.png");
            program.addProperty("workout_info_video", "https://videos.example/videos/info/" + file + ".mp4");
            program.addProperty("movement_gif", file + ".gif");
            JsonArray programs = new JsonArray();
            programs.add(program);
            return success("data", programs);
        }
        if (method.equals("GET") && parts.length == 5 && parts[0].equals("exercise-relations") && parts[1].equals("get_gym_exercise")) {
            JsonObject row = workoutRow(data, parts[3], parts[4]);
            if (row == null) {
                return Backend.failure("No workout for week " + parts[3] + " day " + parts[4]);
            }
            JsonObject answer = success("data", Stations.of(data, parts[2], row));
            answer.addProperty("workout_id", row.get("id").getAsString());
            return answer;
        }
        if (method.equals("POST") && parts.length == 3 && parts[0].equals("franchisees") && parts[2].equals("update")) {
            return updateFranchisee(data, parts[1], GSON.fromJson(body, JsonObject.class));
        }
        if (method.equals("POST") && parts.length == 3 && parts[0].equals("franchisees") && parts[1].equals("meta")) {
            return updateFranchisee(data, parts[2], GSON.fromJson(body, JsonObject.class));
        }
        return Stations.api(data, method, parts, body);
    }

    /** The week, day and workout a studio (named by its access code) is on. */
    static JsonObject weekDay(JsonObject data, String code) {
        JsonElement studio = code == null ? null : data.getAsJsonObject("studios").get(code);
        if (studio == null) {
            return Backend.failure("No studio with access code " + code);
        }
        JsonObject franchisee = studio.getAsJsonObject().getAsJsonObject("franchisee");
        JsonObject row = workoutRow(data, franchisee.get("week").getAsString(), franchisee.get("weekday").getAsString());
        JsonObject day = new JsonObject();
        day.add("week", franchisee.get("week"));
        day.add("weekday", franchisee.get("weekday"));
        day.addProperty("workoutUrl", row == null ? "" : row.get("workout_name").getAsString());
        day.addProperty("timeline", row == null ? "" : row.get("timeline").getAsString());
        JsonArray days = new JsonArray();
        days.add(day);
        return success("data", days);
    }

    /** Changes the studio's fields (its week and day, audio playback, ...); the next timeline shows them. */
    private static JsonObject updateFranchisee(JsonObject data, String franchiseeId, JsonObject fields) {
        for (Map.Entry<String, JsonElement> studio : data.getAsJsonObject("studios").entrySet()) {
            JsonObject franchisee = studio.getValue().getAsJsonObject().getAsJsonObject("franchisee");
            if (franchisee.get("id").getAsString().equals(franchiseeId)) {
                for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                    JsonElement old = franchisee.get(field.getKey());
                    boolean flag = old != null && old.isJsonPrimitive() && old.getAsJsonPrimitive().isBoolean();
                    // flags are sent as 1/0 and kept as the booleans the timeline carries
                    franchisee.add(field.getKey(), flag ? new JsonPrimitive(field.getValue().getAsInt() != 0) : field.getValue());
                }
                JsonObject answer = success("errors", new JsonArray());
                answer.add("data", franchisee);
                return answer;
            }
        }
        return Backend.failure("No studio " + franchiseeId);
    }

    static JsonObject success(String key, JsonElement value) {
        JsonObject answer = new JsonObject();
        answer.add("success", new JsonPrimitive(true));
        answer.add(key, value);
        return answer;
    }

    static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

}
