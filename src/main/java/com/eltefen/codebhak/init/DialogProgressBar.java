/*
 * Wraps a non-cancelable horizontal ProgressDialog with a range of 0 to 100. It starts
 * indeterminate with a connecting message, and getProgressDialog switches it to determinate so the
 * caller can set progress.
 */
package com.eltefen.codebhak.init;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.ModeConnection;
import com.eltefen.codebhak.R;

public class DialogProgressBar extends DialogFragment {
    private ProgressDialog progressDialog;

    /**
     * Call only after onCreateDialog has run, because the field is null until then.
     */
    public ProgressDialog getProgressDialog() {
        progressDialog.setIndeterminate(false);
        return progressDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        progressDialog = new ProgressDialog(getActivity(), Settings.sharedInstance().PROGRESS_DIALOG_STYLE);
        progressDialog.setTitle(ModeConnection.CONNECTION_SUCCESS.getMessage());
        progressDialog.setMessage("Connecting server...");
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.getWindow().setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.alert_background));       
        return progressDialog;
    }

}
