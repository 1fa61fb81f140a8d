/*
 * Runs a camera screen that photographs text, recognizes it on the device with Firebase ML Kit and
 * returns it to the calling activity. onCreate picks the detection language, records the camera as
 * active in shared preferences, wires the buttons and starts a CameraPreview; the lifecycle
 * callbacks stop the preview on pause and rebuild it on the way back. A capture tap runs through
 * takePicture, onPictureCaptured and onPhotoTaken, which rotates the frame and starts recognition.
 * On success the text, rotation and image path are stored in preferences and the activity finishes
 * with RESULT_OK; on failure it finishes with an empty result. The isCameraActive and
 * isCameraReady flags carry the camera state between these methods.
 */
package com.eltefen.codebhak.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.DataLoader.Timer;
import com.eltefen.codebhak.R;
import com.eltefen.codebhak.data.Mode.ModeLanguage;
import com.eltefen.codebhak.data.phrase.PhraseProvider;
import com.eltefen.codebhak.tesstwo.CameraPreview;
import com.eltefen.codebhak.tesstwo.PopUpList;
import com.eltefen.codebhak.tesstwo.ViewSpanDivider;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.text.FirebaseVisionText;
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;

import java.util.ArrayList;
import java.util.List;

/**
 * Also receives item clicks and dismissals from the PopUpList of dictionary suggestions that a
 * tapped word opens.
 */
public class CameraPreviewActivity extends AppCompatActivity
implements PopUpList.OnPopUpEventListener
{
    /**
     * Static, so the detection language chosen here is shared by every instance and outlives the
     * activity; modelingLanguage rewrites it on each create and each language switch.
     */
    public static String lang = "eng";
    /**
     * Fallback used whenever the mode is not MODE_ANOTHER_TO_MAIN or the detection language is not
     * in isSupportLanguage's list.
     */
    public static String defaultLanguage = "eng";
    /**
     * Set in onCreate from the "path" intent extra plus a trailing slash; a missing extra gives
     * the string "null/".
     */
    public static String DATA_PATH;
    /**
     * Name of the private preferences file that holds the keys below; onCreate, onDestroy,
     * startCameraState and the recognition and span callbacks all read or write it.
     */
    public static final String PREFS_NAME = "PREFS_NAME";
    public static final String PREFS_IS_CAMERA_ACTIVE = "PREFS_IS_CAMERA_ACTIVE";
    /**
     * Keys for the last recognized text and the last word tapped in it, written by
     * onTextRecognized and onSpanClicked.
     */
    public static final String PREFS_FOUND_TEXT = "PREFS_FOUND_TEXT";
    public static final String PREFS_SELECTED_TEXT = "PREFS_SELECTED_TEXT";
    public static final String PREFS_PATH = "PREFS_PATH";
    /**
     * Key for the rotation in degrees that was applied to the last recognized frame.
     */
    public static final String PREFS_RUTATE = "PREFS_RUTATE";

    /**
     * Bundle keys that onItemClick fills with the chosen word and the name of the language mode.
     */
    public static final String ARG_CODE_WORD = "word";
    public static final String ARG_CODE_LANGUAGE = "keyboard";

    /**
     * Copied from the preview's surfaceRotation at each capture; it is used both to rotate the
     * bitmap and as the stored PREFS_RUTATE value.
     */
    protected int rotation;
    public static int maxPictureSize = 1200;
    public static int durationPictureSize = 100;
    public static int extremumPictureSize = 2000;
    /**
     * Cap used by searchWord: after the row at this index the cursor jumps to the last row, so at
     * most limit plus two suggestions are collected.
     */
    public int limitOfShowSearchItems = 10;
    protected String imagePath;
    private MediaPlayer mediaPlayer;
    /**
     * True from a start until the next stop or capture; onStart and onResume restart the camera
     * only when it is false, so a resume right after a start does not open a second preview.
     */
    private Boolean isCameraActive = true;
    /**
     * Set in onResume; showPopup and onDismiss go through it, so popups depend on the activity
     * having resumed once.
     */
    private FragmentManager fm;
    private PopUpList popUpList;
    private ImageButton captureImage;
    private ImageButton mLanguageImage;
    private ModeLanguage mLanguage;
    private ImageView textScannerImage;
    private LinearLayout scannerLayout;
    private TranslateAnimation mAnim;
    /**
     * Gates onCaptureClicked; it becomes true when the preview surface reports its size (and in
     * onStopCamera), and false whenever a start or a capture begins.
     */
    private boolean isCameraReady = false;
    private SharedPreferences.Editor editor;
    private Button _flashLight;
    private RelativeLayout mLayout;
    private CameraPreview mPreview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_preview);
        modelingLanguage();


        DATA_PATH = getIntent().getStringExtra("path") + "/";
        // Writing true just before startCameraState reads the key means the camera always starts
        // on create, because apply updates the in-memory preferences at once.
        SharedPreferences.Editor mEditor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
        mEditor.putBoolean(PREFS_IS_CAMERA_ACTIVE,true);
        mEditor.apply();

        createLayout();
        startCameraState();
        // Saved under PREFS_PATH together with each recognized text.
        imagePath = DATA_PATH + "/dictionary_text.jpg";
    }

    /**
     * Each start builds a new preview in place of the last one, and the view is attached to
     * mLayout only once the preview reports ready. Capture stays disabled until the surface size
     * is known.
     */
    private synchronized void createCameraPreview(){
        // A new preview is never capturable until its surface reports a size, whatever state the
        // last one left.
        isCameraActive=true;
        isCameraReady=false;
        // The stopped preview of an earlier start gives way to the new one.
        if (mPreview != null && mLayout != null)
            mLayout.removeView(mPreview);
        // A fresh instance for each start; it joins mLayout only in onPreviewReady.
        mPreview = new CameraPreview(this, 0, CameraPreview.LayoutMode.FitToParent);
        mPreview.setOnPreviewReadyListener(new CameraPreview.OnPreviewReadyListener() {
            // Portrait stretches the scanner overlay to the preview surface's width and landscape
            // to its height; only after this is a capture accepted.
            private void setScannerSize(final int width,final int height){
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scannerLayout.getLayoutParams();
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    params.width = width;
                } else {
                    params.height = height;
                }
                scannerLayout.setLayoutParams(params);
                isCameraReady = true;
            }

            @Override
            public void onErrorOpeningCamera() {
                errorOpeningCamera();
            }

            @Override
            public void onPreviewReady() {
                // A missing layout or preview is handled like a failed camera open: the popup is
                // dismissed and the activity finishes.
                if(mLayout==null||mPreview==null){
                    errorOpeningCamera();
                    return;
                }
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The surface size arrives after the view is attached, so the overlay is sized and
                // capture enabled only from this listener.
                mPreview.setOnSurfaceReadyListener((width, height) -> setScannerSize(width,height));
                // Index 0 puts the preview beneath the layout's other children, so the buttons and
                // scanner overlay are drawn over it.
                mLayout.addView(mPreview,0, lp);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shutter or scanner sound if the activity goes away during playback.
        if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
            mediaPlayer.stop();
        }
        Timer.settings.ActivateActiveTimeInterestical();

        // onPause has run before this, so the value written is normally false; onCreate overwrites
        // the key with true in any case.
        editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
        editor.putBoolean(PREFS_IS_CAMERA_ACTIVE, isCameraActive).apply();
    }

    @Override
    public void onItemClick(String name) {
        // The popup is closed for an empty selection as well as a real one.
        onDismiss();
        // A null or empty name leaves the camera screen open; any other choice finishes the
        // activity.
        if(name!=null&&!name.isEmpty()){
            Bundle bundle = new Bundle();
            bundle.putString(ARG_CODE_WORD,name);
            bundle.putString(ARG_CODE_LANGUAGE,mLanguage.getmName());
            this.finish();
        }
    }


    @Override
    public void onDismiss() {
        if(popUpList!=null&&fm!=null){
            fm.beginTransaction().remove(popUpList);
            // dismissAllowingStateLoss lets this run even after the activity's state has been
            // saved.
            popUpList.dismissAllowingStateLoss();
        }
    }

    @Override
    protected void onPause() {
        // The camera is stopped on every pause, which leaves isCameraActive false for onStart or
        // onResume to pick up.
        super.onPause();
        onStopCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        fm = getSupportFragmentManager();
        // A pause stopped the camera; a resume without a stop in between starts it again.
        if(!isCameraActive){
            onStartCamera();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // After onStop the camera was stopped by onPause; restarting here makes the following
        // onResume see true and skip a second start.
        if(!isCameraActive){
            onStartCamera();
        }
    }

    /**
     * Used when the camera fails to open or a ready preview has no layout; it leaves without
     * setting a result.
     */
    private void errorOpeningCamera() {
        onDismiss();
        finish();
    }

    private void onLanguageClicked(View v) {
        switchLanguage();
    }

    private void onCaptureClicked(View v) {
        // Taps made before the surface size is known are ignored.
        if(!isCameraReady){
            return;
        }
        // Stops a scanner sweep still running from an earlier capture.
        if(mAnim!=null){
            mAnim.cancel();
        }
        try {
            // If taking the picture throws, the preview is rebuilt rather than letting the
            // exception escape the click handler.
            mPreview.takePicture(this::onPictureCaptured);
        }catch (Exception e){
            onStartCamera();
        }
    }

    /**
     * Marks the camera inactive and not ready while a captured frame is processed, so further taps
     * are ignored; onPictureCaptured has already stopped the preview.
     */
    private void onResumeCamera(){
        isCameraActive=false;
        isCameraReady=false;
        if(captureImage!=null) {
            setCaptureImageDrawable(Settings.sharedInstance().BACKGROUND_CAMERA_DRAWER_BUTTON);
            captureImage.setImageDrawable(getResources().getDrawable(R.drawable.trigger));
        }
    }
    /**
     * Resets the capture button and hides the sweep line, then builds a new preview; capture stays
     * off until that preview's surface is ready.
     */
    private void onStartCamera(){
        isCameraActive = true;
        isCameraReady = false;
        if(textScannerImage!=null) {
            textScannerImage.setVisibility(View.INVISIBLE);
        }
        if(captureImage!=null) {
            setCaptureImageDrawable(Settings.sharedInstance().BACKGROUND_CAMERA_DRAWER_BUTTON);
            captureImage.setImageDrawable(getResources().getDrawable(R.drawable.trigger));
        }
        createCameraPreview();
    }
    /**
     * Counterpart of onStartCamera, called from onPause, after recognition and on a failed frame;
     * it stops mPreview, which onCreate has always created by then.
     */
    private void onStopCamera(){
        isCameraActive = false;
        isCameraReady = true;
        if(textScannerImage!=null) {
            textScannerImage.setVisibility(View.INVISIBLE);
        }
        if(captureImage!=null) {
            setCaptureImageDrawable(Settings.sharedInstance().BACKGROUND_CAMERA_DRAWER_BUTTON);
            captureImage.setImageDrawable(getResources().getDrawable(R.drawable.trigger));
        }
        mPreview.stop();
    }

    private void onCloseClicked(View v) {
        finish();
    }

    private void onPictureCaptured(Bitmap imageBitmap){
        // The shutter sound plays and the preview freezes before the frame is handed on.
        mediaPlayer = MediaPlayer.create(this, R.raw.camera_capture_sound);
        mediaPlayer.start();
        mPreview.stop();
        onPhotoTaken(imageBitmap);
    }

    private void createLayout(){
        findViewById(R.id.closeButton).setOnClickListener(this::onCloseClicked);

        captureImage = findViewById(R.id.getImage);
        mLanguageImage = findViewById(R.id.languageImage);
        textScannerImage = findViewById(R.id.lineTextScanner);
        // Hidden until a capture starts the sweep animation.
        textScannerImage.setVisibility(View.GONE);
        setLanguageIcon(Settings.sharedInstance().mModeLanguage);
        if(captureImage!=null){
            setCaptureImageDrawable(Settings.sharedInstance().BACKGROUND_CAMERA_DRAWER_BUTTON);
            captureImage.setImageDrawable(getResources().getDrawable(R.drawable.trigger));
        }
        mLanguageImage.setOnClickListener(this::onLanguageClicked);
        captureImage.setOnClickListener(this::onCaptureClicked);

        // mLayout hosts the preview; scannerLayout is the overlay sized in setScannerSize and
        // swept by the animation.
        mLayout = (RelativeLayout)findViewById(R.id.layout);
        scannerLayout = findViewById(R.id.textScanner);
    }

    protected void onPhotoTaken(Bitmap bitmap) {
        onResumeCamera();
        // The preview's surface rotation turns the frame upright before recognition; for example,
        // 90 turns a 1600x1200 frame into 1200x1600.
        rotation = mPreview.surfaceRotation;
        Bitmap finalBitmap = cropBitmap(bitmap,rotation);
        // A null frame shows an error dialog and stops the camera without finishing the activity.
        if(finalBitmap==null){
            showLanguageDialog("OOPS!!!","Something was wrong.");
            onStopCamera();
            return;
        }
        // Recognition works on a mutable ARGB_8888 copy of the rotated frame.
        finalBitmap = finalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        FirebaseVisionImage image = FirebaseVisionImage.fromBitmap(finalBitmap);
        FirebaseVisionTextRecognizer detector = FirebaseVision.getInstance()
                .getOnDeviceTextRecognizer();

        // Recognition runs asynchronously; whichever listener fires ends the sweep and finishes
        // the activity.
        detector.processImage(image)
                .addOnSuccessListener(this::onTextRecognized)
                .addOnFailureListener(this::onTextRecognitionFailed);
        textScannerImage.setVisibility(View.VISIBLE);
        // The sweep line moves from the overlay's top down by its full height in 500 ms and back,
        // repeating until a recognition callback cancels it.
        mAnim = new TranslateAnimation(0f, 0f, 0f, scannerLayout.getHeight());
        mAnim.setDuration(500);
        mAnim.setRepeatCount(TranslateAnimation.INFINITE);
        mAnim.setRepeatMode(Animation.REVERSE);
        mediaPlayer = MediaPlayer.create(this,R.raw.scanner);
        mediaPlayer.start();
        textScannerImage.startAnimation(mAnim);
    }
    /**
     * Only rotates: the whole bitmap is redrawn through a matrix turned by angle degrees, with no
     * cropping and no filtering.
     */
    private Bitmap cropBitmap(Bitmap bitmap, int angle) {
        Matrix matrix = new Matrix();
        matrix.preRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    /**
     * Derives lang and the effective mode from Settings; a MODE_ANOTHER_TO_MAIN mode with an
     * unsupported detection language is set back to MODE_MAIN_TO_ANOTHER in the shared Settings,
     * English is used and a notice dialog is shown.
     */
    private void modelingLanguage(){
        mLanguage = Settings.sharedInstance().mModeLanguage;
        switch (mLanguage){
            case MODE_ANOTHER_TO_MAIN:
                lang = Settings.sharedInstance().DETECTION_LANGUAGE;
                if(!isSupportLanguage(lang)){
                    mLanguage = ModeLanguage.MODE_MAIN_TO_ANOTHER;
                    Settings.sharedInstance().mModeLanguage=mLanguage;
                    lang = defaultLanguage;
                    showLanguageDialog("Notice!!!","Text dectection avalaible only in english.");
                }
                break;
            default:
                lang = defaultLanguage;
                break;
        }
    }

    /**
     * Exact, case-sensitive match against a fixed list of three-letter codes, some with a suffix
     * such as _frak or _cyrl; a null code throws NullPointerException.
     */
    private boolean isSupportLanguage(String language){
        return language.equals("afr")||language.equals("amh")||language.equals("ara")||language.equals("asm")||language.equals("aze")||
                language.equals("aze_cyrl")||language.equals("bel")||language.equals("ben")||language.equals("bod")||language.equals("bos")||
                language.equals("bul")||language.equals("cat")||language.equals("ceb")||language.equals("ces")||language.equals("chi_sim")||
                language.equals("chi_tra")||language.equals("chr")||language.equals("cym")||language.equals("dan")||language.equals("dan_frak")||
                language.equals("deu")||language.equals("deu_frak")||language.equals("dzo")||language.equals("ell")||language.equals("eng")||
                language.equals("enm")||language.equals("epo")||language.equals("equ")||language.equals("est")||language.equals("eus")||
                language.equals("fas")||language.equals("fin")||language.equals("fra")||language.equals("frk")||language.equals("frm")||
                language.equals("gle")||language.equals("glg")||language.equals("grc")||language.equals("guj")||language.equals("hat")||
                language.equals("heb")||language.equals("hin")||language.equals("hrv")||language.equals("hun")||language.equals("iku")||
                language.equals("ind")||language.equals("isl")||language.equals("ita")||language.equals("ita_old")||language.equals("jav")||
                language.equals("jpn")||language.equals("kan")||language.equals("kat")||language.equals("kat_old")||language.equals("kaz")||
                language.equals("khm")||language.equals("kir")||language.equals("kor")||language.equals("kur")||language.equals("lao")||
                language.equals("lat")||language.equals("lav")||language.equals("lit")||language.equals("mal")||language.equals("mar")||
                language.equals("mkd")||language.equals("mlt")||language.equals("msa")||language.equals("mya")||language.equals("nep")||
                language.equals("nld")||language.equals("nor")||language.equals("ori")||language.equals("osd")||language.equals("pan")||
                language.equals("pol")||language.equals("por")||language.equals("pus")||language.equals("ron")||language.equals("rus")||
                language.equals("san")||language.equals("sin")||language.equals("slk")||language.equals("slk_frak")||language.equals("slv")||
                language.equals("spa")||language.equals("spa_old")||language.equals("sqi")||language.equals("srp")||language.equals("srp_latn")||
                language.equals("swa")||language.equals("swe")||language.equals("syr")||language.equals("tam")||language.equals("tel")||
                language.equals("tgk")||language.equals("tgl")||language.equals("tha")||language.equals("tir")||language.equals("tur")||
                language.equals("uig")||language.equals("ukr")||language.equals("urd")||language.equals("uzb")||language.equals("uzb_cyrl")||
                language.equals("vie")||language.equals("yid");
    }

    private void onTextRecognized(FirebaseVisionText firebaseVisionText){
        String text = firebaseVisionText.getText();
        if(mAnim!=null){
            mAnim.cancel();
        }
        if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
            mediaPlayer.pause();
        }
        // Each run of exactly two whitespace characters becomes one space: "a\n\nb" gives "a b", a
        // single newline stays, and three spaces leave two.
        text = text.replaceAll("([\\s]){2}+", " ");
        showRecText(text);

        // Stored so that the text, the rotation used and the image path can be read back from
        // preferences.
        SharedPreferences.Editor mEditor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
        mEditor.putString(PREFS_FOUND_TEXT, text);
        mEditor.putInt(PREFS_RUTATE, rotation);
        mEditor.putString(PREFS_PATH, imagePath);
        mEditor.apply();
        onStopCamera();

        // The caller gets the text under "result" and the mode enum under "language".
        Intent resultIntent = new Intent();
        resultIntent.putExtra("result", text);
        resultIntent.putExtra("language", mLanguage);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    /**
     * A failure is still reported as RESULT_OK with an empty "result", so the caller can tell it
     * apart only by the empty text.
     */
    private void onTextRecognitionFailed(Exception e){
        if(mAnim!=null){
            mAnim.cancel();
        }
        if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
            mediaPlayer.pause();
        }

        Intent resultIntent = new Intent();
        resultIntent.putExtra("result", "");
        resultIntent.putExtra("language", mLanguage);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    // Drops the last character of the query until the provider returns suggestions
    private List<String> searchWord(String text){
        List<String> mList = new ArrayList<>();
        boolean isDone;
        do {
            isDone = false;
            // The text goes in as the single selection argument for the phrase provider's
            // suggestion URI, and each row's SUGGEST_COLUMN_TEXT_1 is collected.
            Cursor cursor = getContentResolver().query(PhraseProvider.CONTENT_URI_S, null, " ?", new String[]{text}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int i=0;
                    while (!cursor.isAfterLast()) {
                        mList.add(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
                        cursor.moveToNext();
                        // With many rows the cursor jumps to the last row after row limit: for 50
                        // rows and a limit of 10, rows 0 to 10 and row 49 are kept, 12 in all.
                        if(i == limitOfShowSearchItems){
                            cursor.moveToLast();
                        }
                        i++;
                    }
                }
                cursor.close();
                // Shortens the query one character at a time, for example "walked", then "walke",
                // then "walk", until rows come back or the text is empty; a null cursor ends the
                // loop at once.
                if(mList.size()==0&&text.length()>0){
                    text = text.substring(0,text.length()-1);
                    isDone = true;
                }
            }
        }while (isDone);
        return mList;
    }

    private void setCaptureImageDrawable(Drawable drawable){
        // setBackground exists from API 16; older versions use setBackgroundDrawable.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            captureImage.setBackgroundDrawable(drawable);
        } else {
            captureImage.setBackground(drawable);
        }
    }

    private void setLanguageIcon(ModeLanguage mode){
        // Modes other than the two below leave this null, which clears the icon's background.
        Drawable drawable = null;
        switch (mode){
            case MODE_MAIN_TO_ANOTHER:
                // newDrawable gives the button its own instance instead of the Settings drawable
                // itself.
                drawable = Settings.sharedInstance().SWICH_BA.getConstantState().newDrawable();
                break;
            case MODE_ANOTHER_TO_MAIN:
                drawable = Settings.sharedInstance().SWICH_AB.getConstantState().newDrawable();
                break;
        }
        if(mLanguageImage==null){
            return;
        }
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mLanguageImage.setBackgroundDrawable(drawable);
        } else {
            mLanguageImage.setBackground(drawable);
        }
    }

    /**
     * commitAllowingStateLoss lets the dialog be added even when the activity's state has already
     * been saved.
     */
    private void showLanguageDialog(String title, String massage){
        DialogFragment newFragment = HelpDialogFragment.instance(title,massage);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(newFragment, "language");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Shows a title and an HTML message inside a scroll view, with an OK button that dismisses it.
     */
    public static class HelpDialogFragment extends DialogFragment {
        public static HelpDialogFragment instance(String title, String massage){
            HelpDialogFragment f = new HelpDialogFragment();
            // Kept in the arguments, which the system hands back to a recreated dialog.
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("message", massage);
            f.setArguments(args);
            return f;
        }

        private String mTitle;
        private String mMassage;

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            mTitle = requireArguments().getString("title");
            mMassage = requireArguments().getString("message");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(mTitle);

            TextView textView = new TextView(getActivity());
            textView.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
            textView.setTextColor(getResources().getColor(android.R.color.black));
            // Padding is in pixels, 25 on each side.
            textView.setPadding(25,25,25,25);
            // The message is parsed as HTML, and LinkMovementMethod makes any links in it
            // tappable.
            textView.setText(Html.fromHtml(mMassage));
            textView.setMovementMethod(LinkMovementMethod.getInstance());

            ScrollView scrollView = new ScrollView(getActivity());
            scrollView.addView(textView);

            builder.setView(scrollView);

            // Add action buttons
            builder.setPositiveButton(R.string.ok, (dialog, id) -> dialog.dismiss());
            return builder.create();
        }
    }

    public void showPopup(List<String> popUpList){
        // An empty list shows nothing; otherwise a new PopUpList, with this activity as its
        // listener, replaces the field and is added through fm.
        if(popUpList.size()>0) {
            this.popUpList = PopUpList.newInstance(popUpList,this);
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(this.popUpList, "popup");
            transaction.commitAllowingStateLoss();
        }
    }

    private void onSpanClicked(String s) {
        // Removes every run of symbols from the bracketed set (parentheses, braces, quotes,
        // slashes, operators and the like, but not commas or periods), so "(word)!" becomes
        // "word".
        String text = s.replaceAll("([!|#|$|%|^|&|*|(|)|_|+|\\-|=|{|}|\\'|\\\"|;|:|\\\\|\\||/|*|<|>|?|`|~])+","");
        List<String> popUpList = searchWord(text);
        showPopup(popUpList);

        SharedPreferences.Editor mEditor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
        // The stripped word is saved even when no suggestions were found.
        mEditor.putString(PREFS_SELECTED_TEXT, text).apply();
    }

    private void showRecText(String gtext) {
        gtext = gtext.trim();
        if (gtext.length() > 0) {
            // Newlines get a following space so that they also become split points: "a b\nc"
            // splits into "a", "b\n" and "c"; each token gets a ViewSpanDivider whose click goes
            // to onSpanClicked.
            String[] strings = gtext.replaceAll("\n", "\n ").split(" ");
            for(String s : strings){
                ViewSpanDivider.OnSpanClickListener listener = this::onSpanClicked;
                ViewSpanDivider viewSpanDivider = new ViewSpanDivider(getResources().getColor(R.color.background_white), getResources().getColor(R.color.background_black), getResources().getColor(R.color.background_black));
                viewSpanDivider.setOnSpanClickListener(listener);
                SpannableString spString = new SpannableString(s);
                spString.setSpan(viewSpanDivider, 0, spString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Restores the active flag from preferences, defaulting to the field's current value, and
     * starts or stops the preview to match.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void startCameraState(){
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        isCameraActive = prefs.getBoolean(PREFS_IS_CAMERA_ACTIVE, isCameraActive);
        if(isCameraActive){
            onStartCamera();
        } else {
            onStopCamera();
        }
    }

    /**
     * Does nothing unless the detection language is supported, so the toggle never lands on a mode
     * that modelingLanguage would revert; otherwise it flips the mode, recomputes lang and swaps
     * the icon.
     */
    public void switchLanguage(){
        if(!isSupportLanguage(Settings.sharedInstance().DETECTION_LANGUAGE)){
            return;
        }
        Settings.sharedInstance().mModeLanguage = (Settings.sharedInstance().mModeLanguage == ModeLanguage.MODE_ANOTHER_TO_MAIN
                ?  ModeLanguage.MODE_MAIN_TO_ANOTHER
                :  ModeLanguage.MODE_ANOTHER_TO_MAIN);
        modelingLanguage();
        setLanguageIcon(Settings.sharedInstance().mModeLanguage);
    }

}
