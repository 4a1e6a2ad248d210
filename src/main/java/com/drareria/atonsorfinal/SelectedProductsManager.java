/*
 * Holds the currently selected products in one process-wide in-memory list, which is lost when the
 * process ends and is kept free of duplicates on add.
 */
package com.drareria.atonsorfinal;

import java.util.ArrayList;
import java.util.List;

public class SelectedProductsManager {
    private static SelectedProductsManager instance;
    private List<productDTO> selectedProducts;

    private SelectedProductsManager() {
        selectedProducts = new ArrayList<>();
    }

    public static synchronized SelectedProductsManager getInstance() {
        if (instance == null) {
            instance = new SelectedProductsManager();
        }
        return instance;
    }

    /**
     * contains relies on productDTO's equals, so which products count as duplicates depends on it.
     */
    public void addSelectedProduct(productDTO product) {
        if (!selectedProducts.contains(product)) {
            selectedProducts.add(product);
        }
    }

    public void removeSelectedProduct(productDTO product) {
        selectedProducts.remove(product);
    }

    public int getSelectedProductsCount() {
        return selectedProducts.size();
    }

    public void clearSelectedProductsCount() {
        selectedProducts.clear();
    }

    /**
     * Returns the live list, so changes made through it affect the shared selection.
     */
    public List<productDTO> getSelectedProducts() {
        return selectedProducts;
    }
}
