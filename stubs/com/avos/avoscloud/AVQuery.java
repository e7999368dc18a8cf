/*
 * Stand-in for LeanCloud's storage SDK (see AVOSCloud): queries one data class, whose rows are a
 * JSON array in the file <className>.json in the folder that the system property avoscloud.data
 * names. A class with no file has no rows.
 */
package com.avos.avoscloud;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AVQuery<T extends AVObject> {

    public static final String DATA_FOLDER = "avoscloud.data";

    private final String className;
    private final List<String[]> contains = new ArrayList<>();
    private final List<String[]> equals = new ArrayList<>();
    private String orderKey;
    private boolean descending;
    private int limit = 100;
    private int skip;

    public AVQuery(String className) {
        this.className = className;
    }

    /**
     * Keeps the rows whose field holds the text; a null text adds no condition.
     */
    public AVQuery<T> whereContains(String key, String substring) {
        if (substring != null) {
            contains.add(new String[]{key, substring});
        }
        return this;
    }

    /**
     * Keeps the rows whose field, as text, equals the value as text.
     */
    public AVQuery<T> whereEqualTo(String key, Object value) {
        equals.add(new String[]{key, String.valueOf(value)});
        return this;
    }

    public AVQuery<T> orderByAscending(String key) {
        orderKey = key;
        descending = false;
        return this;
    }

    public AVQuery<T> orderByDescending(String key) {
        orderKey = key;
        descending = true;
        return this;
    }

    public AVQuery<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public AVQuery<T> setLimit(int limit) {
        return limit(limit);
    }

    public AVQuery<T> setSkip(int skip) {
        this.skip = skip;
        return this;
    }

    @SuppressWarnings("unchecked")
    public List<T> find() throws AVException {
        List<T> rows = new ArrayList<>();
        for (AVObject row : readRows()) {
            if (matches(row)) {
                rows.add((T) row);
            }
        }
        if (orderKey != null) {
            Comparator<AVObject> order = new Comparator<AVObject>() {
                @Override
                public int compare(AVObject a, AVObject b) {
                    return compareValues(a.get(orderKey), b.get(orderKey));
                }
            };
            Collections.sort(rows, descending ? Collections.reverseOrder(order) : order);
        }
        int from = Math.min(skip, rows.size());
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + limit)));
    }

    /**
     * Each find reads the whole file again from this machine, where LeanCloud's AVQuery asks its
     * cloud server for the rows.
     */
    private List<AVObject> readRows() throws AVException {
        String folder = System.getProperty(DATA_FOLDER);
        if (!AVOSCloud.initialized) {
            throw new AVException("AVOSCloud.initialize was not called", null);
        }
        if (folder == null || !new File(folder).canRead()) {
            throw new AVException("cannot read the data folder " + folder, null);
        }
        List<AVObject> rows = new ArrayList<>();
        File file = new File(folder, className + ".json");
        if (!file.exists()) {
            return rows;
        }
        try {
            JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                rows.add(new AVObject(array.getJSONObject(i)));
            }
        } catch (IOException | JSONException e) {
            throw new AVException("cannot read " + file, e);
        }
        return rows;
    }

    private boolean matches(AVObject row) {
        for (String[] condition : contains) {
            String value = row.getString(condition[0]);
            if (value == null || !value.contains(condition[1])) {
                return false;
            }
        }
        for (String[] condition : equals) {
            if (!condition[1].equals(row.getString(condition[0]))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Numbers by value, anything else by its text; a missing value comes first.
     */
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return a.toString().compareTo(b.toString());
    }
}
