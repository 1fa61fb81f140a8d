/*
 * Receives connectivity changes and failures; AsyncDataUrlStream calls both on its Handler's
 * thread.
 */
package com.eltefen.codebhak.urlStream;

public interface UrlErrorListener {
    void onConnectionChanged(boolean isConnected);
    void onError(Exception exception);
}
