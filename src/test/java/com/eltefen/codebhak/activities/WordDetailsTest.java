/*
 * Tests the entry screen and the in-app browser, reaching each entry the way a user does: a search
 * on the main screen, a click on its first row, and the entry activity built from the intent that
 * click started. The entry's selectable text is driven with synthesized touches whose timing comes
 * from idling the main looper, and the action modes it opens are read through reflection. Results
 * an entry returns are passed to the main activity's onActivityResult to check what the main
 * screen does with them.
 */
package com.eltefen.codebhak.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.view.ActionMode;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltefen.codebhak.R;
import com.eltefen.codebhak.data.favorite.WordbookFavoritesProvider;
import com.eltefen.codebhak.fragments.HomeFragment;
import com.eltefen.codebhak.selector.LangTextViewSelectable;
import com.zalmevik.dictionary.Laotian.AppProcess;
import com.zalmevik.dictionary.Laotian.MainScreenCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;


/** An entry and the in-app browser, opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class WordDetailsTest extends MainScreenCase {
    /** Types a word on the main screen, taps its row and opens the entry the way the app does. */
    private WordDetailsActivity open(String word) throws Exception {
        // The home page is taken as the first fragment the manager holds.
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = home.requireView().findViewById(R.id.recyclerView);
        home.search(word);
        AppProcess.settle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        // Laying the list out makes its row views exist, so the first row can be read and clicked.
        list.layout(0, 0, 480, 2000);
        // The searched word must be the first row, or the wrong entry would be opened.
        assertEquals(word, ((TextView) list.getChildAt(0).findViewById(R.id.nameTextView)).getText().toString());
        list.getChildAt(0).performClick();
        AppProcess.settle();
        WordDetailsActivity entry = Robolectric.buildActivity(WordDetailsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppProcess.settle();
        return entry;
    }

    private int favourites() {
        // Counts every row the favourites provider returns, closing the cursor when done.
        try (Cursor cursor = main.getContentResolver().query(WordbookFavoritesProvider.CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void entryShowsTheWordAndItsOnlyImageAndKeepsAFavourite() throws Exception {
        WordDetailsActivity entry = open("hello");
        String text = ((TextView) entry.findViewById(R.id.item_detail)).getText().toString();
        assertTrue(text, text.contains("ສະບາຍດີ (sabaidi)") && text.contains("interjection"));
        // Images are kept in the image preferences under numbered keys; the entry for hello has
        // one, stored under "1".
        String image = entry.getSharedPreferences(ImageGridActivity.IMAGE_KEY, 0).getString("1", "");
        assertTrue(image, image.endsWith("/image/hello.png"));

        entry.findViewById(R.id.addFavorite).performClick();
        assertEquals(1, favourites());
        // After adding, the remove button shows; removing empties the provider again.
        assertEquals(View.VISIBLE, entry.findViewById(R.id.removeFavorite).getVisibility());
        entry.findViewById(R.id.removeFavorite).performClick();
        assertEquals(0, favourites());
    }

    @Test
    public void wikipediaOpensTheFoundPageInTheBrowser() throws Exception {
        WordDetailsActivity entry = open("hello");
        entry.findViewById(R.id.wikipedia).performClick();
        AppProcess.settle();
        Intent page = shadowOf(entry).getNextStartedActivity();
        // The found page's address ends with the capitalized title, "Hello".
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").endsWith("/wiki/en/Hello"));

        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, page).setup().get();
        assertEquals(page.getStringExtra("url"), shadowOf((android.webkit.WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl());
        browser.findViewById(R.id.home).performClick();
        // The browser's home button finishes with result code 222.
        assertEquals(222, shadowOf(browser).getResultCode());
    }

    @Test
    public void aWordWithNoPageSaysSo() throws Exception {
        WordDetailsActivity entry = open("help");
        entry.findViewById(R.id.wikipedia).performClick();
        AppProcess.settle();
        // With no page, no browser starts and a toast reports it.
        assertNull(shadowOf(entry).getNextStartedActivity());
        assertEquals(entry.getString(R.string.no_page_wikipedia), ShadowToast.getTextOfLatestToast());
    }

    /** A finger on a view: down, held for the given time, up. */
    private static void touch(View view, float x, float y, long heldMillis) {
        long down = SystemClock.uptimeMillis();
        MotionEvent press = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        press.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        view.dispatchTouchEvent(press);
        // Idling the main looper for the held time lets work posted with that delay run, such as a
        // long-press check, before the finger lifts.
        ShadowLooper.idleMainLooper(heldMillis, TimeUnit.MILLISECONDS);
        // The lift keeps the press's down time, so both events form one gesture.
        MotionEvent lift = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        lift.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        view.dispatchTouchEvent(lift);
    }

    /** Long-presses the entry text at a character, which opens the entry's own bar, and shares from it. */
    private static String shareByLongPress(WordDetailsActivity entry, LangTextViewSelectable text, int offset) {
        Layout layout = text.getLayout();
        int line = layout.getLineForOffset(offset);
        // x is one pixel past the character's left edge, so the press lands inside it and not on
        // the boundary with the previous one; y is the middle of its line, and both add the view's
        // padding to reach view coordinates.
        touch(text, text.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset) + 1,
                text.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f, 700);
        // The entry's own bar is held in the view's mActionMode field, read by reflection.
        ActionMode bar = ReflectionHelpers.getField(text, "mActionMode");
        bar.getMenu().performIdentifierAction(R.id.cab_share, 0);
        // The share action starts a wrapper intent whose EXTRA_INTENT holds the ACTION_SEND intent
        // with the shared text.
        Intent share = shadowOf(entry).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        return share.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void aWordOfTheEntryIsSharedFromItsBarAndTranslatedFromItsSelection() throws Exception {
        WordDetailsActivity entry = open("hello");
        LangTextViewSelectable text = entry.findViewById(R.id.item_detail);
        // A point one pixel inside the first character, 10 pixels below the top padding, used for
        // the taps below.
        float x = text.getTotalPaddingLeft() + 1, y = text.getTotalPaddingTop() + 10;
        assertEquals("hello", shareByLongPress(entry, text, 0));
        // A tap closes the bar; a Lao word's letters are shared as well.
        touch(text, x, y, 0);
        AppProcess.settle();
        assertEquals("ສະບາຍ", shareByLongPress(entry, text, text.getText().toString().indexOf("ສະບາຍດີ")));

        // A tap closes the bar; a double tap selects the word, with the selection's own actions.
        touch(text, x, y, 0);
        AppProcess.settle();
        touch(text, x, y, 0);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Two taps 100 milliseconds apart make a double tap, which opens the platform's selection
        // mode, held in the editor's mTextActionMode field.
        touch(text, x, y, 0);
        AppProcess.settle();
        ActionMode selection = ReflectionHelpers.getField(ReflectionHelpers.getField(text, "mEditor"), "mTextActionMode");
        // The word is selected right to left.
        Selection.setSelection((Spannable) text.getText(), 5, 0);
        selection.getMenu().performIdentifierAction(R.id.translate, 0);
        // The entry's result is passed to the main activity under the entry request code, which
        // fills the translate page.
        main.onActivityResult(MainActivity.REQUEST_CODE_WDA, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
        AppProcess.settle();
        assertEquals("hello", ((TextView) main.findViewById(R.id.textToTranslate)).getText().toString());
        assertEquals("ສະບາຍດີ", ((TextView) main.findViewById(R.id.translatedText)).getText().toString());
    }

    /** Back ends the entry's bar; the next long press opens it again. */
    @Test
    public void theBarOpensAgainAfterBack() throws Exception {
        WordDetailsActivity entry = open("hello");
        LangTextViewSelectable text = entry.findViewById(R.id.item_detail);
        assertEquals("hello", shareByLongPress(entry, text, 0));
        entry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        entry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppProcess.settle();
        // Back is taken by the bar and does not finish the entry.
        assertFalse(entry.isFinishing());
        assertEquals("hello", shareByLongPress(entry, text, 0));
    }

    /** The entry's text takes the chosen size once, on a screen of any density. */
    @Test
    public void theEntryTextHasTheChosenSize() throws Exception {
        // At xhdpi one scaled pixel is two pixels, so a size scaled twice would differ from the
        // dimension and fail the comparison.
        RuntimeEnvironment.setQualifiers("+xhdpi");
        // What the settings' font size dialog saves.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString(main.getString(R.string.pref_textSize_key), "Large").commit();
        WordDetailsActivity entry = open("hello");
        // getDimension returns pixels for this density, the same unit getTextSize reports.
        assertEquals(entry.getResources().getDimension(R.dimen.large),
                ((TextView) entry.findViewById(R.id.item_detail)).getTextSize(), 0.01);
    }

    @Test
    public void aWordChosenOnTheEntryIsSearchedOnTheMainScreen() throws Exception {
        WordDetailsActivity entry = open("hello");
        LangTextViewSelectable text = entry.findViewById(R.id.item_detail);
        // Calls the listener directly, as a chosen word would; the entry answers with
        // REQUEST_CODE_WDA as its result code.
        text.mLTVLongClickListener.onSearchEnglishWord("water");
        assertEquals(MainActivity.REQUEST_CODE_WDA, shadowOf(entry).getResultCode());
        main.onActivityResult(MainActivity.REQUEST_CODE_WDA, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
        AppProcess.settle();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // Back on the main screen, its list shows the chosen word first.
        assertEquals("water", ((TextView) list.getChildAt(0).findViewById(R.id.nameTextView)).getText().toString());
    }
}
