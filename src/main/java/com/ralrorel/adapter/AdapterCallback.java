/*
 * Receives an integer result code and its data object from an adapter.
 */
package com.ralrorel.adapter;

public interface AdapterCallback {
    void onAdapterResult(int callback, Object data);
}
