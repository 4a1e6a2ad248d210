/*
 * Callback interface whose single method receives whether internet access is available.
 */
package com.drareria.atonsorfinal;

public interface InternetCheckCallback {
    void onResult(boolean isInternetAvailable);
}
