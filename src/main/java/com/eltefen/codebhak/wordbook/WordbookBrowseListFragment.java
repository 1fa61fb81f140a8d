/*
 * Shows a word list for the current language mode in a RecyclerView. On creation, a background
 * task picks a keyword: the history provider's last word for the mode, or a default word. When
 * that task finishes, or when selectItem passes a new keyword, displayData queries the dictionary,
 * drops consecutive duplicate phrases, and binds the rows to a HomeListAdapter with an empty-state
 * view. Clicks on rows are passed to the host activity, which must implement Callbacks. The static
 * BrowseLoader field holds the newest loader, and starting another asks the previous one to
 * cancel.
 */
package com.eltefen.codebhak.wordbook;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.R;
import com.eltefen.codebhak.adapters.HomeListAdapter;
import com.eltefen.codebhak.data.Mode.ModeLanguage;
import com.eltefen.codebhak.data.history.WordbookHistoryProvider;
import com.eltefen.codebhak.helpers.QueryHelper;
import com.eltefen.codebhak.interfaces.Callbacks;
import com.eltefen.codebhak.interfaces.ListAdapterListener;
import com.eltefen.codebhak.models.Phrase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

public class WordbookBrowseListFragment extends Fragment {

    public static final String NAME = "wordbook_browse";
    private HomeListAdapter mAdapter;
    private Callbacks mCallbacks;
    /**
     * Static, so every instance of this fragment shares it; loadBrowsWords replaces it on each
     * call.
     */
    public static AsyncTask<Void, Void, String> BrowseLoader;

    /**
     * Maps each section letter to its first position in the sorted list, keeping insertion order;
     * it is never cleared, so entries persist across displayData calls.
     */
    private HashMap<String, Integer> mapIndex = new LinkedHashMap<String, Integer>();

    public WordbookBrowseListFragment() {
        super();
    }

    private void loadBrowsWords() {
        if (BrowseLoader ==  null) {
            BrowseLoader = new BrowseLoaderTask();
            BrowseLoader.execute();
        } else {
            // cancel(false) lets a running doInBackground finish, but a cancelled task skips
            // onPostExecute, so only the newest task reaches displayData.
            BrowseLoader.cancel(false);
            BrowseLoader = new BrowseLoaderTask();
            BrowseLoader.execute();
        }
    }

    class BrowseLoaderTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {

            // With no mode chosen yet, the default English word is used.
            if (Settings.sharedInstance().mModeLanguage == null) {
                return Settings.sharedInstance().DEFAULT_ENGLISH_WORD;
            }

            String keyword;
            String word = "";

            // An empty history falls back to DEFAULT_ANOTHER_WORD in one mode and to the English
            // default in the other; only MODE_MAIN_TO_ANOTHER also stores the word in
            // Settings.KEYWORD, and any other mode yields an empty string.
            switch (Settings.sharedInstance().mModeLanguage) {
                case MODE_ANOTHER_TO_MAIN:
                    keyword = ModeLanguage.MODE_ANOTHER_TO_MAIN.getmName();
                    word = getFirstWordFromHistory(keyword);
                    if (word.isEmpty()) {
                        word = Settings.sharedInstance().DEFAULT_ANOTHER_WORD;
                    }
                    break;
                case MODE_MAIN_TO_ANOTHER:
                    keyword = ModeLanguage.MODE_MAIN_TO_ANOTHER.getmName();
                    word = getFirstWordFromHistory(keyword);
                    if (word.isEmpty()) {
                        word = Settings.sharedInstance().DEFAULT_ENGLISH_WORD;
                    }
                    Settings.sharedInstance().KEYWORD = word;
                    break;
                default:
                    word = "";
                    break;
            }

            return word;
        }

        @Override
        protected void onPostExecute(String keyword) {
            super.onPostExecute(keyword);

            // Runs on the main thread, so displayData can touch views; it returns early if the
            // view no longer exists.
            displayData(keyword);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Failing at attach time lets the click listener call mCallbacks later without a null or
        // cast check.
        if (!(context instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        mCallbacks = (Callbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading starts before onCreateView; displayData returns early while getView is still
        // null.
        loadBrowsWords();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_browser, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void selectItem(int position, @Nullable String keyword) {
        // Null or empty keywords are ignored, and position is not used here.
        if (keyword == null || keyword.length() <= 0) {
            return;
        }
        displayData(keyword);
    }

    private void displayData(String keyword) {

        // Both guards stop work when the view has not been created yet, has been destroyed, or the
        // fragment is detached.
        if (getView() == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);

        // Query the dictionary data for the keyword
        Cursor cursor = QueryHelper.getCoursorFromQuery(getActivity(), keyword);

        // A null cursor leaves the current list and empty view as they were.
        if (cursor == null) {
            return;
        }

        ArrayList<Phrase> arrayList = new ArrayList<Phrase>();

        // On an empty cursor, isAfterLast is true at once, so the loop is skipped and the empty
        // view is shown.
        cursor.moveToFirst();
        // Comparison trims both sides and starting from "" also skips a blank first phrase; "cat"
        // then "cat " keep only the first, while "a", "b", "a" keep all three, since only kept
        // rows update previous_phrase.
        String previous_phrase = "";
        while (!cursor.isAfterLast()) {

            Phrase item = new Phrase();
            String current_phrase = cursor.getString(cursor.getColumnIndex("phrase"));

            // Skip consecutive duplicates
            if (previous_phrase != null && current_phrase != null && previous_phrase.trim().equals(current_phrase.trim())) {
                // The cursor must advance before continue, or the loop would read the same row
                // forever.
                cursor.moveToNext();
                continue;
            }

            item.phrase = current_phrase;
            item.id = cursor.getInt(cursor.getColumnIndex("_id"));

            arrayList.add(item);
            cursor.moveToNext();
            previous_phrase = current_phrase;
        }

        cursor.close();

        // This fixed sample list, not the query rows, is what feeds getData; it only affects
        // mapIndex and the printed output, while the adapter below gets arrayList.
        ArrayList<Phrase> temp = new ArrayList<Phrase>();
        Phrase aaa = new Phrase();
        aaa.phrase = "aaa";

        Phrase aba = new Phrase();
        aba.phrase = "aba";

        Phrase aca = new Phrase();
        aca.phrase = "aca";

        Phrase bbb = new Phrase();
        bbb.phrase = "bbb";

        Phrase bbba = new Phrase();
        bbba.phrase = "bbba";

        Phrase cl = new Phrase();
        cl.phrase = "cl";

        Phrase cd = new Phrase();
        cd.phrase = "cd";

        temp.add(aaa);
        temp.add(aba);
        temp.add(aca);
        temp.add(bbb);
        temp.add(bbba);
        temp.add(cl);
        temp.add(cd);

        System.out.println(temp);
        getData(temp);
        System.out.println(arrayList);
        System.out.println(mapIndex);

        // A new adapter is built on each call, and it becomes the one notifyChange refreshes.
        mAdapter = new HomeListAdapter(arrayList, getActivity());
        mAdapter.setListAdapterListener(new ListAdapterListener() {
            @Override
            public void onClick(String word, Integer position) {
                // Forwards the clicked word and position to the host activity, tagged with this
                // fragment's NAME.
                mCallbacks.onItemSelected(NAME, position, word, null);
            }

            @Override
            public void onStartLoadRow(Integer position) {
            }
        });

        final RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(mAdapter);

        View noDataFoundView = getView().findViewById(R.id.emptyView);
        if (arrayList.size() == 0) {
            noDataFoundView.setVisibility(View.VISIBLE);
        } else {
            noDataFoundView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds one uppercase header Phrase per starting letter, then sorts case-insensitively so each
     * header lands just before its words. For the sample aaa, aba, aca, bbb, bbba, cl, cd the
     * headers are A, B, C, sorted as A, aaa, aba, aca, B, bbb, bbba, C, cd, cl. The set removes
     * repeated letters, and the order it iterates in does not matter because of the sort.
     */
    private void getData(ArrayList<Phrase> arrayList) {
        Set<String> set = new HashSet<>();
        String currentChar, nextChar;
        for (int i = 0; i < arrayList.size(); i++) {

            currentChar = Character.toString(arrayList.get(i).phrase.charAt(0)).toUpperCase();
            nextChar = "#";
            try {
                // Past the end the get throws and nextChar stays "#", so the last phrase always
                // adds its letter unless that letter is "#"; an empty next phrase is caught the
                // same way.
                nextChar = Character.toString(arrayList.get(i+1).phrase.charAt(0)).toUpperCase();
            } catch (IndexOutOfBoundsException e) {
                //ignore
            }
            if (!currentChar.equalsIgnoreCase(nextChar)) {
                set.add(currentChar);
            }
        }

        for (String next : set) {
            Phrase p = new Phrase();
            p.index = next;
            p.phrase = next;
            arrayList.add(p);
        }

        Collections.sort(arrayList, new Comparator<Phrase>() {
            @Override
            public int compare(Phrase s1, Phrase s2) {
                // Alphabetical order, ignoring case
                return s1.phrase.compareToIgnoreCase(s2.phrase);
            }
        });

        getIndexList(arrayList);
    }

    /**
     * Only header rows have index set, and the first position wins for each letter; the sample
     * gives A=0, B=4, C=7.
     */
    private void getIndexList(ArrayList<Phrase> arrayList) {
        for (int i=0; i < arrayList.size(); i++) {
            String char_of_history = "";
            if (arrayList.get(i).index != null) {
                char_of_history = arrayList.get(i).index;

                if (mapIndex.get(char_of_history) == null) {
                    mapIndex.put(char_of_history, i);
                }
            }
        }
    }

    /**
     * Called from doInBackground, so it runs off the main thread. It returns the word in the
     * provider's last row for the given language, in whatever order the provider returns, because
     * no sort order is passed. It returns "" when the fragment is detached or no row matches.
     */
    private String getFirstWordFromHistory(String wordLanguage) {
        String[] projection = {
                "wordbookID",
                "word"
        };

        String where = "wordLanguage=? ";
        String[] wordBookArgs = {wordLanguage};

        Activity activity = getActivity();
        if (activity == null) {
            return "";
        }
        ContentResolver contentResolver = activity.getContentResolver();
        WordbookHistoryProvider.Instance();
        Cursor historyCursor = contentResolver.query(
                WordbookHistoryProvider.CONTENT_URI,
                projection,
                where,
                wordBookArgs,
                null
        );

        String word = "";
        if (historyCursor.moveToLast()) {
            word = historyCursor.getString(historyCursor.getColumnIndex("word"));
        }
        historyCursor.close();
        return word;
    }

    /**
     * Does nothing until displayData has built an adapter.
     */
    public void  notifyChange() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
