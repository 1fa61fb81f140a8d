/*
 * Callbacks for a row starting to load and for a click on an inflection.
 */
package com.eltefen.codebhak.interfaces;

public interface ListAdapterListener {
    void onStartLoadRow(Integer position);
    void onClick(String inflection, Integer position);
}
