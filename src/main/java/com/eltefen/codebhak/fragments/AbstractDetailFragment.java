package com.eltefen.codebhak.fragments;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

/**
 * Base of the fragments that show one dictionary entry.
 */
public abstract class AbstractDetailFragment extends Fragment {

    protected void displayToast(String message) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
