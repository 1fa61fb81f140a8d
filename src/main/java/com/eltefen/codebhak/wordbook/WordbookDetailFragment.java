/*
 * Shows one dictionary entry as HTML, with favorite toggling, spoken pronunciation, a helper
 * picture from a web image search, and text selection handed to the host for translation or
 * search. The entry comes from the fragment arguments in onCreate, or later from setNewArguments,
 * which parks the bundle in a static field until a view exists; onViewCreated then applies it and
 * starts the image lookup. Favorites are content-provider rows keyed by word id and a
 * language-direction name taken from the shared mode state. Image addresses are cached in shared
 * preferences under the word id and drawn with Glide. Favorite state, image lookup and speech all
 * read the word and id set through setaWord and setaWordId.
 */
package com.eltefen.codebhak.wordbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.eltefen.codebhak.AdFragment;
import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.GoogleSearchUtils;
import com.eltefen.codebhak.R;
import com.eltefen.codebhak.activities.ImageGridActivity;
import com.eltefen.codebhak.constant.Constant;
import com.eltefen.codebhak.data.DataBaseObjects;
import com.eltefen.codebhak.data.Mode.Mode;
import com.eltefen.codebhak.data.Mode.ModeLanguage;
import com.eltefen.codebhak.data.Mode.ModeState;
import com.eltefen.codebhak.data.favorite.WordbookFavoritesProvider;
import com.eltefen.codebhak.enums.SettingsEnum;
import com.eltefen.codebhak.fragments.AbstractDetailFragment;
import com.eltefen.codebhak.helpers.StyleCallback;
import com.eltefen.codebhak.selector.LangTextViewSelectable;

import java.io.IOException;
import java.util.ArrayList;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import okhttp3.Call;

import org.jetbrains.annotations.NotNull;

/**
 * Acts as its own click listener for the helper image and as the init listener of the speech
 * engine it creates.
 */
public class WordbookDetailFragment extends AbstractDetailFragment implements View.OnClickListener,
        TextToSpeech.OnInitListener {

    public static final String TAG = "WordbookDetailFragment";

    /**
     * Bundle key for the entry's HTML; the key's presence, not its value, ends the blank state.
     */
    public static final String ARG_ENTRY = "entry";
    /**
     * Bundle key for whether the progress bar is shown under the entry.
     */
    public static final String ARG_PROGRESS = "progressBar";
    public static final String VIEWONWEB_TOOL_EXTRA_KEY =
            "com.eltefen.codebhak.wordbook.ViewonwebToolExtraKey";
    /**
     * Request code for the image grid; onActivityResult reacts only to this one.
     */
    private static final Integer IMAGE_GRID_REQUEST_KEY = 1800;
    public static WordbookDetailFragment mWordbookDetailFragment;
    /**
     * Static, so shared by all instances: set true in onViewCreated and never cleared here, so
     * once any view exists setNewArguments applies bundles at once.
     */
    private static boolean canUpdate = false;
    /**
     * Pending arguments, also static; null again once onDataUpDate has applied them.
     */
    private static Bundle mBundle;
    private Boolean mProgress = false;
    /**
     * True until an entry arrives; while true upDateView leaves the text and progress bar
     * untouched.
     */
    private boolean mBlank = true;
    private String strHtml = "";
    private Integer aWordId;
    private String aWord = "";
    /**
     * Addresses from the last image search, null until one answers; onClick needs a non-empty list
     * to open the grid.
     */
    private List<String> aUrlArray;
    private TextToSpeech textToSpeech;
    private WordBookDetailInterface wordBookDetailInterface;
    private TextView textView;
    private View rootView;
    /**
     * Set at the start of each updateImage and cleared when a cached address is shown, so a search
     * result replaces the picture only when nothing was cached.
     */
    private boolean isNeedToUpdateImage = false;

    /**
     * Creates the engine lazily with this fragment as init listener. On the first tap the engine
     * is not ready yet, so the word is spoken again from onInit once it is.
     */
    private void onVoiceClick(View v) {
        if (textToSpeech == null) {
            textToSpeech = new TextToSpeech(this.getContext(), this);
        }
        playSound();
    }

    /**
     * Inserts the favorite row, then swaps the icons so only the remove icon shows.
     */
    private void onAddFavoriteClick(View thatView, View v) {
        addWordbookFavorite(this.aWordId, this.aWord);
        View addFavorite = thatView.findViewById(R.id.addFavorite);
        addFavorite.setVisibility(View.INVISIBLE);
        View removeFavorite = thatView.findViewById(R.id.removeFavorite);
        removeFavorite.setVisibility(View.VISIBLE);
    }

    /**
     * Stores id, word and the direction name from getMode as one provider row, refreshes the
     * options menu and sets RESULT_OK on the hosting activity. Does nothing when detached.
     */
    private void addWordbookFavorite(int aWordId, String word) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("wordbookID", aWordId);
        values.put("word", word);
        values.put("wordLanguage", getMode());

        activity.getContentResolver().insert(WordbookFavoritesProvider.CONTENT_URI, values);
        activity.invalidateOptionsMenu();

        activity.setResult(Activity.RESULT_OK);

        this.displayToast(getString(R.string.toast_favorite_added));
    }

    /**
     * Mirror of onAddFavoriteClick: deletes the row and shows only the add icon.
     */
    private void onRemoveFavoriteClick(View thatView, View v) {
        removeWordbookFavorite(this.aWordId);
        View removeFavorite = thatView.findViewById(R.id.removeFavorite);
        removeFavorite.setVisibility(View.INVISIBLE);
        View addFavorite = thatView.findViewById(R.id.addFavorite);
        addFavorite.setVisibility(View.VISIBLE);
    }

    /**
     * The translate and english menu items ask selectText to switch language; every other item
     * passes FALSE.
     */
    private void onSelectionAction(int id) {
        Boolean translate = (id == R.id.translate ||
                id == R.id.english) ? Boolean.TRUE : Boolean.FALSE;
        this.selectText(translate);
    }

    /**
     * In pixels. Without a context this falls back to 12.
     */
    private float getFontSize() {
        if (this.getContext() == null) {
            return 12;
        }
        // Index 0, 1 and 2 pick small, medium and large; -1 from getSelectedFontSizeIndex and any
        // other value fall to medium.
        Integer selectedFontSizeIndex = getSelectedFontSizeIndex();
        switch (selectedFontSizeIndex) {
            case 0:
                return this.getContext().getResources().getDimension(R.dimen.small);
            case 1:
                return this.getContext().getResources().getDimension(R.dimen.medium);
            case 2:
                return this.getContext().getResources().getDimension(R.dimen.large);
            default:
                return this.getContext().getResources().getDimension(R.dimen.medium);
        }
    }

    /**
     * Returns the current translation-direction name, or an empty string when no mode is set.
     */
    private String getMode() {
        StringBuilder stringBuilder = new StringBuilder();

        Mode mode = ModeState.mMode;
        if (mode != null) {
            String key;
            switch (mode) {
                case WORDBOOK_FAVORITES:
                case WORDBOOK_HISTORY:
                    key = Settings.sharedInstance().mModeLanguage.getmName();
                    // Favorites and history store the opposite translation direction
                    if (!DataBaseObjects.mSpecialTranslation.equals(key)) {
                        // Example: in history with direction MODE_ANOTHER_TO_MAIN the key becomes
                        // MODE_MAIN_TO_ANOTHER's name; any other name, including
                        // MODE_MAIN_TO_ANOTHER's, becomes MODE_ANOTHER_TO_MAIN's.
                        if (key.equals(ModeLanguage.MODE_ANOTHER_TO_MAIN.getmName()))
                            key = ModeLanguage.MODE_MAIN_TO_ANOTHER.getmName();
                        else
                            key = ModeLanguage.MODE_ANOTHER_TO_MAIN.getmName();
                    }
                    break;
                default:
                    key = Settings.sharedInstance().mModeLanguage.getmName();
                    break;
            }

            stringBuilder.append(key);
        }
        return stringBuilder.toString();
    }

    /**
     * Finds the position of the stored text-size value in the entries array by substring match.
     * When the preference is unset the default is an empty string, which every entry contains, so
     * index 0 is returned; -1 comes only when no entry contains the stored value.
     */
    private Integer getSelectedFontSizeIndex() {
        String[] mListFormatValues =
                getResources().getStringArray(R.array.pref_textSize_entries);
        String selectedValue =
                PreferenceManager.getDefaultSharedPreferences(getContext()).getString(
                        getResources().getString(R.string.pref_textSize_key), "");
        for (int i = 0; i < mListFormatValues.length; i++) {
            if (mListFormatValues[i].toString().contains(selectedValue)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True when the provider holds a row for this id and direction. In favorites and history modes
     * the direction is DataBaseObjects.mSpecialTranslation rather than the settings direction;
     * with no activity, no mode or a null cursor it answers false.
     */
    private boolean isFavorite(int aWordId) {
        final Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        String[] projection = {"_id", "wordLanguage"};
        String selection = "wordbookID = ? ANd wordLanguage = ?";

        String key;
        Mode mode = ModeState.mMode;
        if (mode == null) {
            return false;
        }
        switch (mode) {
            case WORDBOOK_FAVORITES:
            case WORDBOOK_HISTORY:
                key = DataBaseObjects.mSpecialTranslation;
                break;
            default:
                key = Settings.sharedInstance().mModeLanguage.getmName();
                break;
        }

        String[] selectionArgs = {Integer.toString(aWordId), key};

        final Cursor cursor = activity.getContentResolver()
                .query(WordbookFavoritesProvider.CONTENT_URI,
                        projection, selection, selectionArgs, null);

        if (cursor == null) {
            return false;
        }

        // Only whether a row exists matters; the projected columns are never read.
        boolean isFavorite = cursor.getCount() > 0;
        cursor.close();

        return isFavorite;
    }

    /**
     * True when the encoder built here can encode every character of the string; selectText uses
     * it as its English-word test.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private static boolean isValidISOLatin1(String aString) {
        CharsetEncoder isoLatin1Encoder = StandardCharsets.US_ASCII.newEncoder();

        return isoLatin1Encoder.canEncode(aString);
    }

    /**
     * Needs a view; otherwise the pending bundle stays for onViewCreated. The bundle is cleared
     * afterwards so the same arguments are applied only once; later ones are applied as they come.
     */
    private void onDataUpDate() {
        if (rootView != null) {
            // Only the presence of the entry key clears the blank state; the string and the
            // progress flag are copied either way.
            if (mBundle.containsKey(ARG_ENTRY))
                mBlank = false;
            strHtml = mBundle.getString(ARG_ENTRY);
            mProgress = mBundle.getBoolean(ARG_PROGRESS);
            upDateView();
            mBundle = null;
        }
    }

    /**
     * Wires the speaker and both favorite icons; the favorite handlers get the root view so they
     * can swap the two icons.
     */
    private void performClick(View thatView) {
        final ImageView voiceImage = thatView.findViewById(R.id.voiceImage);
        final ImageView addFavorite = thatView.findViewById(R.id.addFavorite);
        final ImageView removeFavorite = thatView.findViewById(R.id.removeFavorite);

        voiceImage.setOnClickListener(view -> onVoiceClick(view));
        addFavorite.setOnClickListener(view -> onAddFavoriteClick(thatView, view));
        removeFavorite.setOnClickListener(view -> onRemoveFavoriteClick(thatView, view));
    }

    /**
     * QUEUE_FLUSH drops anything still being spoken, so repeated taps do not stack. Callers create
     * the engine before this runs.
     */
    private void playSound() {
        textToSpeech.speak(this.aWord, TextToSpeech.QUEUE_FLUSH, null);
    }

    /**
     * Deletes the row matching id and direction, picking the direction the same way isFavorite
     * does, then refreshes the menu, sets RESULT_OK and shows a toast.
     */
    private void removeWordbookFavorite(int aWordId) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        String key;
        switch (ModeState.mMode) {
            case WORDBOOK_FAVORITES:
            case WORDBOOK_HISTORY:
                key = DataBaseObjects.mSpecialTranslation;
                break;
            default: {
                key = Settings.sharedInstance().mModeLanguage.getmName();
                break;
            }
        }

        String[] selectionArgs = {Integer.toString(aWordId), key};

        String selection = "wordbookID = ? ANd wordLanguage = ?";

        this.getActivity().getContentResolver().delete(WordbookFavoritesProvider.CONTENT_URI,
                selection, selectionArgs);

        this.getActivity().invalidateOptionsMenu();

        activity.setResult(Activity.RESULT_OK);

        this.displayToast(getString(R.string.toast_favorite_removed));
    }

    private void selectText(Boolean switchLang) {
        // A selection made right to left ends before it starts; with none, there is nothing to do.
        final int startSelection = Math.min(textView.getSelectionStart(), textView.getSelectionEnd());
        final int endSelection = Math.max(textView.getSelectionStart(), textView.getSelectionEnd());
        if (startSelection < 0)
            return;

        // Cut from the displayed text, so HTML markup is never part of the word.
        final String word = textView.getText().toString().
                substring(startSelection, endSelection);

        // Stays false before KitKat, where the encoder check is not made.
        boolean englishWord = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            englishWord = isValidISOLatin1(word);
        }
        // The host interface must have been set through setWordBookDetailInterface; it performs
        // the translation.
        wordBookDetailInterface.startTranslate(word, englishWord, switchLang);
    }

    /**
     * Shows exactly one of the two icons based on a provider lookup; with no word id both keep
     * their layout state.
     */
    private void setWordbookFavoriteIcon(View thatView) {
        final ImageView addFavorite = thatView.findViewById(R.id.addFavorite);
        final ImageView removeFavorite = thatView.findViewById(R.id.removeFavorite);

        if (aWordId != null) {
            if (isFavorite(aWordId)) {
                addFavorite.setVisibility(View.INVISIBLE);
                removeFavorite.setVisibility(View.VISIBLE);
            } else {
                addFavorite.setVisibility(View.VISIBLE);
                removeFavorite.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * First shows any address already cached for the word id, then, if image search is enabled,
     * searches the web for the word. The result list is kept for the image grid, and when nothing
     * was cached the first address is loaded and saved under the word id.
     */
    private void updateImage() {
        isNeedToUpdateImage = true;
        final Context context = this.getContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(ImageGridActivity.IMAGE_KEY, Context.MODE_PRIVATE);
            // An empty string means no address has been stored for this id.
            String url = prefs.getString(String.valueOf(aWordId), "");

            if (url.length() > 0 && this.getView() != null) {
                final ImageView helperImageView =
                        this.getView().findViewById(R.id.helperImageView);
                Glide.with(context).load(url).into(helperImageView);
                isNeedToUpdateImage = false;
            }

            // With image search off the method stops after the cached image; without a context the
            // search still runs.
            final SharedPreferences prefs2 = context.getSharedPreferences("PREFERENCES_KEY", Context.MODE_PRIVATE);
            if (!prefs2.getBoolean(SettingsEnum.IMAGE_SEARCH.getKey(context),
                    SettingsEnum.IMAGE_SEARCH.isEnabled())) {
                return;
            }
        }

        GoogleSearchUtils.SearchBuilder.newBuilder(getActivity())
                .query(this.aWord).build().enqueue(new GoogleSearchUtils.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The activity is fetched when the callback fires, since the fragment may have
                // been detached by then; the toast is posted with runOnUiThread.
                final Activity activity = WordbookDetailFragment.this.getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(() -> {
                    final Toast toast = Toast.makeText(
                            context,
                            "Images are not loaded",
                            Toast.LENGTH_SHORT);
                    toast.show();
                });

            }

            @Override
            public void onResponse(Call call, List<String> urls) {
                // Kept even when no picture is loaded, so tapping the image can still open the
                // grid.
                aUrlArray = urls;
                View view = WordbookDetailFragment.this.getView();
                if (isNeedToUpdateImage && view != null && urls.size() > 0 && context != null) {
                    // A one-element array, so the listener inside the anonymous class can replace
                    // the chosen address.
                    final CharSequence[] urlCharSequence = {urls.get(0)};

                    final ImageView helperImageView = view.findViewById(R.id.helperImageView);

                    // The second address, when there is one, is the fallback picture.
                    final String fallback = urls.get(urls.size() > 1 ? 1 : 0);
                    // Example: with urls [a, b] Glide loads a and shows b if a fails; with [a] the
                    // fallback is a again.
                    Glide.with(context).load(urlCharSequence[0])
                            .error(Glide.with(context).load(fallback))
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                            Target<Drawable> target,
                                                            boolean isFirstResource) {
                                    // Records that the first address failed; returning false lets
                                    // Glide go on to the error request.
                                    urlCharSequence[0] = fallback;
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model,
                                                               Target<Drawable> target,
                                                               DataSource dataSource,
                                                               boolean isFirstResource) {
                                    return false;
                                }
                            }).into(helperImageView);

                    // Saves whatever urlCharSequence holds at this point under the word id, the
                    // same key the cached lookup reads.
                    SharedPreferences prefs =
                            context.getSharedPreferences(ImageGridActivity.IMAGE_KEY, Context.MODE_PRIVATE);

                    prefs.edit()
                            .putString(String.valueOf(aWordId), urlCharSequence[0].toString())
                            .apply();
                }
            }
        });
    }

    /**
     * Coming back from the image grid reruns updateImage, which shows the address stored under the
     * word id if there is one.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == IMAGE_GRID_REQUEST_KEY) {
            updateImage();
        }
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        // Only the helper image uses this listener. The grid gets a copy of the address list, the
        // word id and the extra switchToHomeKey set to FromDetailsActivity; with no results yet
        // the user is asked to wait.
        if (v.getId() == R.id.helperImageView) {
            if (aUrlArray != null && aUrlArray.size() > 0) {
                Intent intent = new Intent(getActivity(), ImageGridActivity.class);
                intent.putExtra("urls", new ArrayList<>(aUrlArray));
                intent.putExtra("wordId", aWordId);
                intent.putExtra("switchToHomeKey", "FromDetailsActivity");
                startActivityForResult(intent, IMAGE_GRID_REQUEST_KEY);
            } else {
                Toast toast = Toast.makeText(getActivity(),
                        this.getContext().getString(R.string.please_wait_to_load),
                        Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    /**
     * Reads the first entry from the arguments and, when auto-speak is on and the direction is not
     * MODE_ANOTHER_TO_MAIN, creates the speech engine so onInit speaks the word without a tap.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        if (this.getArguments() != null && this.getArguments().containsKey(ARG_ENTRY)) {
            mBlank = false;
            strHtml = this.getArguments().getString(ARG_ENTRY);
            mProgress = this.getArguments().getBoolean(ARG_PROGRESS);
        }

        // Without a context the auto-speak check is skipped.
        if (this.getContext() == null) {
            return;
        }

        final SharedPreferences prefs = this.getContext().getSharedPreferences("PREFERENCES_KEY", Context.MODE_PRIVATE);

        if (prefs.getBoolean(SettingsEnum.AUTO_SPEAK.getKey(this.getContext()), SettingsEnum.AUTO_SPEAK.isEnabled()) &&
                Settings.sharedInstance().mModeLanguage != ModeLanguage.MODE_ANOTHER_TO_MAIN) {
            textToSpeech = new TextToSpeech(this.getContext(), this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_detail, container, false);
        // rootView must be set before upDateView runs, since it looks up every child view from it.
        rootView = view;

        View imageView = view.findViewById(R.id.helperImageView);
        imageView.setOnClickListener(this);

        this.setWordbookFavoriteIcon(view);
        this.performClick(view);
        this.upDateView();

        return view;
    }

    /**
     * Stops and releases the engine, whether it came from auto-speak or from a tap.
     */
    @Override
    public void onDestroy() {
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Speaks as soon as the engine is ready, without checking the status; both the auto-speak and
     * the first-tap paths end here.
     */
    @Override
    public void onInit(int status) {
        playSound();
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        // Order matters: updateImage runs first, then canUpdate lets setNewArguments update at
        // once and any bundle parked before the view existed is applied; the banner fragment goes
        // in last, only when the product is not purchased and banners are on.
        super.onViewCreated(view, savedInstanceState);

        this.updateImage();

        canUpdate = true;
        if (mBundle != null)
            this.onDataUpDate();

        if (!Constant.PRODUCT_PURCHASED && Constant.isShowBanners) {
            FragmentActivity activity = this.getActivity();
            if (activity == null) {
                return;
            }
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.admobView, new AdFragment()).commit();
        }
    }

    /**
     * Parks the bundle and applies it at once if a view has been created; otherwise onViewCreated
     * picks it up. A second call before then replaces the first bundle.
     */
    public void setNewArguments(Bundle arguments) {
        mBundle = arguments;
        if (canUpdate) {
            onDataUpDate();
        }
    }

    public void setWordBookDetailInterface(WordBookDetailInterface wordBookDetailInterface) {
        this.wordBookDetailInterface = wordBookDetailInterface;
    }

    public void setaWord(String aWord) {
        this.aWord = aWord;
    }

    public void setaWordId(Integer aWordId) {
        this.aWordId = aWordId;
    }

    /**
     * Redraws the entry from strHtml when not blank: pixel text size, rendered HTML, the custom
     * selection menu and, when the view and host support it, long-press search and share. The
     * helper image is hidden whenever image search is off, blank entry or not.
     */
    public void upDateView() {
        if (!mBlank) {
            ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
            textView = rootView.findViewById(R.id.item_detail);
            final float textSize = this.getFontSize();
            // getFontSize gives pixels.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setText(Html.fromHtml(strHtml));

            registerForContextMenu(textView);

            StyleCallback ab = new StyleCallback(getContext());
            // Every selection menu item goes to onSelectionAction with its id.
            ab.setOnClick(menuItemId -> {
                this.onSelectionAction(menuItemId);
            });
            textView.setCustomSelectionActionModeCallback(ab);
            // A word chosen on the entry is searched or shared by the host screen.
            if (textView instanceof LangTextViewSelectable && getActivity() instanceof OnDetailFragmentSearchLisener) {
                final OnDetailFragmentSearchLisener host = (OnDetailFragmentSearchLisener) getActivity();
                ((LangTextViewSelectable) textView).setOnLangTextViewLongClickListener(
                        new LangTextViewSelectable.OnLangTextViewLongClickListener() {
                            public void onSearchEnglishWord(String word) { host.onSearchEnglishWord(word); }
                            public void onSearchAnotherWord(String word) { host.onSearchAnotherWord(word); }
                            public void onCalledSharedSelection(String word) { host.onShareContext(word); }
                            // An empty selection is ignored.
                            public void onCalledEmptySelection() { }
                            public void onActionBarHide() { host.onActionBarHide(); }
                            public void onActionBarShow() { host.onActionBarShow(); }
                        });
            }

            // mProgress comes from ARG_PROGRESS of the entry last applied.
            if (mProgress)
                progressBar.setVisibility(View.VISIBLE);
            else
                progressBar.setVisibility(View.GONE);
        }
        Context context = this.getContext();
        if (context != null) {
            final SharedPreferences prefs2 = context.getSharedPreferences("PREFERENCES_KEY", Context.MODE_PRIVATE);
            if (!prefs2.getBoolean(SettingsEnum.IMAGE_SEARCH.getKey(this.getContext()),
                    SettingsEnum.IMAGE_SEARCH.isEnabled())) {
                View imageHelpView = rootView.findViewById(R.id.helperImageView);
                imageHelpView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Receives selected words for translation; englishWord comes from the encoder check and
     * switchLang from the menu item chosen.
     */
    public interface WordBookDetailInterface {
        void startTranslate(String word, boolean englishWord, Boolean switchLang);
    }

    /**
     * Optional host callbacks; upDateView checks for them and forwards long-press actions on the
     * entry text.
     */
    public interface OnDetailFragmentSearchLisener {
        void onSearchAnotherWord(String textForSearch);

        void onSearchEnglishWord(String textForSearch);

        void onShareContext(String textForShare);

        void onActionBarHide();

        void onActionBarShow();
    }

    /**
     * Shows the no-network message with a single OK button that dismisses the dialog.
     */
    public static class NoNetworkConnectionDialogFragment extends DialogFragment {

        private void onPositiveClick(DialogInterface dialog, int id) {
            this.dismiss();
        }

        @Override
        @NotNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.dialog_no_network_connection)
                    .setPositiveButton(android.R.string.ok, (dialog, id) ->
                            onPositiveClick(dialog, id));

            return builder.create();
        }
    }
}
