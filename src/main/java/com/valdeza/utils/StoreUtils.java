/*
 * Persists maps in SharedPreferences as one JSON string per name, parsed by a shared Gson. Reads
 * and writes work on an in-memory ConcurrentHashMap until Save writes it back.
 */
package com.valdeza.utils;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class StoreUtils {
    private static final Gson gson = new Gson();

    /** A map kept in the store under its name as JSON: a new Map reads what an earlier one saved. */
    public static class Map<K, V> {
        private final SharedPreferences store;
        private final String name;
        private final java.util.Map<K, V> map = new ConcurrentHashMap<>();

        public Map(SharedPreferences store, String name, Class<K> keyClass, Class<V> valueClass) {
            this.store = store;
            this.name = name;
            // A missing entry parses from "{}" to an empty map, and text that parses to null also
            // leaves the map empty.
            java.util.Map<K, V> saved = gson.fromJson(store.getString(name, "{}"),
                    TypeToken.getParameterized(java.util.Map.class, keyClass, valueClass).getType());
            if (saved != null) {
                map.putAll(saved);
            }
        }

        public V Get(K key) {
            return map.get(key);
        }

        public void Put(K key, V value) {
            // ConcurrentHashMap throws NullPointerException on a null key or value; nothing is
            // persisted until Save.
            map.put(key, value);
        }

        public void Remove(K key) {
            map.remove(key);
        }

        public boolean ContainsKey(K key) {
            return map.containsKey(key);
        }

        public List<V> Values() {
            // Returns a snapshot copy, so later Put or Remove calls don't change it.
            return new ArrayList<>(map.values());
        }

        public void Save() {
            // apply writes asynchronously and replaces the whole saved JSON for this name.
            store.edit().putString(name, gson.toJson(map)).apply();
        }
    }
}
