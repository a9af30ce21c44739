// Stand-in for the backend servers: each studio's stations (exercise relations) per workout day,
// copied from the master studio "0" on first use, and the changes the station editor makes.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Stations {
    private static final Gson GSON = new Gson();

    private Stations() {
    }

    private static JsonObject store(JsonObject data) {
        if (!data.has("relations")) {
            data.add("relations", new JsonObject());
            data.addProperty("next_relation_id", 5000);
        }
        return data.getAsJsonObject("relations");
    }

    private static String nextId(JsonObject data) {
        int id = data.get("next_relation_id").getAsInt() + 1;
        data.addProperty("next_relation_id", id);
        return String.valueOf(id);
    }

    private static JsonObject exercise(JsonObject data, String id) {
        for (JsonElement element : data.getAsJsonArray("exercises")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The stations of a studio's workout day, made from the master's on first use. */
    static JsonArray of(JsonObject data, String franchiseeId, JsonObject row) {
        JsonObject store = store(data);
        String key = franchiseeId + "|" + row.get("week").getAsString() + "|" + row.get("weekday").getAsString();
        if (!store.has(key)) {
            JsonArray copy = new JsonArray();
            if (franchiseeId.equals("0")) {
                JsonArray exercises = data.getAsJsonArray("exercises");
                int count = data.get("stations_per_workout").getAsInt();
                for (int i = 0; i < count; i++) {
                    JsonObject exercise = exercises.get((row.get("id").getAsInt() + i) % exercises.size()).getAsJsonObject();
                    copy.add(relation(data, "0", exercise.get("id").getAsString(), i, "Station " + (i + 1) + ": steady pace"));
                }
            } else {
                for (JsonElement master : of(data, "0", row)) {
                    JsonObject relation = master.getAsJsonObject().deepCopy();
                    relation.addProperty("id", nextId(data));
                    relation.addProperty("franchisee_id", franchiseeId);
                    copy.add(relation);
                }
            }
            store.add(key, copy);
        }
        return store.getAsJsonArray(key);
    }

    private static JsonObject relation(JsonObject data, String franchiseeId, String exerciseId, int order, String notes) {
        JsonObject relation = new JsonObject();
        relation.addProperty("id", nextId(data));
        relation.addProperty("franchisee_id", franchiseeId);
        relation.addProperty("order", String.valueOf(order));
        relation.addProperty("notes", notes);
        setExercise(data, relation, exerciseId);
        return relation;
    }

    /** Puts an exercise on a station, with that exercise's alternatives, and no alternative in use. */
    private static void setExercise(JsonObject data, JsonObject relation, String exerciseId) {
        relation.addProperty("exercise_id", exerciseId);
        relation.addProperty("alternative_exercise_id", "0");
        relation.addProperty("use_alternative_exercise", "0");
        JsonArray alternates = new JsonArray();
        JsonObject exercise = exercise(data, exerciseId);
        if (exercise != null && !exercise.get("alternative_exercise_id").getAsString().equals("0")) {
            JsonObject alternate = new JsonObject();
            alternate.add("exercise_id", exercise.get("alternative_exercise_id"));
            alternate.add("alternative_exercise", exercise.get("alternative_exercise"));
            alternates.add(alternate);
        }
        relation.add("alternate_exercises", alternates);
    }

    /** The stations as a workout summary lists them. */
    static JsonArray asWorkoutRelations(JsonArray relations, JsonObject row) {
        JsonArray list = new JsonArray();
        for (JsonElement element : relations) {
            JsonObject relation = element.getAsJsonObject();
            JsonObject entry = new JsonObject();
            entry.add("id", relation.get("id"));
            entry.add("workout_id", row.get("id"));
            entry.add("exercise_id", relation.get("exercise_id"));
            entry.add("alternative_exercise_id", relation.get("alternative_exercise_id"));
            entry.add("use_alternative_exercise", relation.get("use_alternative_exercise"));
            entry.add("order", relation.get("order"));
            entry.addProperty("station_number", String.valueOf(relation.get("order").getAsInt() + 1));
            entry.add("notes", relation.get("notes"));
            entry.add("franchisee_id", relation.get("franchisee_id"));
            list.add(entry);
        }
        return list;
    }

    /** The list holding a station, or null. */
    private static JsonArray listOf(JsonObject data, String relationId) {
        for (Map.Entry<String, JsonElement> list : store(data).entrySet()) {
            for (JsonElement relation : list.getValue().getAsJsonArray()) {
                if (relation.getAsJsonObject().get("id").getAsString().equals(relationId)) {
                    return list.getValue().getAsJsonArray();
                }
            }
        }
        return null;
    }

    private static JsonObject find(JsonArray list, String relationId) {
        for (JsonElement relation : list) {
            if (relation.getAsJsonObject().get("id").getAsString().equals(relationId)) {
                return relation.getAsJsonObject();
            }
        }
        return null;
    }

    private static void renumber(JsonArray list) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).getAsJsonObject().addProperty("order", String.valueOf(i));
        }
    }

    /** The station editor's requests (path parts after /v2); null for others. */
    static JsonElement api(JsonObject data, String method, String[] parts, String body) {
        if (parts.length < 2 || !parts[0].equals("exercise-relations")) {
            return null;
        }
        if (method.equals("GET") && parts.length == 4 && parts[1].equals("delete")) {
            for (JsonElement element : data.getAsJsonArray("workout_rows")) {
                JsonObject row = element.getAsJsonObject();
                if (row.get("id").getAsString().equals(parts[3])) {
                    store(data).remove(parts[2] + "|" + row.get("week").getAsString() + "|" + row.get("weekday").getAsString());
                    return Studios.success("data", of(data, parts[2], row));
                }
            }
            return Backend.failure("No workout " + parts[3]);
        }
        if (!method.equals("POST")) {
            return null;
        }
        JsonObject move = parts[1].equals("reorder") ? GSON.fromJson(body, JsonObject.class) : null;
        String relationId = move != null ? move.get("id").getAsString()
                : parts[1].equals("set_as_alternative") && parts.length == 3 ? parts[2] : parts[1];
        JsonArray list = listOf(data, relationId);
        if (list == null) {
            return Backend.failure("No station " + relationId);
        }
        JsonObject relation = find(list, relationId);
        if (move != null) {
            int to = Math.max(0, Math.min(list.size() - 1, move.get("order").getAsInt()));
            List<JsonElement> items = new ArrayList<>();
            list.forEach(items::add);
            items.remove(relation);
            items.add(to, relation);
            while (list.size() > 0) {
                list.remove(0);
            }
            items.forEach(list::add);
            renumber(list);
        } else if (parts[1].equals("set_as_alternative")) {
            Map<String, String> form = Backend.parseQuery(body);
            if ("0".equals(form.get("use_alternative_exercise"))) {
                relation.addProperty("use_alternative_exercise", "0");
            } else {
                relation.addProperty("alternative_exercise_id", form.get("alternative_exercise_id"));
                relation.addProperty("use_alternative_exercise", "1");
            }
        } else if (parts.length == 3 && parts[2].equals("update")) {
            setExercise(data, relation, GSON.fromJson(body, JsonObject.class).get("exercise_id").getAsString());
        } else if (parts.length == 3 && parts[2].equals("delete")) {
            list.remove(relation);
            renumber(list);
        } else {
            return null;
        }
        JsonObject answer = Studios.success("data", relation);
        answer.add("errors", new JsonArray());
        return answer;
    }
}
