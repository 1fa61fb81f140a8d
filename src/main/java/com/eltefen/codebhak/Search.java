/*
 * Connects a menu's search action view to a live suggestion popup fed by the phrase content
 * provider. When language detection is on, typed text whose first character does not fit the
 * current language mode can go straight to the listener as a spontaneous search. Other text goes
 * to a single polling background thread, which every 400 ms looks for new text and posts a task
 * that queries the provider and shows a ListPopupWindow under the search field. Picking a
 * suggestion or submitting calls the listener's onSearch. Collapsing the view closes the popup and
 * cursor and interrupts the poller.
 */
package com.eltefen.codebhak;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListPopupWindow;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.data.Mode.ModeLanguage;
import com.eltefen.codebhak.data.phrase.PhraseProvider;

import java.io.File;

public class Search {

    /**
     * onSearch receives a chosen or submitted query; OnSpontanSearch receives the typed text
     * together with the name of the language mode the text appears to need.
     */
    interface OnSearchListener
    {
        // used to search in data base
        public  void onSearch(String Query);

        public void  OnSpontanSearch( String mText ,String mFileName);
    }
    /**
     * Shared with the polling thread: the thread runs this object, and later keystrokes update its
     * text instead of starting a new thread.
     */
    public MyRunnable myRunnable;
    private MenuItem searchItem;
    /**
     * Static, so it is shared by all Search instances; while it is non-null, new text goes to the
     * existing runnable instead of to a new thread.
     */
    private static Thread searchableThread;
    private SearchView searchView;
    private SearchView.SearchAutoComplete autoCompleteTextView;
    private Activity activity;
    public OnSearchListener mOnSearchListener;
    /**
     * When true, typed text may be sent to OnSpontanSearch based on its first character; the
     * two-argument constructor leaves it false.
     */
    private boolean mLanguageDetection ;
    private Handler mHandler;
    private ListPopupWindow listPopupWindow;
    private Typeface mTypeface;
    /**
     * Provider cursor behind the current popup adapter; it is closed and replaced on each new
     * query and closed when the search is dismissed.
     */
    public Cursor cursor;

    public Search(Menu menu, Activity activity )
    {
        this.activity = activity;
        mLanguageDetection = false ;
        initSearch(menu);
    }
    public Search(Menu menu, Activity activity , boolean languageDetection)
    {
        this.activity = activity;
        mLanguageDetection = languageDetection;
        initSearch(menu);
    }

    private void debug(String tag , String classAndMassage , String massage )
    {
        Log.d(tag , "class is : " + classAndMassage  + ", massage is: " + massage);
    }
    /**
     * Closes the cursor only if it exists and is still open; the field keeps the closed reference
     * until startNewCursor overwrites it.
     */
    private void dismissCursor(){
        if (cursor != null) {
            if (!cursor.isClosed())
                cursor.close();
        }

        debug("search" , "Search" , "cursor is " + cursor);
    }
    /**
     * Dropping the reference after dismissing makes showListPopUp build a fresh window next time.
     */
    private void dismissPopUp(){

        if (listPopupWindow != null) {

            listPopupWindow.dismiss();
            listPopupWindow = null;

        }
        debug("search" , "Search" , "pop up view is " + listPopupWindow);
    }
    private void dismissSearch(){

        dismissPopUp();
        dismissCursor();
    }
    /**
     * The interrupt makes the poller's sleep throw InterruptedException, which ends its loop.
     * Clearing both fields lets the next keystroke create a new runnable and thread.
     */
    private void dismissThread(){

        if (searchableThread != null) {
            if (searchableThread.isAlive())
                searchableThread.interrupt();
        }

        searchableThread = null;
        myRunnable =null;

        debug("search" , "Search" , "runnable is " + myRunnable);
        debug("search" , "Search" , "thread  is " + searchableThread);
    }
    /**
     * Runs a new provider query for the text, then binds the SUGGEST_COLUMN_TEXT_1 column of each
     * row into text1 of the platform dropdown item layout. The view binder only applies the custom
     * typeface to CheckedTextView rows and returns false, so the adapter still sets the text
     * itself.
     */
    private SimpleCursorAdapter getSearchDropDownAdapter(String query) {

        startNewCursor(query);
        String[] from = {SearchManager.SUGGEST_COLUMN_TEXT_1,};
        int[] to = new int[]{
                android.R.id.text1
        };
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(activity, android.R.layout.simple_spinner_dropdown_item,
                cursor,
                from,
                to,
                SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder()
        {
            @Override
            public boolean setViewValue(View aView, Cursor aCursor, int aColumnIndex) {
                if (aView instanceof android.widget.CheckedTextView)
                {
                    CheckedTextView mTextView = (CheckedTextView) aView;
                    if (mTypeface != null)
                        mTextView.setTypeface(mTypeface);
                }
                return false;
            }
        });
        return adapter;
    }
    private Typeface getTypeface(Context pContext) {
        // Looks for font.ttf in the app's private data directory; when it is absent, null tells
        // callers to keep the default typeface.
        File mFont = new File(pContext.getApplicationInfo().dataDir + "/font.ttf");
        if (mFont.exists())
            return Typeface.createFromFile(mFont);
        else
            return null;
    }
    /**
     * Must run on a menu that already holds an item with id menu_search whose action view is an
     * AppCompat SearchView. The inner text field is reached through the AppCompat search_src_text
     * id, and the Handler is bound to the calling thread.
     */
    private void initSearch(Menu menu)
    {
        //  set search
        searchItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        mHandler = new Handler();
        autoCompleteTextView = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        mTypeface = getTypeface(activity);
        if (autoCompleteTextView != null && mTypeface != null)
            autoCompleteTextView.setTypeface(mTypeface);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // is called when pressed search btn
            @Override
            public boolean onQueryTextSubmit(String query) {
                return onQueryTextSubmitWithResult(query);
            }

            // is called when we type a letter

            @Override
            public boolean onQueryTextChange(String aText) {
                return onQueryTextChangeWithResult(aText);
            }
        });
        // is called when search click an will be expanded
        MenuItemCompat.setOnActionExpandListener(searchItem,
                new MenuItemCompat.OnActionExpandListener() {
                    // when you clicked on search item and it's been expanded
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        // Returning true allows the expand; on collapse, true likewise allows it
                        // after the popup, cursor and poller are torn down.
                        return true;
                    }

                    // when clicked on back from search view
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        onDestroySearchView();
                        return true;
                    }
                });
    }
    private void search(String mOldText )
    {
        if (mOnSearchListener != null)
            mOnSearchListener.onSearch(mOldText);
    }


    /**
     * Reuses the runnable the thread is executing. On first use the text becomes its starting old
     * text; afterwards it becomes new text for the poller to pick up.
     */
    private MyRunnable setAndGetRunnableInstance(String mOldText)
    {
        if (myRunnable == null)
            myRunnable = new MyRunnable(mOldText);
        else
            myRunnable.setText(mOldText);
        return myRunnable;
    }
    /**
     * A missing or empty adapter closes any open popup and cursor instead of showing an empty
     * list. Otherwise the existing window is reused, anchored to the search field, given the
     * field's width and a height of 400 pixels.
     */
    private void showListPopUp(final SimpleCursorAdapter adapter)
    {

        if (adapter == null)
        {
            dismissSearch();
            return;
        }
        else if (adapter.getCount() < 1) {
            dismissSearch();
            return;
        }


        if (listPopupWindow == null)
            listPopupWindow = new ListPopupWindow(activity);
        listPopupWindow.setAnchorView(autoCompleteTextView);
        listPopupWindow.setWidth(autoCompleteTextView.getWidth());
        listPopupWindow.setHeight(400);
        listPopupWindow.setAdapter(adapter);
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Rows built from simple_spinner_dropdown_item are CheckedTextViews, so the row's
                // displayed text becomes the query. The popup, cursor and poller are torn down
                // whatever view was clicked.
                if (view instanceof CheckedTextView) {
                    // get text from search TextView that was clicked
                    CheckedTextView checkTextView = (CheckedTextView) view;
                    String text = checkTextView.getText().toString();
                    search(text);
                }
                dismissSearch();
                dismissThread();
            }
        });


        listPopupWindow.show();
    }
    /**
     * Closing the previous cursor first keeps only one open. The typed text is the sole selection
     * argument, with projection, selection and sort order left null, so the provider decides how
     * to match it.
     */
    private void startNewCursor(String text) {
        dismissCursor();
        // creates a new cursor
        cursor = activity.getContentResolver().query(PhraseProvider.CONTENT_URI_S, null, null, new String[]{text}, null);
    }
    public SearchView.SearchAutoComplete getAutoCompleteTextView() {
        return autoCompleteTextView;
    }
    public MenuItem getSearchItem() {
        return searchItem;
    }
    public SearchView getSearchView() {
        return searchView;
    }
    public  void onDestroySearchView()
    {
        dismissSearch();
        dismissThread();
    }
    /**
     * Null or empty text is ignored. This method always returns false, so SearchView's own default
     * handling still runs.
     */
    public boolean onQueryTextChangeWithResult(String aText)
    {
        String mText = aText;
        if (mText == null )
            return false;
        else if ( mText.isEmpty()) {
            return  false;
        }

        if (mHandler == null)
            mHandler = new Handler();


        if (mLanguageDetection){

            ModeLanguage  mModeLanguage = Settings.sharedInstance().mModeLanguage;
            ModeLanguage modeMainToAnother = ModeLanguage.MODE_MAIN_TO_ANOTHER;


            // Example: in MODE_MAIN_TO_ANOTHER, text starting with a character that is not a Latin
            // letter, digit or listed symbol goes to OnSpontanSearch with the MODE_ANOTHER_TO_MAIN
            // name. In any other mode, text starting with a Latin letter goes with the
            // MODE_MAIN_TO_ANOTHER name. Without a listener, the text falls through to the poller.
            if (mModeLanguage == modeMainToAnother){


                if (Util.isNotEnglishLang(mText)){
                    if (mOnSearchListener!= null){
                        mOnSearchListener.OnSpontanSearch(mText , ModeLanguage.MODE_ANOTHER_TO_MAIN.getmName());
                        return false;
                    }}
            }  else{

                if (Util.isEnglishLang(mText)){
                    if (mOnSearchListener!= null){
                        mOnSearchListener.OnSpontanSearch(mText , modeMainToAnother.getmName());
                        return  false;
                    }}
            }
        }

        // Starts the poller on the first keystroke; later keystrokes only update the running
        // runnable's text.
        if (searchableThread == null) {
            searchableThread = new Thread(setAndGetRunnableInstance(mText));
            searchableThread.start();
        }
        else
            setAndGetRunnableInstance(mText);

        return false;
    }
    /**
     * Submitting searches at once and closes the popup and cursor, but leaves the poller running.
     */
    public boolean onQueryTextSubmitWithResult(String query)
    {
        search(query);
        dismissSearch();
        return false;
    }
    public void setOnSearchListener(OnSearchListener listener) {
        this.mOnSearchListener = listener;
    }

    /**
     * Polling loop that merges fast typing: each tick it compares the latest text with the last
     * text it queried and posts at most one popup refresh. Example: typing "ab" and then "abc"
     * between two ticks produces one refresh, for "abc".
     */
    public class MyRunnable implements Runnable
    {
        // Written by the typing thread and read by the poller.
        private volatile String  mOldText = "", mNewText = "" ;
        public MyRunnable(String mOldText)
        {
            this.mOldText = mOldText;
        }
        @Override
        public void run()
        {

            // The loop has no exit condition of its own; only an interrupt, which throws
            // InterruptedException out of sleep, ends it.
            try {
                while ( true)
                {
                    // Empty new text never replaces the old text. Copying old into new afterwards
                    // makes the pair equal, so the same text is not queried again next tick unless
                    // a newer setText arrives in between.
                    if (!mNewText.equals(mOldText)) {
                        if (!mNewText.isEmpty())
                            mOldText = mNewText;
                        // we check again because mNewText has be changed faster than handler create a new

                        if (!mOldText.isEmpty())
                            mNewText = mOldText;
                        // go to handler because search can change UI
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the thread where the Handler was created, because the
                                // popup touches views. It reads mOldText when it executes, so it
                                // uses whatever text is newest by then.
                                showListPopUp(getSearchDropDownAdapter(mOldText));
                            }
                        });
                    }

                    debug("search" , "Search" , "on run text is " + mOldText );

                    Thread.sleep(400L);
                }
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }


        }
        /**
         * Called from the typing side; the volatile field makes the value visible to the poller on
         * its next tick.
         */
        public void setText(String newText)
        {
            mNewText = newText;
        }
    }

}
