/*
 * Dialog that asks whether to download over a mobile connection. The positive button reports true
 * to the listener and the negative button reports false. Like the storage dialog, it is shared
 * through newInstance and configured by a chained setter before it is shown. A copy the system
 * recreates without a listener is kept from showing in onCreate.
 */
package com.eltefen.codebhak.init;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.eltefen.codebhak.ModeConnection;

public class DialogMobileConnection extends DialogFragment {
   
    private final String LOG_TAG = "InitDatabase";
    private OnDialogMobileConnectionClickListener mListener;
    /**
     * Created once by newInstance and reused afterwards, so the listener set for one show remains
     * for the next.
     */
    public static DialogMobileConnection dialogMobileConnection;


    public static DialogMobileConnection newInstance() {
        if (dialogMobileConnection == null) {
            dialogMobileConnection = new DialogMobileConnection();
        }
        return dialogMobileConnection;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy the system restores after a rotation has no listener; the recreated splash asks
        // again with a new dialog, so the copy shows nothing.
        setShowsDialog(mListener != null);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Log.d(LOG_TAG, "DialogMobileConnection: onCancel");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(ModeConnection.CONNECTION_MOBILE.getMessage())
                .setCancelable(false)
                .setPositiveButton("Continue anything", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // mListener is non-null here, because onCreate allows the dialog to show
                        // only when a listener is set.
                        mListener.onDialogMobileConnectionClick(true);
                    }
                })                                                                               
               .setNegativeButton("Download later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onDialogMobileConnectionClick(false);
                    }
                })
                .create();                
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(LOG_TAG, "DialogMobileConnection: onDismiss");   
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.d(LOG_TAG, "DialogMobileConnection: onDismiss");
    }

    /**
     * Returns the shared static instance, so the call can be chained after newInstance.
     */
    public DialogMobileConnection setOnOnDialogMobileConnectionClickListener(OnDialogMobileConnectionClickListener onDialogMobileConnectionClickListener) {
        mListener = onDialogMobileConnectionClickListener;
        return dialogMobileConnection;
    }

    public interface OnDialogMobileConnectionClickListener {
        void onDialogMobileConnectionClick(final Boolean bAccept);
    }

}
