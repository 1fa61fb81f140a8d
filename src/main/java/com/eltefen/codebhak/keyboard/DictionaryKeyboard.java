/*
 * Runs an Android input method that shows a custom keyboard view and sends each key press to the
 * focused editor as text or key events. At interface setup it uses the app's package name to pick
 * a language layout, an optional shifted layout and a toggle label, then builds English, symbols
 * and language keyboards from them. When input starts, the editor's input type chooses
 * mCurKeyboard, and onStartInputView or onCreateInputView hands it to the view. onKey sends each
 * key code to a handler for delete, shift, close, done, the input method picker, the mode-change
 * cycle, or a plain character commit. Shift state lives in mShifted: the shift key flips it, and
 * updateShiftKeyState resets it from the editor's caps mode.
 */
package com.eltefen.codebhak.keyboard;

import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.eltefen.codebhak.R;

public class DictionaryKeyboard extends InputMethodService
implements MyKeyboardView.OnKeyboardActionListener
{
    /**
     * Set in onCreateInputView and null before then. handleShift and updateShiftKeyState check for
     * null, but the other handlers call it directly.
     */
    private MyKeyboardView mInputView;

    private boolean mPredictionOn;

    /**
     * Buffer that handleBackspace trims before re-sending it as composing text. onStartInput
     * replaces it with an empty buffer for each new input.
     */
    private StringBuilder mComposing = new StringBuilder();



    /**
     * Main initialization of the input method component.  Be sure to call
     * to super class.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        debug("onCreate");
        // Loaded once here, because isWordSeparator reads it through getWordSeparators on every
        // call.
        mWordSeparators = getResources().getString(R.string.word_separators);
    }

    /**
     * Called by the framework when your view for creating input needs to
     * be generated.  This will be called the first time your input method
     * is displayed, and every time it needs to be re-created such as due to
     * a configuration change.
     */
    @Override public View onCreateInputView() {
        debug("onCreateInputView");
        // Inflated without a parent. The framework places the returned view in the input window.
        mInputView = (MyKeyboardView)getLayoutInflater().inflate(
            R.layout.keyboard, null);
        // This service receives every key, text and swipe callback from the view.
        mInputView.setOnKeyboardActionListener(this);
        mInputView.setKeyboard(mCurKeyboard);
        return mInputView;
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    public void debug(String i) {
        Log.d("Keying", i);
    }


    /**
     * Time of the last shift press in milliseconds, or 0 right after two presses that came within
     * 800 ms of each other.
     */
    private long mLastShiftTime;

    /**
     * Keys for the Bundle built by getKeyboardLayout. The write and the read use the same
     * constant, so the odd spelling is harmless.
     */
    private final String LAYOUT_KAYBOARD = "LayoutKeybiard";
    private final String SHIFTED_KAYBOARD = "ShiftedKeybiard";
    private final String TAGGLE_BUTTON_LABEL = "TaggleButtonLabel";
    private Keyboard mEngKeyboard;
    private Keyboard keyboard;
    private boolean mShifted;
    private Keyboard keyboardSymboal;
    /**
     * Resource id of the shifted language layout, or 0 when the package has none. A 0 here stops
     * checkToggleCapsLock from swapping layouts.
     */
    private int mLayoutShifted;
    /**
     * Holds the package-specific language layout built from LAYOUT_KAYBOARD, not an English
     * QWERTY. English is mEngKeyboard.
     */
    private Keyboard mQwertyKeyboard;

    private Keyboard mSymbolsKeyboard;
    private Keyboard mSymbolsShiftedKeyboard;
    /**
     * Passed to the view only while the symbols keyboard is shown, so the mode-change key there
     * carries the language label.
     */
    private MyKeyboardView.SpecKey mSpecKey;
    /**
     * Picked in onStartInput from the editor's input class and applied to the view in
     * onStartInputView.
     */
    private Keyboard mCurKeyboard;
    public boolean isWordSeparator(int character) {
        String separators = getWordSeparators();
        // The code point is cast to char, and the result is true when that char appears anywhere
        // in the separator string.
        return separators.contains(String.valueOf((char)character));
    }

    public void handleClose() {
        // Hides the input window first, then lets the view close any popups it shows.
        requestHideSelf(0);
        mInputView.closing();
    }

    public void handleDone() {
        // Editors act on the key's release.
        getCurrentInputConnection().sendKeyEvent(new KeyEvent(
            KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        getCurrentInputConnection().sendKeyEvent(new KeyEvent(
            KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private boolean isAlphabet(int code) {
        if (Character.isLetter(code)) {
            return true;
        } else {
            return false;
        }
    }

    private void handleCharacter(int primaryCode) {
        debug("handleCharacter");

        if (isInputViewShown()) {
            if (mInputView.isShifted()) {
                primaryCode = Character.toUpperCase(primaryCode);
            }
        }
        // newCursorPosition 1 puts the cursor just after the committed character. Shift only
        // upper-cases when the keyboard is visible.
        getCurrentInputConnection().commitText(
            String.valueOf((char) primaryCode), 1);
    }

    /**
     * True only when a shifted layout exists, mLayoutShifted is nonzero, and the given keyboard is
     * the language layout or its shifted form. English and symbols never swap.
     */
    private boolean isAvailableShiftedKeyboard(Keyboard keyboard) {
        if (mSymbolsShiftedKeyboard == null)
            return false;
        if (keyboard != mQwertyKeyboard && keyboard != mSymbolsShiftedKeyboard)
            return false;
        if (mLayoutShifted == 0)
            return false;
        return true;
    }

    /**
     * Helper to send a key down / key up pair to the current editor.
     */
    private void keyDownUp(int keyEventCode) {
        debug("keyDownUp");
        getCurrentInputConnection().sendKeyEvent(
            new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode));
        getCurrentInputConnection().sendKeyEvent(
            new KeyEvent(KeyEvent.ACTION_UP, keyEventCode));
    }


    @Override
    public void onInitializeInterface() {
        debug("onInitializeInterface");
        // getKeyboardLayout builds a new Bundle on each call, so it runs three times here. For an
        // unlisted package, getInt returns 0 and getString returns null.
        int layoutKeyboard = getKeyboardLayout(getPackageName()).getInt(LAYOUT_KAYBOARD);
        mLayoutShifted = getKeyboardLayout(getPackageName()).getInt(SHIFTED_KAYBOARD);
        String TaggleLabel = getKeyboardLayout(getPackageName()).getString(TAGGLE_BUTTON_LABEL);
        // Binds the toggle label to the mode-change key code, so the view can draw that key with
        // the language's own text.
        mSpecKey = new MyKeyboardView.SpecKey(Keyboard.KEYCODE_MODE_CHANGE, TaggleLabel);

        mEngKeyboard = new Keyboard(this, R.xml.qwerty_np_eng);
        mQwertyKeyboard = new Keyboard(this, layoutKeyboard);


        mSymbolsKeyboard = new Keyboard(this, R.xml.keyboard_def);


        // The shifted keyboard is built only when the package names a shifted layout, so
        // mSymbolsShiftedKeyboard stays null otherwise.
        if (mLayoutShifted!= 0) {
            mSymbolsShiftedKeyboard = new Keyboard(this, mLayoutShifted);

        }



        }

    private String getWordSeparators() {
        return mWordSeparators;
    }

    public void handleBackspace() {
        final int length = mComposing.length();
        // Deletes from the composing buffer when it holds text. Otherwise it sends a real DEL key
        // so the editor removes committed text.
        if (length > 0) {
            mComposing.delete(length - 1, length);
            getCurrentInputConnection().setComposingText(mComposing, 1);
        } else {
            keyDownUp(KeyEvent.KEYCODE_DEL);
        }
        // After a deletion the cursor may now sit at a sentence start, so the caps state is read
        // again.
        updateShiftKeyState(getCurrentInputEditorInfo());
    }

    public void handleKeyboardList() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showInputMethodPicker();
    }

    private void handleShift() {
        debug("handleShift");
        if (mInputView == null)
            return;


        // Shift acts only on the language, English and shifted-language keyboards. On the symbols
        // keyboard it does nothing.
        Keyboard currentKeyboard = mInputView.getKeyboard();
        if (mQwertyKeyboard == currentKeyboard) {
            debug("handleShift,qwerty");
            checkToggleCapsLock();
        } else if (mEngKeyboard == currentKeyboard) {
            debug("handleShift,qwerty");
            checkToggleCapsLock();
        }

        else if (mSymbolsShiftedKeyboard == currentKeyboard) {
            debug("handleShift,qwerty");
            checkToggleCapsLock();
        }

    }

    private void checkToggleCapsLock() {
        Keyboard currentKeyboard = mInputView.getKeyboard();
        // The flag flips first, so the layout swap and setShifted below both use the new state.
        mShifted = !mShifted;
        debug("checkToggleCapsLock,toggling");
        if (isAvailableShiftedKeyboard(currentKeyboard)) {
            // Swaps between the language layout and its shifted layout. The swap changes
            // currentKeyboard, so the setShifted checks below see the newly shown keyboard.
            currentKeyboard = mShifted ? mSymbolsShiftedKeyboard : mQwertyKeyboard;
            mInputView.setKeyboard(currentKeyboard);
        }
        if (mQwertyKeyboard == currentKeyboard) {
            mQwertyKeyboard.setShifted(mShifted);
        }
        if (mEngKeyboard == currentKeyboard) {
            mEngKeyboard.setShifted(mShifted);
        }

        // Redraws every key so the labels match the new shift state.
        mInputView.invalidateAllKeys();

        long now = System.currentTimeMillis();
        // Two presses within 800 ms reset the timer. Example: presses at 1000, 1500 and 2000 ms
        // give 1000, then 0 (1800 > 1500), then 2000 (800 is not > 2000).
        if (mLastShiftTime + 800> now) {
            debug("checkToggleCapsLock,toggling");
            mLastShiftTime = 0;
        } else {
            mLastShiftTime = now;
        }
    }


        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            // The sound plays for every key, including shift and mode change, before the key is
            // dispatched.
            playClick(primaryCode);
            debug("onKey");
            if (primaryCode == Keyboard.KEYCODE_DELETE) {
                handleBackspace();
            } else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
                handleShift();
            } else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
                handleClose();
            } else if (primaryCode == Keyboard.KEYCODE_DONE) {
                handleDone();
            }
            else if (primaryCode == KEYCODE_KEYBOARD_LIST) {
                handleKeyboardList();
            }
                else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE && mInputView != null) {
                    // Cycle symbols -> layout -> English -> symbols
                    Keyboard currentKeyboard = mInputView.getKeyboard();
                    // Any keyboard not matched below, such as English or the shifted layout, falls
                    // back to symbols. Example: shifted layout leads to symbols, then language,
                    // then English.
                    Keyboard nextKeyboard = mSymbolsKeyboard;
                    if (currentKeyboard == mSymbolsKeyboard) {
                        nextKeyboard = mQwertyKeyboard;
                    } else if (currentKeyboard == mQwertyKeyboard) {
                        nextKeyboard = mEngKeyboard;
                    }
                    mInputView.setKeyboard(nextKeyboard);
                    if (nextKeyboard == mSymbolsKeyboard) {
                        // Shift is cleared on the symbols keyboard each time it is entered, so it
                        // never starts shifted.
                        mSymbolsKeyboard.setShifted(false);
                        mInputView.setSpecKey(mSpecKey);
                    } else {
                        mInputView.setSpecKey(null);
                    }

                } else {
                    // Every code not matched above is taken to be a character and committed
                    // directly.
                    handleCharacter(primaryCode);
                }



        }

    @Override
    public void onText(CharSequence text) {
        debug("onText");
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) return;
        // The batch wraps the commit so the editor applies the text as one edit.
        ic.beginBatchEdit();
        ic.commitText(text, 1);
        ic.endBatchEdit();
        // Inserted text such as a sentence end can change whether the next letter should be
        // capitalized.
        updateShiftKeyState(getCurrentInputEditorInfo());
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeLeft() {
        debug("swipeLeft");
        // Swiping left deletes, just like the delete key.
        handleBackspace();
    }

    @Override
    public void swipeDown() {
        debug("swipeDown");
        handleClose();
    }

    @Override
    public void swipeUp() {
    }

    private void playClick(int keyCode){
        AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
        switch(keyCode){
            // 32 and 10 are the character codes for space and newline, so those keys get their own
            // sounds.
            case 32:
                am.playSoundEffect(AudioManager.FX_KEYPRESS_SPACEBAR);
                break;
            case 10:
                am.playSoundEffect(AudioManager.FX_KEYPRESS_RETURN);
                break;
            case Keyboard.KEYCODE_DELETE:
                am.playSoundEffect(AudioManager.FX_KEYPRESS_DELETE);
                break;
            default: am.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD);
        }
    }

    /**
     * Returns a Bundle with the language layout id, the shifted layout id (0 when none) and the
     * mode-change label, all chosen by the host package name. An unlisted name gives an empty
     * Bundle.
     */
    private Bundle getKeyboardLayout(String packageName) {
        System.out.print("Service DictionaryKeyboard run in package "+packageName);
        Bundle keyboardLayout = new Bundle();
        switch (packageName) {
            case "com.india.dictionary.marathi":
                keyboardLayout.putInt(LAYOUT_KAYBOARD, R.xml.keyboard_hindi);
                keyboardLayout.putInt(SHIFTED_KAYBOARD, 0);
                keyboardLayout.putString(TAGGLE_BUTTON_LABEL, "अबक");
                break;
            case "com.hindi.dictionary.hindian":
                keyboardLayout.putInt(LAYOUT_KAYBOARD, R.xml.keyboard_hindi);
                keyboardLayout.putInt(SHIFTED_KAYBOARD, 0);
                keyboardLayout.putString(TAGGLE_BUTTON_LABEL, "\u090f\u0915\u0916\u0917");
                break;
            case "com.nepal.dictionary.nepalian":
                keyboardLayout.putInt(LAYOUT_KAYBOARD, R.xml.keyboard_nep);
                keyboardLayout.putInt(SHIFTED_KAYBOARD, 0);
                keyboardLayout.putString(TAGGLE_BUTTON_LABEL, "\u090f\u0915\u0916\u0917");
                break;
            case "com.myanmar.dictionary.burmese":
                keyboardLayout.putInt(LAYOUT_KAYBOARD, R.xml.keyboard_my);
                keyboardLayout.putInt(SHIFTED_KAYBOARD, R.xml.keyboard_my_shifted);
                keyboardLayout.putString(TAGGLE_BUTTON_LABEL, "\u1010\u1005\u103a\u1001c\u1000\u102d\u102f");
                break;
            case "com.slovakia.dictionary.slovak":
                keyboardLayout.putInt(LAYOUT_KAYBOARD, R.xml.keyboard_sk);
                keyboardLayout.putInt(SHIFTED_KAYBOARD, 0);
                keyboardLayout.putString(TAGGLE_BUTTON_LABEL, "ABC");
                break;
            case "com.srilanka.dictionary.sinhala":
                keyboardLayout.putInt(LAYOUT_KAYBOARD, R.xml.keyboard_si);
                keyboardLayout.putInt(SHIFTED_KAYBOARD, R.xml.keyboard_si_shifted);
                keyboardLayout.putString(TAGGLE_BUTTON_LABEL, "\u0d92\u0db6\u0dd3\u0dc3\u0dd3");
                break;
            case "com.albania.dictionary.albanian":
                keyboardLayout.putInt(LAYOUT_KAYBOARD, R.xml.keyboard_sq);
                keyboardLayout.putInt(SHIFTED_KAYBOARD,0);
                keyboardLayout.putString(TAGGLE_BUTTON_LABEL,"ABC");
                break;
            case "com.thailand.dictionary.thai":
                keyboardLayout.putInt(LAYOUT_KAYBOARD, R.xml.keyboard_th);
                keyboardLayout.putInt(SHIFTED_KAYBOARD, R.xml.keyboard_th_shifted);
                keyboardLayout.putString(TAGGLE_BUTTON_LABEL, "\u0e40\u0e2d\u0e1a\u0e35\u0e0b\u0e35");
                break;
            case "com.amharic.dictionary.amharic":
                keyboardLayout.putInt(LAYOUT_KAYBOARD,R.xml.keyboard_am);
                keyboardLayout.putInt(SHIFTED_KAYBOARD,R.xml.keyboard_am_shifted);
                keyboardLayout.putString(TAGGLE_BUTTON_LABEL,"\u1200\u1208\u1210");
                break;
            case "com.georgia.dictionary.georgian":
                keyboardLayout.putInt(LAYOUT_KAYBOARD,R.xml.keyboard_ge);
                keyboardLayout.putInt(SHIFTED_KAYBOARD,0);
                keyboardLayout.putString(TAGGLE_BUTTON_LABEL,"\u10d0\u10d1\u10d2");
                break;
            case "com.persia.dictionary.persian":
                keyboardLayout.putInt(LAYOUT_KAYBOARD, R.xml.keyboard_fa);
                keyboardLayout.putInt(SHIFTED_KAYBOARD, 0);
                keyboardLayout.putString(TAGGLE_BUTTON_LABEL, "\u0628 \u06a9 \u062f");
                break;
            case "com.kurdish.dictionary.kurdish":
                keyboardLayout.putInt(LAYOUT_KAYBOARD, R.xml.keyboard_ku);
                keyboardLayout.putInt(SHIFTED_KAYBOARD, R.xml.keyboard_ku_shifted);
                keyboardLayout.putString(TAGGLE_BUTTON_LABEL, "ABC");
                break;
            case "com.india.dictionary.urdu":
                keyboardLayout.putInt(LAYOUT_KAYBOARD,R.xml.keyboard_ur);
                keyboardLayout.putInt(SHIFTED_KAYBOARD,0);
                keyboardLayout.putString(TAGGLE_BUTTON_LABEL," \u0628\u060c \u0633\u06cc");
                break;
            case "com.korea.dictionary.korean":
                keyboardLayout.putInt(LAYOUT_KAYBOARD, R.xml.keyboard_ko);
                keyboardLayout.putInt(SHIFTED_KAYBOARD, R.xml.keyboard_ko_shifted);
                keyboardLayout.putString(TAGGLE_BUTTON_LABEL, "\uc54c\ud30c\ubcb3");
                break;
            case "com.armenia.dictionary.armenian":
                keyboardLayout.putInt(LAYOUT_KAYBOARD, R.xml.keyboard_arm);
                keyboardLayout.putInt(SHIFTED_KAYBOARD, 0);
                keyboardLayout.putString(TAGGLE_BUTTON_LABEL, "\u0531\u0532\u0533");
                break;
            case "com.tamils.dictionary.tamil":
                keyboardLayout.putInt(LAYOUT_KAYBOARD,R.xml.keyboard_tm);
                keyboardLayout.putInt(SHIFTED_KAYBOARD,R.xml.keyboard_tm_shifted);
                keyboardLayout.putString(TAGGLE_BUTTON_LABEL,"\u0b8f\u0baa\u0bbf\u0b9a\u0bbf");
                break;
            case "com.india.dictionary.kannada":
                keyboardLayout.putInt(LAYOUT_KAYBOARD,R.xml.keyboard_kan);
                keyboardLayout.putInt(SHIFTED_KAYBOARD,R.xml.keyboard_kan_shifted);
                keyboardLayout.putString(TAGGLE_BUTTON_LABEL,"\u0c8e\u0cac\u0cbf\u0cb8\u0cbf");
                break;
            case "com.india.dictionary.punjabi":
                keyboardLayout.putInt(LAYOUT_KAYBOARD, R.xml.keyboard_pa);
                keyboardLayout.putInt(SHIFTED_KAYBOARD, R.xml.keyboard_pa_shifted);
                keyboardLayout.putString(TAGGLE_BUTTON_LABEL, "\u0a28\u0a42\u0a70\u0a07\u0a71\u0a15\u0a05");
                break;
            case "com.gujarati.dictionary.indian":
                keyboardLayout.putInt(LAYOUT_KAYBOARD,R.xml.keyboard_gu);
                keyboardLayout.putInt(SHIFTED_KAYBOARD, R.xml.keyboard_gu_shifted);
                keyboardLayout.putString(TAGGLE_BUTTON_LABEL,"\u0a8f\u0aac\u0ac0\u0ab8\u0ac0");
                break;
            case "com.bangladesh.dictionary.bengali":
                keyboardLayout.putInt(LAYOUT_KAYBOARD,R.xml.keyboard_bn);
                keyboardLayout.putInt(SHIFTED_KAYBOARD, R.xml.keyboard_bn_shift);
                keyboardLayout.putString(TAGGLE_BUTTON_LABEL,"\u0995\u0996\u0997");
                break;
            case "com.zalmevik.dictionary.Laotian":
                keyboardLayout.putInt(LAYOUT_KAYBOARD,R.xml.keyboard_lao);
                keyboardLayout.putInt(SHIFTED_KAYBOARD,0);
                keyboardLayout.putString(TAGGLE_BUTTON_LABEL,"\u0e81\u200b\u0e82\u200b\u0e84");
                break;
            case "com.israel.dictionary.hebrew":
                keyboardLayout.putInt(LAYOUT_KAYBOARD,R.xml.keyboard_yi);
                keyboardLayout.putInt(SHIFTED_KAYBOARD, 0);
                keyboardLayout.putString(TAGGLE_BUTTON_LABEL,"\u05d0 \u05d1 \u05d2");
                break;
             case "com.israel.dictionary.yiddish":
                 keyboardLayout.putInt(LAYOUT_KAYBOARD,R.xml.keyboard_yi);
                 keyboardLayout.putInt(SHIFTED_KAYBOARD,0);
                 keyboardLayout.putString(TAGGLE_BUTTON_LABEL,"\u05d0\u05b7\u05d1\u05e7");
                break;
            case "com.greece.dictionary.greek":
                keyboardLayout.putInt(LAYOUT_KAYBOARD,R.xml.keyboard_gre);
                keyboardLayout.putInt(SHIFTED_KAYBOARD, R.xml.keyboard_gre_shifted);
                keyboardLayout.putString(TAGGLE_BUTTON_LABEL,"\u03b1\u03b2\u03b3");
        }
        return keyboardLayout;
    }
    private void updateShiftKeyState(EditorInfo attr) {
        // Runs only while the language layout is shown, so English and symbols keep their own
        // shift state.
        if (attr != null
                && mInputView != null && mQwertyKeyboard == mInputView.getKeyboard()) {
            int caps = 0;
            // A TYPE_NULL editor has no text, so caps stays 0 and shift turns off.
            if (attr.inputType != InputType.TYPE_NULL) {
                caps = getCurrentInputConnection().getCursorCapsMode(attr.inputType);
            }
            // Any nonzero caps-mode flag turns shift on. mShifted is updated too, so the next
            // shift press flips from the editor's state.
            mShifted = (caps != 0);
            mInputView.setShifted(mShifted);
        }
    }




    /**
     * Custom key code that onKey compares against to open the input method picker.
     */
    private final int KEYCODE_KEYBOARD_LIST = -7;


    private String mWordSeparators;

    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        // The framework calls onStartInput first, so mCurKeyboard is already chosen here.
        super.onStartInputView(attribute, restarting);
        // The view may already exist, so it is given the keyboard that onStartInput chose.
        mInputView.setKeyboard(mCurKeyboard);
    }

    @Override
    public void onFinishInput() {
        super.onFinishInput();
        debug("onFinishInput");
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        debug("onStartInput");
        // Each input session starts with an empty composing buffer.
        mComposing = new StringBuilder();
        mPredictionOn = false;


        // Only the class bits of inputType select the keyboard. Variations and flags are checked
        // separately below.
        switch (attribute.inputType & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_CLASS_NUMBER:
            case InputType.TYPE_CLASS_DATETIME:
                // Numbers and dates default to the symbols keyboard, with
                // no extra features.
                mCurKeyboard = mSymbolsKeyboard;
                // Returning here skips updateShiftKeyState, so shift is not reset from the editor
                // on the symbols keyboard.
                return;

            case InputType.TYPE_CLASS_PHONE:
                // Phones also default to the symbols keyboard.
                mCurKeyboard = mSymbolsKeyboard;
                return;

            case InputType.TYPE_CLASS_TEXT:
                // General text editing defaults to the alphabetic
                // keyboard with prediction on.
                mCurKeyboard = mQwertyKeyboard;
                mPredictionOn = true;

                // We now look for a few special variations of text that will
                // modify our behavior.
                int variation = attribute.inputType & InputType.TYPE_MASK_VARIATION;
                if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD ||
                        variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    // No predictions for passwords
                    mPredictionOn = false;
                }

                if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        || variation == InputType.TYPE_TEXT_VARIATION_URI
                        || variation == InputType.TYPE_TEXT_VARIATION_FILTER) {
                    // No predictions for e-mail addresses, URIs or filters
                    mPredictionOn = false;
                }

                if ((attribute.inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) {
                    // No predictions in auto-complete text views
                    mPredictionOn = false;
        }
                break;

            // Any other input class also gets the language keyboard, and its caps state is read
            // below.
            default:
                mCurKeyboard = mQwertyKeyboard;
        }

        // Sets shift from the editor's caps mode at the cursor, for example shifted at the start
        // of a sentence-capitalized field.
        updateShiftKeyState(attribute);


    }

}
