/*
 * Exercises the main screen's four pages by driving their views and the main activity under
 * Robolectric. Helpers find a page's fragment, force its list to lay out and read the row texts.
 * Opening an entry yields only the intent the main screen started, and back feeds a result into
 * the main screen the way a finished entry does. Data a test needs beyond the dictionary is
 * inserted straight through the history and favourites content providers.
 */
package com.eltefen.codebhak.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.eltefen.codebhak.R;
import com.eltefen.codebhak.data.favorite.WordbookFavoritesProvider;
import com.eltefen.codebhak.data.history.WordbookHistoryProvider;
import com.eltefen.codebhak.fragments.FavoritesFragment;
import com.eltefen.codebhak.fragments.HistoryFragment;
import com.eltefen.codebhak.fragments.HomeFragment;
import com.eltefen.codebhak.fragments.TranslateFragment;
import com.eltefen.codebhak.data.Mode.ModeLanguage;
import com.zalmevik.dictionary.Laotian.AppProcess;
import com.zalmevik.dictionary.Laotian.MainScreenCase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Search, history, favourites and translation from the main screen, which the splash opens once the dictionary is in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends MainScreenCase {
    /**
     * Returns the first attached fragment of the given class, and fails the test when none is
     * attached.
     */
    private Fragment fragment(Class<? extends Fragment> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError(type + " is not on the main screen");
    }

    private View page(Class<? extends Fragment> type) {
        return fragment(type).requireView();
    }

    private void showPage(int tab) throws Exception {
        main.findViewById(tab).performClick();
        AppProcess.settle();
    }

    /** The texts of the rows a page's list shows. */
    private List<String> rows(View page) {
        // Measuring and laying the list out at 480 by 2000 pixels makes it create views for the
        // rows that fit; without a layout pass it has no children to read.
        RecyclerView list = page.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Entry rows carry nameTextView and letter header rows carry indexWord; a row with
            // neither, such as an ad slot, adds nothing, so only rows with text are listed.
            TextView name = list.getChildAt(i).findViewById(R.id.nameTextView);
            TextView index = list.getChildAt(i).findViewById(R.id.indexWord);
            if (name != null) {
                texts.add(name.getText().toString());
            } else if (index != null) {
                texts.add(index.getText().toString());
            }
        }
        return texts;
    }

    /**
     * Searches only views already laid out, so rows must be called on the page first; header rows
     * never match because only nameTextView is read.
     */
    private View row(View page, String text) {
        RecyclerView list = page.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.nameTextView);
            if (name != null && name.getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " is not listed");
    }

    private Intent openFromHome(String typed, String word) throws Exception {
        View home = page(HomeFragment.class);
        ((EditText) home.findViewById(R.id.searchEditText)).setText(typed);
        AppProcess.settle();
        // Lays the list out so the row can be found and clicked.
        rows(home);
        row(home, word).performClick();
        AppProcess.settle();
        // The click starts the entry screen; its intent is returned without the entry being built.
        return shadowOf(main).getNextStartedActivity();
    }

    /** The user leaves the entry with back, which answers RESULT_OK. */
    private void back(Intent details) throws Exception {
        shadowOf(main).receiveResult(details, Activity.RESULT_OK, null);
        AppProcess.settle();
    }

    @Test
    public void searchListsPhrasesInBothDirectionsAndOpensTheEntry() throws Exception {
        View home = page(HomeFragment.class);
        ((EditText) home.findViewById(R.id.searchEditText)).setText("hel");
        AppProcess.settle();
        // "hel" lists two English words, and a Lao prefix lists Lao words, so search reads both
        // languages without a direction change.
        assertEquals(Arrays.asList("hello", "help"), rows(home));
        ((EditText) home.findViewById(R.id.searchEditText)).setText("ສະ");
        AppProcess.settle();
        assertEquals(Arrays.asList("ສະບາຍດີ"), rows(home));

        Intent details = openFromHome("hel", "hello");
        assertEquals(WordDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("hello", details.getStringExtra("word"));
        // The message argument shows the whole entry text when the check fails.
        assertTrue(details.getStringExtra("entry"), details.getStringExtra("entry").contains("ສະບາຍດີ (sabaidi)"));
        assertTrue(details.getStringExtra("entry").contains("interjection"));
    }

    @Test
    public void theDirectionSwitchShowsTheFirstRowInTheOtherLanguage() throws Exception {
        View home = page(HomeFragment.class);
        ((EditText) home.findViewById(R.id.searchEditText)).setText("mo");
        AppProcess.settle();
        assertEquals(Arrays.asList("money", "moon", "mother"), rows(home));
        // After the switch only the first row remains, in the other language: "money" leads the
        // three matches, so its Lao word is shown; in the Lao list "ດອກໄມ້" leads and "flower" is
        // shown.
        home.findViewById(R.id.changeLayout).performClick();
        AppProcess.settle();
        assertEquals(Arrays.asList("ເງິນ"), rows(home));

        ((EditText) home.findViewById(R.id.searchEditText)).setText("ດ");
        AppProcess.settle();
        assertEquals(Arrays.asList("ດອກໄມ້", "ດີ", "ດື່ມ"), rows(home));
        home.findViewById(R.id.changeLayout).performClick();
        AppProcess.settle();
        assertEquals(Arrays.asList("flower"), rows(home));
    }

    @Test
    public void historyListsEachLookupAndDeletesOne() throws Exception {
        back(openFromHome("wat", "water"));
        back(openFromHome("ca", "cat"));
        showPage(R.id.tab_history);
        View history = page(HistoryFragment.class);
        // Newest lookup first: cat, opened after water, is listed above it.
        assertEquals(Arrays.asList("cat", "water"), rows(history));
        // A long press asks for confirmation; only the dialog's OK button deletes the row.
        row(history, "cat").performLongClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ok)).performClick();
        AppProcess.settle();
        assertEquals(Arrays.asList("water"), rows(history));
    }

    @Test
    public void elevenHistoryRowsAllShowBetweenTheAdSlots() throws Exception {
        // Rows go straight into the history provider, with ids 1 to 11 and words word0 to word10,
        // so the page does not know of them until updateHistoryList reloads it.
        for (int i = 0; i < 11; i++) {
            ContentValues values = new ContentValues();
            values.put("wordbookID", i + 1);
            values.put("word", "word" + i);
            values.put("wordLanguage", "English");
            main.getContentResolver().insert(WordbookHistoryProvider.Instance().CONTENT_URI, values);
        }
        ((HistoryFragment) fragment(HistoryFragment.class)).updateHistoryList();
        showPage(R.id.tab_history);
        // All 11 text rows show, while rows without text, such as ad slots, are not counted.
        assertEquals(11, rows(page(HistoryFragment.class)).size());
    }

    @Test
    public void favouriteAddedOnTheEntryShowsUnderItsLetter() throws Exception {
        // A favourite kept with a capital letter goes under its letter too.
        ContentValues capital = new ContentValues();
        capital.put("wordbookID", 18);
        capital.put("word", "Cat");
        capital.put("wordLanguage", "English");
        main.getContentResolver().insert(WordbookFavoritesProvider.CONTENT_URI, capital);
        Intent details = openFromHome("fri", "friend");
        WordDetailsActivity entry = Robolectric.buildActivity(WordDetailsActivity.class, details).setup().get();
        AppProcess.settle();
        // The favourite is added on a built entry screen, then back returns to the main screen
        // before the favourites tab is shown.
        entry.findViewById(R.id.addFavorite).performClick();
        AppProcess.settle();
        back(details);
        showPage(R.id.tab_favorites);
        // Each letter header comes before its words: both "Cat" and "friend" get uppercase
        // headers, C before F.
        assertEquals(Arrays.asList("C", "Cat", "F", "friend"), rows(page(FavoritesFragment.class)));
    }

    @Test
    public void translateSendsTextBothWaysAndMarksWhatIsOverTheLimit() throws Exception {
        showPage(R.id.tab_translate);
        View translate = page(TranslateFragment.class);
        ((EditText) translate.findViewById(R.id.textToTranslate)).setText("hello friend");
        translate.findViewById(R.id.translate).performClick();
        AppProcess.settle();
        TextView result = translate.findViewById(R.id.translatedText);
        assertEquals("ສະບາຍດີ ເພື່ອນ", result.getText().toString());
        translate.findViewById(R.id.changeLayout).performClick();
        translate.findViewById(R.id.translate).performClick();
        AppProcess.settle();
        assertEquals("hello friend", result.getText().toString());

        // A 500-character string of 'a', since each zero character of new char[500] is replaced;
        // translateText is then called directly with the result extra and direction a camera
        // result carries.
        String text = new String(new char[500]).replace('\0', 'a');
        ((TranslateFragment) fragment(TranslateFragment.class)).translateText(new Intent().putExtra("result", text)
                .putExtra("language", ModeLanguage.MODE_MAIN_TO_ANOTHER));
        AppProcess.settle();
        Spanned shown = (Spanned) ((EditText) translate.findViewById(R.id.textToTranslate)).getText();
        assertEquals(text, shown.toString());
        ForegroundColorSpan[] red = shown.getSpans(450, 500, ForegroundColorSpan.class);
        // The last red span found among characters 450 to 500 must start at 450, the position
        // where the text goes over the limit.
        assertEquals(450, shown.getSpanStart(red[red.length - 1]));
    }

    @Test
    public void translateOfflineSaysSo() throws Exception {
        showPage(R.id.tab_translate);
        View translate = page(TranslateFragment.class);
        ConnectivityManager manager = main.getSystemService(ConnectivityManager.class);
        shadowOf(manager).setDefaultNetworkActive(false);
        // Both the default network and the active network are removed, so the device reports no
        // connection.
        shadowOf(manager).setActiveNetworkInfo(null);
        ((EditText) translate.findViewById(R.id.textToTranslate)).setText("hello");
        translate.findViewById(R.id.translate).performClick();
        AppProcess.settle();
        assertEquals(main.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        // The toast is the only answer: the translated text stays empty.
        assertEquals("", ((TextView) translate.findViewById(R.id.translatedText)).getText().toString());
    }
}
