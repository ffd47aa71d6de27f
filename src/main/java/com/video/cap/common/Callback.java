/*
 * Single-method generic callback that receives one result value.
 */
package com.video.cap.common;

public interface Callback<T> {
    void onResult(T data);
}
