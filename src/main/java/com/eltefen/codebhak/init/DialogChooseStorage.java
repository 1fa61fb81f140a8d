/*
 * Dialog that lists two storage targets, phone and SD card, each with its total and free space and
 * the download file size. The caller gets the shared instance from newInstance, fills in the sizes
 * and listener with the chained setters, then shows it. A tap on either row passes the dialog and
 * the row index to the listener. When the system recreates the fragment without a listener,
 * onCreate turns the dialog off.
 */
package com.eltefen.codebhak.init;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import androidx.appcompat.view.ContextThemeWrapper;

import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.ModeConnection;
import com.eltefen.codebhak.R;

public class DialogChooseStorage extends DialogFragment {
    private float mAvalableSpaceInPhone;
    private float mTotalSpaceInPhone;
    private float mAvalableSpaceInSD;
    private float mTotalSpaceInSD;
    private Long mFileLength;
    private final String LOG_TAG = "InitDatabase";

    /**
     * Shared by newInstance, so sizes and the listener set earlier stay in place for the next
     * show.
     */
    private static DialogChooseStorage dialogChooseStorage;

    private OnDialogChooseStorageClickListener onDialogChooseStorageClickListener;

    /**
     * Reached only from a shown dialog, and onCreate shows it only when the listener is set.
     */
    private void onStorageChosen(DialogInterface dialog, int which) {
        onDialogChooseStorageClickListener.onDialogChooseStorageClick(dialog, which);
    }

    public static DialogChooseStorage newInstance() {
        if (dialogChooseStorage == null) {
            dialogChooseStorage = new DialogChooseStorage();
        }
        return dialogChooseStorage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy the system restores after a rotation has no listener or sizes; the recreated
        // splash asks again with a new dialog, so the copy shows nothing.
        setShowsDialog(onDialogChooseStorageClickListener != null);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Log.d(LOG_TAG, "DialogChooseStorage: onCancel");
    }

    /**
     * Row 0 is the phone and row 1 is the SD card; which carries that index. Space values are cast
     * to int, so 1234.9 becomes 1234. The file length is in bytes and divided by 1,000,000 with
     * long division, so 2,500,000 becomes 2. mFileLength must be set before showing, because a
     * null value fails when unboxed.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final CharSequence inPhone = "Phone: " + "Total-" + (int) mTotalSpaceInPhone + ", Free-" + (int) mAvalableSpaceInPhone + " MB, File size is " + mFileLength / 1000000 + " MB";
        final CharSequence inSDCard = "SdCard: " + "Total-" + (int) mTotalSpaceInSD + ", Free-" + (int) mAvalableSpaceInSD + " MB, File size is " + mFileLength / 1000000 + " MB";

        // Use the Builder class for convenient dialog construction
        final Dialog dialog = new AlertDialog
                .Builder(new ContextThemeWrapper(getActivity(), Settings.sharedInstance().PROGRESS_DIALOG_STYLE))
                .setTitle(ModeConnection.CHOOSE_STORAGE.getMessage())
                .setCancelable(false)
                .setItems(new CharSequence[]{inPhone, inSDCard}, (dialog1, which) -> onStorageChosen(dialog1, which)).create();

        final Window window = dialog.getWindow();
        // getWindow may return null, so the custom background is applied only when a window
        // exists.
        if (window != null) {
            window.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.alert_background));
        }
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.d(LOG_TAG, "DialogChooseStorage: onDismiss");
    }

    /**
     * Each setter returns the shared static instance, not this; the two are the same object only
     * when it came from newInstance.
     */
    public DialogChooseStorage setAvalableSpaceInPhone(float avalableSpaceInPhone) {
        this.mAvalableSpaceInPhone = avalableSpaceInPhone;
        return dialogChooseStorage;
    }

    public DialogChooseStorage setAvalableSpaceInSD(float avalableSpaceInSD) {
        this.mAvalableSpaceInSD = avalableSpaceInSD;
        return dialogChooseStorage;
    }

    public DialogChooseStorage setFileLength(Long fileLength) {
        this.mFileLength = fileLength;
        return dialogChooseStorage;
    }

    public void setOnDialogChooseStorageClickListener(OnDialogChooseStorageClickListener onDialogChooseStorageClickListener) {
        this.onDialogChooseStorageClickListener = onDialogChooseStorageClickListener;
    }

    public DialogChooseStorage setTotalSpaceInPhone(float totalSpaceInPhone) {
        this.mTotalSpaceInPhone = totalSpaceInPhone;
        return dialogChooseStorage;
    }

    public DialogChooseStorage setTotalSpaceInSD(float totalSpaceInSD) {
        this.mTotalSpaceInSD = totalSpaceInSD;
        return dialogChooseStorage;
    }

    public interface OnDialogChooseStorageClickListener {
        void onDialogChooseStorageClick(final DialogInterface dialog, final int which);
    }
}
