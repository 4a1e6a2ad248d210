/*
 * Single-method callback that reports, as one boolean, whether a connection is available.
 */
package com.drareria.atonsorfinal;

public interface WebRequestCallback {
    void onResponse(boolean connectionavailable);
}
