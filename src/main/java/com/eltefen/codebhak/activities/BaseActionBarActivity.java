/*
 * Base for the app's screens: it applies the stored app language when created, keeps word history
 * and favorites through content providers, and starts a background lookup of phrase ids for a
 * chosen word. It also shows share, popup, permission and help dialogs. Subclasses must implement
 * onStartCameraActivity and call setPermissionsView before any camera permission result arrives.
 * onCreate builds the share dialog that facebook_share later uses, and registers applyAdType with
 * HandlerController. The lookup loader sits in a static field shared by all instances, so each new
 * lookup cancels whichever one is still pending.
 */
package com.eltefen.codebhak.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.eltefen.codebhak.DataLoader.HandlerController;
import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.MainAsynckLoader;
import com.eltefen.codebhak.PermissionSettings;
import com.eltefen.codebhak.R;
import com.eltefen.codebhak.data.Config;
import com.eltefen.codebhak.data.Mode.ModeLanguage;
import com.eltefen.codebhak.data.appdata.AppDataContract;
import com.eltefen.codebhak.data.favorite.WordbookFavoritesProvider;
import com.eltefen.codebhak.data.history.WordbookHistoryProvider;
import com.eltefen.codebhak.data.phrase.PhraseContract;
import com.eltefen.codebhak.init.Connectivity;
import com.eltefen.codebhak.selector.AM_View;
import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.snackbar.Snackbar;

public abstract class BaseActionBarActivity extends AppCompatActivity implements MainAsynckLoader.MainAsynckLoaderCallBack {
    public static boolean mTwoPane;
    /**
     * Static, so it outlives any one activity; loadWord cancels the previous loader before
     * replacing it.
     */
    private static MainAsynckLoader ListMeaningId;
    /**
     * Written only by applyAdType; loadAdMobInterestital logs only while it is false.
     */
    private boolean onlyAir = false;
    private boolean showAdBanner = true;
    private PopupWindow mPopupWindow;
    private ShareDialog shareDialog;
    private View permissionsView;
    private Fragment bannerFragment;
    private String TAG = "BaseActionBarActivity";
    private Fragment AdFragment;
    private Fragment AirFragment;

    /**
     * Static nested, so the fragment manager can recreate it without an outer activity instance;
     * deletion happens only on the positive button.
     */
    public static class ClearWordbookFavoritesDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.clear_wordbook_favorites_dialog_message);
            builder.setPositiveButton(R.string.ok, (dialog, id) -> {
                onClearConfirmed(dialog, id);
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            return builder.create();
        }

        /**
         * A null selection deletes every favorite row, whatever its language; the toast confirms
         * afterwards.
         */
        private void onClearConfirmed(DialogInterface dialog, int which) {
            getActivity().getContentResolver().delete(WordbookFavoritesProvider.CONTENT_URI, null, null);

            String message = getString(R.string.toast_clear_wordbook_favorites);
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Matches both the id and the given language, so a row with the same id under another
     * language is kept.
     */
    private void deleteHistoryColumnById(int id, ModeLanguage language) {
        String selectionArgs[] = {String.valueOf(id), language.getmName()};
        getContentResolver().delete(WordbookHistoryProvider.Instance().CONTENT_URI, "wordbookID = ? ANd wordLanguage = ?", selectionArgs);
    }

    /**
     * Runs whenever HandlerController fires the listener set in onCreate. Offline it returns
     * before the switch, so onlyAir keeps its previous value. ALL and ALL_WITHOUT_AIR_BANNER both
     * clear the flag, AIRPUSH sets it, and only the default branch goes on to
     * loadAdMobInterestital.
     */
    private void applyAdType() {

        Settings.ModeADType mModeADType = Settings.sharedInstance().AD_DEFAULT_TYPE;
        Log.w(TAG, mModeADType.getmName());
        if (!Connectivity.isConnected(this))
            return;
        switch (mModeADType) {
            case ALL:
                onlyAir = false;
                break;
            case ALL_WITHOUT_AIR_BANNER:
                onlyAir = false;
                break;
            case AIRPUSH:
                onlyAir = true;
                break;
            default:
                onlyAir = false;
                loadAdMobInterestital();
        }
    }

    /**
     * Looks up the id column of phrase rows whose phrase equals the word, in the background, and
     * reports to this activity as the loader callback. The word is bound to the ? placeholder, so
     * quotes in it do not alter the SQL text.
     */
    private void executeListId(String selectedWord) {

        String projection[] = {"id"};

        String selectionArgs[] = {selectedWord};
        String selection = "`phrase` = ? ";

        ListMeaningId = new MainAsynckLoader(PhraseContract.CONTENT_URI, projection, selection, selectionArgs, null, projection, this, selectedWord);
        ListMeaningId.execute();
    }

    /**
     * Reads the whole history without ordering and returns the wordbookID of its first row only
     * when the row count reaches the limit; otherwise it returns 0. With limit 300: 299 rows give
     * 0, while 300 rows give the first row's wordbookID.
     */
    private int getHistoryColumnIdByLimit(int limit) {
        int id = 0;
        Cursor cursor = getContentResolver().query(WordbookHistoryProvider.Instance().CONTENT_URI, null, null, null, null);
        int count = cursor.getCount();
        if (count >= limit && cursor.moveToFirst())
            id = cursor.getInt(cursor.getColumnIndex("wordbookID"));
        cursor.close();
        return id;
    }

    private void loadAdMobInterestital() {

        if (!onlyAir) {
            Log.w(TAG, "show interestical called");
        }

    }

    /**
     * A null stored language leaves the current locale as it is.
     */
    private void setLanguage() {
        String language = Settings.sharedInstance().APP_LANGUAGE;

        if (language != null) {
            Config.setLanguage(this, language);
        }
    }

    /**************************************************************
     * wordbook history
     **************************************************************/
    public void addHistory(int wordbookId, String word, ModeLanguage mModeLanguage) {
        // Null words, words containing '>' and words longer than 100 characters are dropped with
        // no history change. Trimming comes first, then removing any existing row for the same id
        // and language, so the insert adds a fresh row instead of a second copy.
        if (word != null && !word.contains(">") && word.length() <= 100) {
            Log.w(TAG, "Add history ");
            // If the number of histories reaches 300, remove the oldest history
            int id = getHistoryColumnIdByLimit(300);
            // The trim deletes by id and the given language, so if the first row belongs to
            // another language nothing is removed.
            if (id != 0)
                deleteHistoryColumnById(id, mModeLanguage);

            // Delete duplicated history if exists.
            deleteHistoryColumnById(wordbookId, mModeLanguage);

            // Insert a wordbook history to the database.
            ContentValues values = new ContentValues();
            values.put("wordbookID", wordbookId);
            values.put("word", word);
            values.put("wordLanguage", mModeLanguage.getmName());
            Log.w(TAG, "Add history: " + word);
            getContentResolver().insert(WordbookHistoryProvider.Instance().CONTENT_URI, values);

            // Only main-to-another lookups update the shared KEYWORD in Settings.
            if (mModeLanguage == ModeLanguage.MODE_MAIN_TO_ANOTHER) {
                Settings.sharedInstance().KEYWORD = word;
            }
        }
    }

    /**
     * Clear wordbook history
     * If it is successful, a message will be displayed.
     */
    public void clearHistory() {
        // Null selection clears every row; this uses the AppDataContract URI, not the
        // WordbookHistoryProvider URI that addHistory writes to.
        getContentResolver().delete(AppDataContract.WordbookHistory.CONTENT_URI, null, null);

        String message = getString(R.string.toast_clear_history);
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**************************************************************
     * wordbook favorites
     **************************************************************/

    /**
     * Clear wordbook favorites list
     */
    public void clearWordbookFavorites() {
        DialogFragment clearFavoritesFragment = new ClearWordbookFavoritesDialogFragment();
        // Nothing is deleted here; the delete waits for the user's OK in the dialog.
        clearFavoritesFragment.show(getSupportFragmentManager(), "clearFavorites");
    }

    public void facebook_share(String Massage) {
        // Offline, the network help dialog is shown in place of the share dialog.
        if (!Connectivity.isConnected(this)) {
            showInternetErrorDialog();
            return;
        }
        // When link content cannot be shown, the method returns with no message to the user.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(Settings.sharedInstance().NOTIFICATION_DEFAULT_TITLE)
                    .setContentDescription(Massage)
                    .setContentUrl(Uri.parse("https://share.example/app"))
                    .setImageUrl(Uri.parse("https://media.example/dictionary/images/splash.png"))
                    .build();

            // shareDialog is built in onCreate, so this must not run before the activity is
            // created.
            shareDialog.show(linkContent);
        }
    }

    public Fragment getAdFragment() {
        return AdFragment;
    }

    public void setAdFragment(Fragment adFragment) {
        AdFragment = adFragment;
    }

    public Fragment getAirFragment() {
        return AirFragment;
    }

    public void setAirFragment(Fragment airFragment) {
        AirFragment = airFragment;
    }

    public void loadWord(String selectedWord) {
        // cancel(false) lets a load that is already running finish without interruption; the
        // static reference is then replaced by the new loader.
        if (ListMeaningId != null)
            ListMeaningId.cancel(false);
        executeListId(selectedWord);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        setLanguage();

        // Registered again on every creation, so the listener refers to the most recently created
        // activity.
        HandlerController.setOnShowInterestitalListener(() -> applyAdType());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // permissionsView must be set through setPermissionsView before a result arrives, because
        // both Snackbars are attached to it.
        if (requestCode == PermissionSettings.REQUEST_CAMERA) {
            // Received permission result for camera permission.
            Log.i(TAG, "Received response for Camera permission request.");
            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Camera permission has been granted, preview can be displayed
                Log.i(TAG, "CAMERA permission has now been granted. Showing preview.");
                // Throws if permissionsView is still null, since Snackbar needs a view to attach
                // to.
                Snackbar.make(permissionsView, R.string.permision_available_camera, Snackbar.LENGTH_SHORT).show();
                onStartCameraActivity();
            } else {
                Log.i(TAG, "CAMERA permission was NOT granted.");
                Snackbar.make(permissionsView, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
            }
        } else {
            // Any other request code goes to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    abstract public void onStartCameraActivity();

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the session flag is false whenever any screen comes back to the
        // foreground.
        SharedPreferences mPreferences = getSharedPreferences("preferences_session_key", MODE_PRIVATE);
        // Reset the session flag if it is set.
        if (mPreferences.getBoolean("preferences_session_level", false)) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean("preferences_session_level", false);
            editor.apply();
        }
    }

    public View getPermissionsView() {
        return permissionsView;
    }

    /**
     * Set container view for showing snackbar
     *
     * @param permissionsView
     */
    public void setPermissionsView(View permissionsView) {
        this.permissionsView = permissionsView;
    }

    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }

    /**
     * Get a popup window menu
     *
     * @param viewId      id of a view
     * @param popupMenuId id of a popup menu
     */
    public void setPopupWindowMenu(int viewId, int popupMenuId) {
        // Each call inflates popupMenuId into a new focusable, wrap-content popup and keeps it in
        // mPopupWindow, which getPopupWindow then returns.
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(popupMenuId, null);
        mPopupWindow = new PopupWindow(this);
        mPopupWindow.setContentView(popupView);
        mPopupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        // viewId must be in the current layout; the found view is both the anchor and the view
        // whose top-right corner AM_View computes as the popup's position.
        View view = findViewById(viewId);
        AM_View amView = AM_View.initialize(this, view);

        AM_View.Vertex vertex = amView.getTopRightVertex(view);
        mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, vertex.getPositionX(), vertex.getPositionY());
    }

    public void showInternetErrorDialog() {
        // Added with commitAllowingStateLoss, so it still shows after state has been saved, but
        // the dialog can be lost if the activity is then restored.
        BaseActionBarActivity.HelpDialogFragment dialog = new BaseActionBarActivity.HelpDialogFragment(getResources().getString(R.string.dialog_no_network_connection_header), getResources().getString(R.string.dialog_no_network_connection_message));
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(dialog, "facebook");
        ft.commitAllowingStateLoss();
    }

    /**
     * Title and message travel in the arguments Bundle, so a dialog recreated by the system
     * through the empty constructor shows the same texts.
     */
    public static class HelpDialogFragment extends DialogFragment {
        private String mTitle;
        private String mMassage;

        // The system recreates a shown dialog through this constructor; the texts come back from
        // the arguments.
        public HelpDialogFragment() {
        }

        public HelpDialogFragment(String title, String massage) {
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("message", massage);
            setArguments(args);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Read here and not in the constructor, because only the arguments survive recreation.
            mTitle = requireArguments().getString("title");
            mMassage = requireArguments().getString("message");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(mTitle);
            TextView messageTextView = new TextView(getActivity());
            messageTextView.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);

            int dialogMessageColor = getResources().getColor(android.R.color.black);
            messageTextView.setTextColor(dialogMessageColor);
            // Padding is 25 raw pixels on each side, not density-scaled.
            messageTextView.setPadding(25, 25, 25, 25);
            // The message is parsed as HTML and LinkMovementMethod makes its links tappable; the
            // ScrollView keeps long text reachable.
            messageTextView.setText(Html.fromHtml(mMassage));
            messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
            ScrollView messageScrollView = new ScrollView(getActivity());
            messageScrollView.addView(messageTextView);

            builder.setView(messageScrollView);

            builder.setPositiveButton(R.string.ok,
                    (dialog, which) -> dialog.dismiss());

            return builder.create();
        }
    }
}
