package com.drareria.atonsorfinal;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the client list of the last fetch for the whole process, so the search filters run on it.
 */
public class DataManager {
    private static DataManager instance;

    private List<Item> items = new ArrayList<>();

    private DataManager() {
    }

    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }
}
