/*
 * Callback run when an ad has been closed.
 */
package com.eltefen.codebhak.interfaces;

public interface CloseAdListener {
    void onAdClose();
}
