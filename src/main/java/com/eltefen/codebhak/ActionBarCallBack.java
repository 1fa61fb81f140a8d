package com.eltefen.codebhak;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Used to display content contextual action bar.
 */
public class ActionBarCallBack implements ActionMode.Callback {
	/**
	 * Called to create ContextualActionBar; inflates its menu.
	 */
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		MenuInflater menuItem = mode.getMenuInflater();
		menuItem.inflate(R.menu.context_menu, menu);
		// Returning true lets the action mode start; false would cancel it.
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		mode.setTitle("CheckBox is Checked");
		// The title is set on every prepare; false reports that the menu itself was not changed.
		return false;
	}

	/**
	 * Called when a menu item of the action bar is clicked.
	 */
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

		// false means no item click is handled here.
		return false;
	}

	/**
	 * Called when the user exit the ContextualActionBar menu
	 */
	@Override
	public void onDestroyActionMode(ActionMode mode) {

	}
}
