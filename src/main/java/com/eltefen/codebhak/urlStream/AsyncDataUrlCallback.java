/*
 * Extends the error listener with onEnd, which receives the successfully loaded text.
 */
package com.eltefen.codebhak.urlStream;

public interface AsyncDataUrlCallback extends UrlErrorListener {
    void onEnd(String data);
}
