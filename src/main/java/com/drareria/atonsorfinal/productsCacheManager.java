/*
 * Holds one process-wide product list, created lazily by the first getInstance call.
 * setCachedProductList keeps the caller's list object itself, and getCachedProductList hands that
 * same object out, so clearCache empties it for every holder. hasCachedData is false when the list
 * is null or empty.
 */
package com.drareria.atonsorfinal;

import java.util.ArrayList;
import java.util.List;

public  class productsCacheManager {
    private List<productDTO> cachedProductList;
    private static productsCacheManager instance;

    private productsCacheManager() {
        cachedProductList = new ArrayList<>();
    }

    public static productsCacheManager getInstance() {
        if (instance == null) {
            instance = new productsCacheManager();
        }
        return instance;
    }

    public List<productDTO> getCachedProductList() {
        return cachedProductList;
    }

    public void setCachedProductList(List<productDTO> productList) {
        cachedProductList = productList;
    }

    public boolean hasCachedData() {
        return cachedProductList != null && !cachedProductList.isEmpty();
    }

    public void clearCache() {
        cachedProductList.clear();
    }
}
