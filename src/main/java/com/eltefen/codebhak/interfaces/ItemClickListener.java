/*
 * Click and long-click callbacks for a Phrase item with its view and position.
 */
package com.eltefen.codebhak.interfaces;

import android.view.View;

import com.eltefen.codebhak.models.Phrase;

public interface ItemClickListener {
    void onClick(View view, Phrase phrase, int position);

    void onLongClick(View view, Phrase phrase, int position);
}
