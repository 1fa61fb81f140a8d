/*
 * Drives the contextual action bar for a text selection in a LangTextViewSelectable. init stores
 * the view, the selection bounds and a custom title view. onCreateActionMode then calls
 * onTextChanged, which cuts out the selected text, cleans it into space-separated words and shows
 * the first word as the title. The menu's next, search, copy and share items step through those
 * words or pass the current word, or the whole cleaned selection, to the view's
 * mLTVLongClickListener.
 */
package com.eltefen.codebhak.selector;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eltefen.codebhak.R;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContexualAction implements ActionMode.Callback {
    private Context mContext;
    private LangTextViewSelectable mLangTextView;
    private ActionMode mMode;

    /**
     * Position in selectionWords of the word shown as title; reset to 0 on each new selection.
     */
    private int index=0;
    private String title="Select word";
    private String seearchedWord;
    private int mStart;
    private int mEnd;
    private String selection;
    private ClipboardManager mMyClipboard;
    private ClipData mClipData;
    private TextView mModeDefaultView;

    private String[] selectionWords;

    /**
     * Title view with white 16sp text, using the app's font file when one exists.
     */
    private TextView creteDefaultView(Context pContext){
        TextView textView= new TextView(pContext);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);

        Typeface typeface = getTypeface(pContext);
        if (typeface != null){
            textView.setTypeface(typeface);
        }
        return textView;
    }

    @Nullable
    private Typeface getTypeface(Context pContext) {
        // Looks for font.ttf directly in the app's data directory; without it the default typeface
        // stays.
        File fontFile = new File(pContext.getApplicationInfo().dataDir + "/font.ttf");
        if (fontFile.exists()){
            return Typeface.createFromFile(fontFile);
        }else {
            return null;
        }
    }


    public static ContexualAction init(LangTextViewSelectable pLangTextView, Context pContext, int pStart, int pEnd) {

        ContexualAction cms = new ContexualAction();

        cms.mContext = pContext;
        cms.mLangTextView = pLangTextView;
        cms.mStart = pStart;
        cms.mEnd = pEnd;
        cms.mModeDefaultView=cms.creteDefaultView(pContext);

        return cms;
    }

    
    
    private boolean isEnglish(String pWord){
        // find accepts one ASCII letter anywhere, because the whitespace groups may match nothing,
        // so "café" counts as English while a word with no Latin letter does not.
        Pattern pattern = Pattern.compile("([\\s]{0,})([a-zA-Z])([\\s]{0,})");
        Matcher matcher= pattern.matcher(pWord);
        if (matcher.find()) {
            return true;
        }
        return false;
    }

    private void serchWord() {
        if (seearchedWord == null || seearchedWord.isEmpty()) {
            mLangTextView.mLTVLongClickListener.onCalledEmptySelection();
        }
        else {
            if (isEnglish(seearchedWord)){
                mLangTextView.mLTVLongClickListener.onSearchEnglishWord(seearchedWord);
            }else {
                mLangTextView.mLTVLongClickListener.onSearchAnotherWord(seearchedWord);
            }
            // The mode ends and the cursor hides only after a non-empty search; an empty one
            // leaves the bar open.
            if (mMode != null) {
                mMode.finish();
                mMode = null;
                mLangTextView.hideCursor();
            }
        }
    }

    @NonNull
    private String setSelection(int pStart,int pEnd) {
        String          textToSendSupperClass       ="";
        if (mLangTextView != null) {
            textToSendSupperClass=mLangTextView.getText().toString();
            // Replace digits and non-word characters by spaces and collapse runs of whitespace
            try {
                // If the indices are out of range, substring throws and the exception is caught,
                // so nothing is returned.
                textToSendSupperClass=textToSendSupperClass.substring(pStart, pEnd);
                // Example: "Hi, 42 cats!" becomes "Hi,    cats!" here, "Hi     cats " after the
                // next line and "Hi cats " after collapsing.
                textToSendSupperClass=textToSendSupperClass.replaceAll("([\\d])"," ");
                textToSendSupperClass=textToSendSupperClass.replaceAll("([^\\p{L}\\p{M}\\p{N}_])"," ");
                textToSendSupperClass=textToSendSupperClass.replaceAll("([\\s]{1,})"," ");
            } catch (Exception e) {
                e.printStackTrace();
                // No range in the text: nothing is selected.
                textToSendSupperClass = "";
            }
        }
        return textToSendSupperClass;
    }

    private void setTitle(ActionMode pMode,int pIndex){

        int countIndex =0;

        // With no word array yet, countIndex stays 0, so an empty selection is reported if the
        // view and its listener exist.
        if (selectionWords != null) {
            countIndex = selectionWords.length;
        } else if (mLangTextView == null) {
            return;
        } else if (mLangTextView.mLTVLongClickListener == null) {
            return;
        }

        // Past the last word, title and searched word keep their values: for ["Hi", "cats"], next
        // shows "cats", and one more next only reports an empty selection.
        if (countIndex>pIndex){
            if (selectionWords[pIndex] != null){
                title=selectionWords[pIndex];
                seearchedWord=selectionWords[pIndex];

                if (mModeDefaultView != null){
                    mModeDefaultView.setText(title);
                }else {
                    pMode.setTitle(title);
                }
            }
        }else {
            mLangTextView.mLTVLongClickListener.onCalledEmptySelection();
        }

    }

    private void shareWord() {
        // Shares the whole cleaned selection, not just the word in the title.
        if (selection != null && !selection.isEmpty()){
            mLangTextView.mLTVLongClickListener.onCalledSharedSelection(selection);
        }else {
            mLangTextView.mLTVLongClickListener.onCalledEmptySelection();
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        int i = item.getItemId();
        // Pre-increment, so the first next press moves from word 0 to word 1.
        if (i == R.id.cab_next) {
            setTitle(mode,++index);
        }else if (i == R.id.cab_search) {
            serchWord();
        }else if (i == R.id.cab_add) {
            if (mContext != null){
                mMyClipboard=(ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies only the word currently shown in the title.
                if (seearchedWord != null && !seearchedWord.isEmpty()) {
                    mClipData =ClipData.newPlainText("text", seearchedWord);
                    mMyClipboard.setPrimaryClip(mClipData);
                    Toast.makeText(mContext,"Text Copied",Toast.LENGTH_SHORT).show();
                }
            }
        }else if (i == R.id.cab_share) {
            shareWord();
        }
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.context_menu, menu);
        if (mModeDefaultView != null) {
            mode.setCustomView(mModeDefaultView);
        }
        mMode = mode;
        // Fills the title at once from the bounds given to init; onTextChanged does nothing until
        // mMode is set.
        onTextChanged(mStart, mEnd);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        if (mMode != null) {
            mMode.finish();
        }
        // The view forgets the ended mode, so the next long press opens a new one.
        mLangTextView.dismissActionMode();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

        return true;

    }

    public void onTextChanged(int start,int end){
        // A negative start means no selection, and nothing changes.
        if ( start > -1){

            if (mMode != null) {
                index = 0;
                selection = setSelection(start, end);
                // Drops the leading space that collapsing can leave, so split yields no empty
                // first word. Split drops trailing empty strings, so "Hi cats " gives ["Hi",
                // "cats"]. A selection of only punctuation becomes "", which splits to [""], so a
                // search then reports an empty selection.
                if (!selection.isEmpty() && selection.length() > 0
                        && selection.startsWith(" ")) {
                    selection = selection.replaceFirst(" ", "");
                }
                selectionWords = selection.split(" ");
                setTitle(mMode, 0);
            }
        }
    }


}
