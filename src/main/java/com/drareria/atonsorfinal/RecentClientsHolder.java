/*
 * Keeps up to five recently used clients in one process-wide instance and persists them as a Gson
 * JSON array in private SharedPreferences. The list is held oldest first, so adding appends at the
 * end and trimming drops index 0, while getRecentClients hands out a reversed copy with the newest
 * first. Every change writes the whole list back through saveRecentClients.
 */
package com.drareria.atonsorfinal;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecentClientsHolder {
    private static RecentClientsHolder instance;
    private static final String PREFS_NAME = "recent_clients_prefs";
    private static final String KEY_RECENT_CLIENTS = "recent_clients";
    private static final int MAX_CLIENTS = 5;

    private List<Item> recentClientsList;
    private SharedPreferences sharedPreferences;

    private RecentClientsHolder(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        loadRecentClients();
    }

    /**
     * Only the first caller's context is used to open the preferences; contexts passed on later
     * calls are ignored.
     */
    public static synchronized RecentClientsHolder getInstance(Context context) {
        if (instance == null) {
            instance = new RecentClientsHolder(context);
        }
        return instance;
    }

    /**
     * Copies before reversing, so the caller's reversed list never reorders the stored one.
     */
    public List<Item> getRecentClients() {
        List<Item> reversedList = new ArrayList<>(recentClientsList);
        Collections.reverse(reversedList);
        return reversedList;
    }

    /**
     * Keeps the given list object and saves it as is, with no five-item cap or email
     * de-duplication.
     */
    public void setRecentClients(List<Item> recentClientsList) {
        this.recentClientsList = recentClientsList;
        saveRecentClients();
    }

    /**
     * Example: with [A,B,C,D,E] stored, adding F drops A and gives [B,C,D,E,F]. Re-adding C
     * instead removes the old C first, leaving four items, so nothing is trimmed and the result is
     * [A,B,D,E,C].
     */
    public void addRecentClient(Item client) {
        if (recentClientsList == null) {
            recentClientsList = new ArrayList<>();
        }

        String clientEmail = client.getEmail();
        for (int i = 0; i < recentClientsList.size(); i++) {
            if (recentClientsList.get(i).getEmail().equals(clientEmail)) {
                recentClientsList.remove(i);
                break;
            }
        }

        if (recentClientsList.size() >= MAX_CLIENTS) {
            recentClientsList.remove(0);
        }
        recentClientsList.add(client);
        saveRecentClients();
    }

    private void saveRecentClients() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(recentClientsList);
        editor.putString(KEY_RECENT_CLIENTS, json);
        editor.apply();
    }

    private void loadRecentClients() {
        Gson gson = new Gson();
        // With no saved value the default is null, Gson returns null for it, and the check below
        // swaps in an empty list.
        String json = sharedPreferences.getString(KEY_RECENT_CLIENTS, null);
        Type type = new TypeToken<ArrayList<Item>>() {}.getType();
        recentClientsList = gson.fromJson(json, type);

        if (recentClientsList == null) {
            recentClientsList = new ArrayList<>();
        }
    }

    public void clearRecentClients() {
        if (recentClientsList != null) {
            recentClientsList.clear();
            saveRecentClients();
        }
    }

    public void removeRecentClient(String clientId) {
        if (recentClientsList != null) {
            for (int i = 0; i < recentClientsList.size(); i++) {
                if (recentClientsList.get(i).getClientId().equals(clientId)) {
                    recentClientsList.remove(i);
                    saveRecentClients();
                    break;
                }
            }
        }
    }
}
