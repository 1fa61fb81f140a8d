/*
 * Exercises the dictionary's content providers and loaders against five database files that are
 * built fresh before each test. installDictionary creates the manifest's providers, writes each
 * database under the activity's database directory, and sets the static prefix, image names and
 * language direction that the query code reads. The lookup test chains loaders through callbacks:
 * a translation and meaning ids by phrase id, then grammar reached from the phrase text, with each
 * result appended to one list in call order. The other tests insert, query and delete favourite
 * and history rows through the ContentResolver, and check the providers' URIs and their refusal of
 * an unknown path.
 */
package com.eltefen.codebhak.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.data.Mode.ModeLanguage;
import com.eltefen.codebhak.data.Mode.ModeState;
import com.eltefen.codebhak.data.favorite.WordbookFavoritesProvider;
import com.eltefen.codebhak.data.history.WordbookHistoryProvider;
import com.eltefen.codebhak.data.loader.LoadGrammarId;
import com.eltefen.codebhak.data.loader.LoadGrammarPhraseId;
import com.eltefen.codebhak.data.loader.LoadGrammarWord;
import com.eltefen.codebhak.data.loader.LoadMeaningId;
import com.eltefen.codebhak.data.loader.LoadMeaningWord;
import com.eltefen.codebhak.data.loader.LoadTranslation;
import com.eltefen.codebhak.data.meaning_phrase.MeaningPhraseContact;
import com.eltefen.codebhak.data.phrase.PhraseContract;
import com.eltefen.codebhak.helpers.QueryHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.zalmevik.dictionary.Laotian.AppProcess;

import standin.DictionaryServer;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    /**
     * A plain activity, built per test; its ContentResolver carries every provider call below.
     */
    private Activity activity;
    private ContentResolver resolver;

    /** The five files as the splash leaves them: downloaded, keys from the native stand-in. */
    @Before
    public void installDictionary() throws Exception {
        // Besides creating each provider, this clears the static direction, mode and database
        // paths that an earlier test left, so the assignments below start from the state of a new
        // process.
        AppProcess.createProviders();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        resolver = activity.getContentResolver();
        // getDatabasePath only names a file, so its parent directory is made first to let the
        // builds write there; the name "x" serves only to reach that directory.
        activity.getDatabasePath("x").getParentFile().mkdirs();
        for (String name : DictionaryServer.DATABASES) {
            DictionaryServer.build(name, activity.getDatabasePath(name));
        }
        DataBaseProperty.DATABASE_FILE_PREFIX = "en-lo";
        ModeState.mIageName_one = ModeState.setCorrentImageName("");
        ModeState.mIageName_two = ModeState.setCorrentImageName("");
        // createProviders cleared this direction, so it is set again; English-to-Lao is what
        // phrases() searches unless a test changes it.
        Settings.sharedInstance().mModeLanguage = ModeLanguage.MODE_MAIN_TO_ANOTHER;
    }

    /**
     * Runs QueryHelper's query for the typed prefix and returns each row as "phrase#_id" in cursor
     * order, so one list comparison checks both the text and the id; the try block closes the
     * cursor.
     */
    private List<String> phrases(String typed) {
        List<String> found = new ArrayList<>();
        try (Cursor cursor = QueryHelper.getCoursorFromQuery(activity, typed)) {
            while (cursor.moveToNext()) {
                found.add(cursor.getString(cursor.getColumnIndex("phrase")) + "#" + cursor.getInt(cursor.getColumnIndex("_id")));
            }
        }
        return found;
    }

    @Test
    public void wordLookupThroughTheRegisteredProviders() {
        // Only phrases 1 and 32 start with "hel", and they come back in that order.
        assertEquals(Arrays.asList("hello#1", "help#32"), phrases("hel"));

        // Every callback appends its list here, so the expected value also fixes the order:
        // translation, then meaning words, then grammar words.
        List<List<String>> entry = new ArrayList<>();
        LoadTranslation translation = new LoadTranslation(activity, Arrays.asList("1"));
        translation.setTranslationCallBack(entry::add);
        // run() is called directly rather than on a thread, so its callback has fired before the
        // next loader is built.
        translation.run();
        LoadMeaningId meaningId = new LoadMeaningId(activity, Arrays.asList("1"));
        // The meaning ids found for phrase 1 go to a second loader inside the callback, so the
        // words arrive only after both loaders have run.
        meaningId.setOnMeaningIdCallBack(ids -> {
            LoadMeaningWord meaning = new LoadMeaningWord(activity, ids);
            meaning.setOnMeaningWordCallBack(entry::add);
            meaning.run();
        });
        meaningId.run();
        // Grammar is keyed by the phrase text, not its id, and takes three loaders: phrase ids,
        // then grammar ids, then grammar words.
        LoadGrammarPhraseId grammarPhrase = new LoadGrammarPhraseId(activity, "hello");
        grammarPhrase.setOnGrammarPhraseIdCallBack(phraseIds -> {
            LoadGrammarId grammarId = new LoadGrammarId(activity, phraseIds);
            grammarId.setOnGrammarIdCallBack(ids -> {
                LoadGrammarWord grammar = new LoadGrammarWord(activity, ids);
                grammar.setOnGrammarWordCallBack(entry::add);
                grammar.run();
            });
            grammarId.run();
        });
        grammarPhrase.run();

        assertEquals(Arrays.asList(Arrays.asList("ສະບາຍດີ"), Arrays.asList("ສະບາຍດີ (sabaidi)"),
                Arrays.asList("interjection: a greeting said when meeting someone")), entry);
    }

    /** Meanings come for every id asked for, and none for no id. */
    @Test
    public void meaningsOfSeveralIdsAndOfNone() {
        List<List<String>> found = new ArrayList<>();
        // Ids 1 and 3 give one list that holds both meanings, in the order the ids were asked for.
        LoadMeaningWord meanings = new LoadMeaningWord(activity, Arrays.asList("1", "3"));
        meanings.setOnMeaningWordCallBack(found::add);
        meanings.run();
        // An empty id list still reaches the callback, with an empty list; the expected value's
        // second element checks this.
        LoadMeaningId none = new LoadMeaningId(activity, new ArrayList<>());
        none.setOnMeaningIdCallBack(found::add);
        none.run();
        assertEquals(Arrays.asList(Arrays.asList("ສະບາຍດີ (sabaidi)", "ເພື່ອນ (phuean)"), Arrays.asList()), found);

        // One row of phrase_meaning by its number.
        try (Cursor row = resolver.query(Uri.withAppendedPath(MeaningPhraseContact.CONTENT_URI, "3"), null, null, null, null)) {
            // The "3" appended to the contract URI selects one row, and that row's meaning id
            // column also reads 3.
            assertTrue(row.moveToFirst());
            assertEquals(3, row.getInt(row.getColumnIndex(MeaningPhraseContact.COLUMN_MEANING_ID)));
        }
    }

    @Test
    public void theLaoDirectionSearchesTheLaoPhrases() {
        // Changing the shared direction makes the same helper search the Lao phrases; a prefix
        // that matches nothing gives an empty list, not an error.
        Settings.sharedInstance().mModeLanguage = ModeLanguage.MODE_ANOTHER_TO_MAIN;
        assertEquals(Arrays.asList("ສະບາຍດີ#1"), phrases("ສະ"));
        assertTrue(phrases("zzz").isEmpty());
    }

    @Test
    public void favouritesAreAddedListedAndDeleted() {
        // Two favourites, with wordbook ids 3 and 18, are added through the provider's insert.
        for (String[] row : new String[][]{{"3", "friend"}, {"18", "cat"}}) {
            ContentValues values = new ContentValues();
            values.put("wordbookID", Integer.valueOf(row[0]));
            values.put("word", row[1]);
            values.put("wordLanguage", "English");
            resolver.insert(WordbookFavoritesProvider.CONTENT_URI, values);
        }
        try (Cursor cursor = resolver.query(WordbookFavoritesProvider.CONTENT_URI, null, null, null, null)) {
            assertEquals(2, cursor.getCount());
        }
        // Deleting where wordbookID is 3 removes one row and returns that count, which leaves only
        // "cat".
        assertEquals(1, resolver.delete(WordbookFavoritesProvider.CONTENT_URI, "wordbookID=?", new String[]{"3"}));
        try (Cursor cursor = resolver.query(WordbookFavoritesProvider.CONTENT_URI, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("cat", cursor.getString(cursor.getColumnIndex("word")));
            assertFalse(cursor.moveToNext());
        }
    }

    @Test
    public void historyRowsAreAddedListedAndDeletedById() {
        // The history URI is read from an instance, while the favourites URI is a static field.
        Uri history = WordbookHistoryProvider.Instance().CONTENT_URI;
        Uri first = null;
        // "hello" goes in twice, both times with wordbook id 1, and "water" once with id 4; first
        // keeps the URI that the first insert returns.
        for (String word : new String[]{"hello", "water", "hello"}) {
            ContentValues values = new ContentValues();
            values.put("wordbookID", word.equals("hello") ? 1 : 4);
            values.put("word", word);
            values.put("wordLanguage", "English");
            Uri row = resolver.insert(history, values);
            first = first == null ? row : first;
        }
        try (Cursor cursor = resolver.query(Uri.withAppendedPath(history, "1"), null, null, null, null)) {
            // The appended "1" selects by wordbookID rather than by row _id, so both "hello" rows
            // match.
            assertEquals("the id path selects by wordbookID", 2, cursor.getCount());
        }
        // A delete through a row URI combines that row with the selection: "water" matches nothing
        // under the first row's URI, and "hello" removes only one of its two rows.
        assertEquals(0, resolver.delete(first, "word = ?", new String[]{"water"}));
        assertEquals(1, resolver.delete(first, "word = ?", new String[]{"hello"}));
        // Sorting by _id in descending order puts the newest remaining row first, which is the
        // second "hello", above "water".
        try (Cursor cursor = resolver.query(history, new String[]{"word"}, null, null, "_id DESC")) {
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("hello", cursor.getString(0));
        }
    }

    @Test
    public void contractUrisUseTheRegisteredAuthorities() {
        String pkg = activity.getPackageName();
        // Each authority is the package name followed by the provider's subpackage and class name.
        assertEquals("content://" + pkg + ".phrase.PhraseProvider/phrase", PhraseContract.CONTENT_URI.toString());
        assertEquals("content://" + pkg + ".history.WordbookHistoryProvider/appData", WordbookHistoryProvider.Instance().CONTENT_URI.toString());
        // The provider must throw IllegalArgumentException for a path it does not match; if the
        // query returns instead, the AssertionError fails the test.
        try {
            resolver.query(Uri.parse("content://" + pkg + ".phrase.PhraseProvider/nothing"), null, null, null, null);
            throw new AssertionError("an unknown path must be refused");
        } catch (IllegalArgumentException expected) {
        }
    }
}
