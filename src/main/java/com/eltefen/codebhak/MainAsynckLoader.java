/*
 * Looks up a word in a content provider on a background thread and builds an HTML summary of its
 * translations, meanings and grammar forms. doInBackground queries the given URI, gathers the
 * returned column values as ids and starts loaders whose callbacks put word lists into wordMap;
 * meaning ids and grammar phrase ids each start a further loader before any words are stored.
 * onPostExecute then takes the activity as the callback target, and generateResult formats wordMap
 * into numbered lines sent to onDataMapWasLoaded.
 */
package com.eltefen.codebhak;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.eltefen.codebhak.data.loader.LoadGrammarId;
import com.eltefen.codebhak.data.loader.LoadGrammarPhraseId;
import com.eltefen.codebhak.data.loader.LoadGrammarWord;
import com.eltefen.codebhak.data.loader.LoadMeaningId;
import com.eltefen.codebhak.data.loader.LoadMeaningWord;
import com.eltefen.codebhak.data.loader.LoadTranslation;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class MainAsynckLoader extends AsyncTask<Void, Void, List<String>> {


	/**
	 * TreeMap orders keys by string comparison, and "Aparan" < "B" < "C", so generateResult lists
	 * meaning words first, then translations, then grammar words.
	 */
	private final String MAP_KEY_GRAMMAR = "C";
	private final String MAP_KEY_TRANSLATION = "B";
	private final String MAP_KEY_MEANING_WORD = "Aparan";

	private Uri mUri;
	private String[] mProjection;
	private String mSelection;
	private String[] mSelectionArgs;
	private String mSortOrder;
	private String[] mReturnedColumns;
	private Activity mActivity;
	private TreeMap<String, List<String>> wordMap;
	/**
	 * Static, so it is shared by every instance; onPostExecute assigns it right before
	 * generateResult uses it.
	 */
	private static MainAsynckLoaderCallBack callBackDataLoader;
	private String mSelectionWord;
	/**
	 * Value of the first returned column in the first row; it is passed to the callback as the id.
	 */
	private String currentID;

	public MainAsynckLoader(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder,
			String[] returnedColumns, Activity activity, String selectionWord) {
		this.mUri = uri;
		this.mProjection = projection;
		this.mSelection = selection;
		this.mSelectionArgs = selectionArgs;
		this.mSortOrder = sortOrder;
		this.mReturnedColumns = returnedColumns;
		this.mSelectionWord = selectionWord;
		this.mActivity = activity;

	}

	/**
	 * Empty lists are never stored, so a missing key means that loader found nothing.
	 */
	private void putTranslations(List<String> phrases) {
		if (phrases.size() > 0)
			wordMap.put(MAP_KEY_TRANSLATION, phrases);
	}

	private void loadMeaningWords(List<String> meaningIds) {
		if (meaningIds.size() > 0) {
			LoadMeaningWord loader = new LoadMeaningWord(mActivity, meaningIds);
			loader.setOnMeaningWordCallBack(meaningWords -> putMeaningWords(meaningWords));
			loader.run();
		}
	}

	private void loadGrammarIds(List<String> grammarPhraseIds) {
		if (grammarPhraseIds.size() > 0) {
			LoadGrammarId loader = new LoadGrammarId(mActivity, grammarPhraseIds);
			loader.setOnGrammarIdCallBack(grammarIds -> loadGrammarWords(grammarIds));
			loader.run();
		}

	}

	private void putMeaningWords(List<String> meaningWords) {
		if (meaningWords.size() > 0)
			wordMap.put(MAP_KEY_MEANING_WORD, meaningWords);
	}

	private void generateResult(TreeMap<String, List<String>> list, String key, String id) {
		String labelHeader = "<h1>" + key + "</h1><br/>";
		StringBuilder data = new StringBuilder();
		int co = 1;
		// Numbering runs on across all keys: two meaning words and one translation give 1), 2) and
		// 3). Empty strings are skipped without using up a number.
		for (String word : list.keySet()) {
			List<String> values = list.get(word);
			// A null list ends the method without calling the callback at all.
			if (values == null)
				return;
			for (String val : values) {
				if (!val.isEmpty()) {
					data.append(co).append(") ").append(val).append("<BR>");
					co++;
				}
			}
		}
		// Also reached for the empty map that is passed when the query found nothing.
		if (data.length() == 0)//meaning of this word not found
		{
			data.append("<font color='red'>" + key + "</font> word not found");
		}
		callBackDataLoader.onDataMapWasLoaded(labelHeader + data.toString(), id, key);
	}

	private void putGrammarWords(List<String> stringList) {
		if (stringList.size() > 0)
			wordMap.put(MAP_KEY_GRAMMAR, stringList);
	}

	private void loadGrammarWords(List<String> grammarIds) {
		if (grammarIds.size() > 0) {
			LoadGrammarWord loadGrammarWord = new LoadGrammarWord(mActivity, grammarIds);
			loadGrammarWord.setOnGrammarWordCallBack(words -> putGrammarWords(words));
			loadGrammarWord.run();
		}
	}

	private void loadData(List<String> phraseId) {
		wordMap = new TreeMap<String, List<String>>();
		//load translated words/phrase
		LoadTranslation loadTranslation = new LoadTranslation(mActivity, phraseId);
		loadTranslation.setTranslationCallBack(translations -> putTranslations(translations));
		loadTranslation.run();
		//load meaning ids
		LoadMeaningId loadMeaningId = new LoadMeaningId(mActivity, phraseId);
		loadMeaningId.setOnMeaningIdCallBack(meaningIds -> loadMeaningWords(meaningIds));
		loadMeaningId.run();
		//load grammar Ids
		LoadGrammarPhraseId loadGrammarPhraseId = new LoadGrammarPhraseId(mActivity, mSelectionWord);
		loadGrammarPhraseId.setOnGrammarPhraseIdCallBack(grammarPhraseIds -> loadGrammarIds(grammarPhraseIds));
		loadGrammarPhraseId.run();
	}

	@Override
	@SuppressWarnings("deprecation") protected List<String> doInBackground(Void... params) {
		List<String> phrase_id = new ArrayList<>();
		// A finishing activity skips the query; the null result later produces the not-found
		// message.
		if (mActivity.isFinishing())
			return null;
		ContentResolver cr = mActivity.getContentResolver();
		Cursor cursor = cr.query(mUri, mProjection, mSelection, mSelectionArgs, mSortOrder);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// Each row adds one value per returned column in column order, so 3 rows and 2
				// columns give 6 ids.
				for (String column : mReturnedColumns)
					phrase_id.add(cursor.getString(cursor.getColumnIndex(column)));
				cursor.moveToNext();
			}
			cursor.close();
		}

		if (phrase_id.size() > 0) {
			currentID = phrase_id.get(0);
			loadData(phrase_id);
		} else return null;
		return phrase_id;
	}

	@Override protected void onCancelled(List<String> result) {
		super.onCancelled(result);
	}

	@Override protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override protected void onPostExecute(List<String> result) {
		super.onPostExecute(result);
		if (mActivity == null) {
		} else {
			System.out.println(result);
			// The activity must implement MainAsynckLoaderCallBack, otherwise this cast throws
			// ClassCastException.
			callBackDataLoader = (MainAsynckLoaderCallBack) mActivity;
			if (result != null) {
				generateResult(wordMap, mSelectionWord, currentID);
			} else
				generateResult(new TreeMap<>(), mSelectionWord, "");
		}
	}

	@Override protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	public interface MainAsynckLoaderCallBack {
		public void onDataMapWasLoaded(String res, String id, String word);
	}

}
