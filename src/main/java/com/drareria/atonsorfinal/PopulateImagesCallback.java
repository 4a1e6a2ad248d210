/*
 * A single-method callback with no arguments and no result, so an implementation learns only that
 * the event occurred.
 */
package com.drareria.atonsorfinal;

public interface PopulateImagesCallback {
    void onImagesPopulated();
}
