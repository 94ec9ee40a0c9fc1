/*
 * Has the same shape as AdapterCallback; DiffBaseAdapter reports its clicks through it.
 */
package com.ralrorel.adapter;

public interface AdapterResultListener {
    void onAdapterResult(int callback, Object data);
}
