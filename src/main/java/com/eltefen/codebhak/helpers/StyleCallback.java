/*
 * Runs the action mode of a text selection: onCreateActionMode inflates selection_menu, a tapped
 * item's id goes to the OnClick given through setOnClick, and the mode closes after any item.
 */
package com.eltefen.codebhak.helpers;

import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.eltefen.codebhak.R;

/**
 * The action mode of a text selection in an entry: "Translate" and "English" hand the chosen
 * menu item to the listener.
 */
public class StyleCallback implements ActionMode.Callback {

    public interface OnClick {
        void onClick(int menuItemId);
    }

    private final Context context;
    private OnClick onClick;

    public StyleCallback(Context context) {
        this.context = context;
    }

    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.selection_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // false tells the framework the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // With no listener set, a tap still closes the mode.
        if (onClick != null) {
            onClick.onClick(item.getItemId());
        }
        mode.finish();
        // true marks the click as handled.
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}
