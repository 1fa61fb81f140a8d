/*
 * A selectable text view that styles its text from shared preferences and turns a long press into
 * a contextual action mode over a short selection. A touch listener records the last touch point.
 * A long press maps that point to a character offset, builds the action callback for that range,
 * starts the mode and tells the listener to hide its action bar. While the mode is open, selection
 * changes are passed to the callback, and a tap or a second long press ends the mode.
 */
package com.eltefen.codebhak.selector;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;

import androidx.collection.LruCache;

import com.eltefen.codebhak.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LangTextViewSelectable extends SelectableTextView
        implements OnSharedPreferenceChangeListener, OnSelectionChangedListener {

    private static final String NOTO_SERIF = "NotoSerif-Regular.ttf";
    /**
     * Number of characters past the touched offset that the first selection covers.
     */
    private static final int DEFAULT_SELECTION_LEN = 5;
    private final static int TEXT_COLOR =
            R.color.primary_text_default_material_light;
    /**
     * Shared by all instances and keyed by font file name or asset name, it holds up to 12
     * typefaces so each font is loaded once.
     */
    private static final LruCache<String, Typeface> sTypefaceCache =
            new LruCache<String, Typeface>(12);
    /**
     * Read once from the allowTextSizeChanges XML attribute, default true; when false the text
     * size preference is ignored.
     */
    private final boolean mAllowTextSizeChanges;
    /**
     * Last touch coordinates, written by the touch listener and read when a long press fires.
     */
    private int mTouchX;
    private int mTouchY;
    private Context mContext;
    /**
     * Non-null only while a mode started by a long press is open, which decides whether a long
     * press opens or closes the mode.
     */
    private ActionMode mActionMode;
    private ContexualAction mActionModeCallback;
    /**
     * Expected to be set before a long press or a dismissal, since the action mode code calls it
     * directly.
     */
    public OnLangTextViewLongClickListener mLTVLongClickListener;

    /**
     * Of these callbacks, this class itself calls only onActionBarHide and onActionBarShow.
     */
    public interface OnLangTextViewLongClickListener {
        public void onSearchEnglishWord(String word);

        public void onSearchAnotherWord(String word);

        public void onCalledSharedSelection(String word);

        public void onCalledEmptySelection();

        public void onActionBarHide();

        public void onActionBarShow();
    }

    public LangTextViewSelectable(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        TypedArray arr =
                context.getTheme().obtainStyledAttributes(
                        attrs, R.styleable.lang_text_view, 0, 0);
        try {
            // Recycled in finally so the styled attributes are released even if reading fails.
            mAllowTextSizeChanges = arr.getBoolean(
                    R.styleable.lang_text_view_allowTextSizeChanges, true);
        } finally {
            arr.recycle();
        }
        setDefaultSelectionColor(0x40FF00FF);
        setFont(context);
        // Lets later typeface and text size changes restyle the view.
        PreferenceManager.getDefaultSharedPreferences(context)
                .registerOnSharedPreferenceChangeListener(this);
        setOnSelectionChangedListener(this);
        setOnClickListeners();
    }

    /**
     * Start and end offsets of a proposed selection.
     */
    public class WordPosition {

        private int end;
        private int start;

        public int getEnd() {
            return end;
        }

        public int getStart() {
            return start;
        }

        public void setEnd(final int start) {
            this.end = start;
        }

        public void setStart(final int start) {
            this.start = start;
        }
    }

    /**
     * The cursor is always hidden, but the listener only hears onActionBarShow when an action mode
     * was actually open. Also called when the mode ends by itself (back, or a search).
     */
    void dismissActionMode() {
        hideCursor();
        if (mActionMode != null) {
            ActionMode ending = mActionMode;
            // The field is cleared before finish() so that, if finishing calls back into this
            // method, the second call skips the listener.
            mActionMode = null;
            ending.finish();
            mLTVLongClickListener.onActionBarShow();
        }
    }

    private String getTypefaceSetting(Context context) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString(context.getString(R.string.pref_typeface_key),
                context.getString(R.string.pref_typeface_default));
    }

    private boolean onLongClickText(final View v) {
        // Uses the coordinates saved by the touch listener, which sees the press before the long
        // press is detected.
        List<LangTextViewSelectable.WordPosition> wpList = setSelectionPosition(mTouchX, mTouchY);
        if (wpList != null) {
            int start = wpList.get(0).getStart();
            int end = wpList.get(0).getEnd();
            mActionModeCallback = ContexualAction.init(this, mContext, start, end);
            // A long press while a mode is open closes it instead of opening a second one; the new
            // callback is created but not used by a mode.
            if (mActionMode == null) {
                mActionMode = startActionMode(mActionModeCallback);
                showSelectionControls(start, end);
                mLTVLongClickListener.onActionBarHide();
            } else {
                dismissActionMode();
            }
        }
        // Returns true even when no offset was found, so the long press is always consumed.
        return true;
    }

    private boolean robotoTypefacePreferenceSet(Context context) {
        // Below Lollipop the Roboto choice is not applied, and the user or bundled font is used
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        final String typefaceSetting = getTypefaceSetting(context);
        return context.getString(R.string.pref_typeface_roboto).equals(typefaceSetting);
    }

    private List<LangTextViewSelectable.WordPosition> setSelectionPosition(int x, int y) {
        LangTextViewSelectable.WordPosition wp = new LangTextViewSelectable.WordPosition();
        List<LangTextViewSelectable.WordPosition> wpList =
                new ArrayList<LangTextViewSelectable.WordPosition>();
        // A negative value means the point maps to no character, and the method returns null.
        int start = getPreciseOffset(x, y);
        if (start > -1) {
            int end = start + DEFAULT_SELECTION_LEN;
            // Keeps end inside the text: with 12 characters and start 10, end becomes 11 rather
            // than 15.
            if (end >= getText().length()) {
                end = getText().length() - 1;
            }
            wp.setEnd(end);
            wp.setStart(start);
            wpList.add(wp);
            return wpList;
        }
        return null;
    }

    private void setTextColor() {
        setTextColor(getResources().getColor(TEXT_COLOR));
    }

    private void setTextSize(Context context) {
        if (!mAllowTextSizeChanges) return;
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        final String textSize = pref.getString(context.getString(R.string.pref_textSize_key),
                context.getString(R.string.pref_textSize_item_medium));

        // The stored value, medium by default, is converted to scaled pixels by TextSize.
        setTextSize(TextSize.getScaledPixelSize(textSize));
    }

    // Prefers a user-supplied font file in the app data dir, otherwise the bundled Noto Serif.
    private void setTypeface(Context context) {
        // Built from the app's data directory, so the file belongs to this install.
        File fontFile = new File(mContext.getApplicationInfo().dataDir + "/font.ttf");
        if (robotoTypefacePreferenceSet(context)) {
            // Returns before the subpixel flag is set, so the default typeface keeps its existing
            // paint flags.
            setTypeface(Typeface.DEFAULT);
            return;
        } else if (!isInEditMode() && fontFile.exists()) {
            // Cached under the name font.ttf, so the file is read from disk only when the cache
            // lacks it.
            Typeface typeface = sTypefaceCache.get(fontFile.getName());
            if (typeface == null) {
                typeface = Typeface.createFromFile(fontFile);
                sTypefaceCache.put(fontFile.getName(), typeface);
            }
            setTypeface(typeface);
        } else if (isInEditMode() || TextUtils.isEmpty(NOTO_SERIF)) {
            return;
        } else {
            Typeface typeface = sTypefaceCache.get(NOTO_SERIF);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + NOTO_SERIF);
                sTypefaceCache.put(NOTO_SERIF, typeface);
            }
            setTypeface(typeface);
        }
        // Reached only after the user font or Noto Serif was applied.
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void onSelectionChanged(int start, int end) {
        // Offsets may arrive reversed, so they are swapped to keep start <= end; for example, (8,
        // 3) becomes (3, 8).
        if (start > end) {
            int temp = start;
            start = end;
            end = temp;
        }
        // Changes made while no mode is open are ignored.
        if (mActionMode != null && mActionModeCallback != null) {
            mActionModeCallback.onTextChanged(start, end);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPrefs,
            String key) {
        final Resources res = getResources();
        // Only the typeface and text size keys cause a restyle, and other keys are ignored.
        if (key.equals(res.getString(R.string.pref_typeface_key))) {
            setTypeface(getContext());
        } else if (key.equals(res.getString(R.string.pref_textSize_key))) {
            setTextSize(getContext());
        }
    }

    public void setFont(Context context) {
        // Called from the constructor, and can be called again to reapply all three style
        // settings.
        setTypeface(context);
        setTextColor();
        setTextSize(context);
    }

    public void setOnClickListeners() {
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onLongClickText(v);
            }
        });
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap ends any open mode and always hides the cursor.
                dismissActionMode();
            }
        });
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mTouchX = (int) event.getX();
                mTouchY = (int) event.getY();
                // Returns false so the event still reaches the view's own click and long-click
                // handling.
                return false;
            }
        });
    }

    public void setOnLangTextViewLongClickListener(
            OnLangTextViewLongClickListener listener) {
        mLTVLongClickListener = listener;
    }
}
