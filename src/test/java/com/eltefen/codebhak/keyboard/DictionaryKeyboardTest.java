/*
 * Drives the input method service against a real EditText: Robolectric creates the service, and
 * this test binds it to the editor's input connection. attachToAnEditor puts the connection into
 * the service by reflection before onStartInput, then creates and starts the keyboard view, whose
 * current Keyboard the tests read. Keys are pressed either by calling onKey directly or, in tap,
 * by touch events at a key's center on the shown window. The tests check the typed text, the mode
 * key's cycle of Lao, English and symbol layouts, the layout chosen for a number field, and
 * deletion by the delete key and by a left swipe.
 */
package com.eltefen.codebhak.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.inputmethodservice.Keyboard;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The system keyboard, typing into an editor the way Android binds it. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryKeyboardTest {
    private DictionaryKeyboard keyboard;
    private MyKeyboardView view;
    private EditText editor;

    @Before
    public void attachToAnEditor() {
        keyboard = Robolectric.setupService(DictionaryKeyboard.class);
        keyboard.onInitializeInterface();
        editor = new EditText(org.robolectric.RuntimeEnvironment.getApplication());
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        // The editor applies the delete key as Android's text editors do.
        InputConnection connection = new InputConnectionWrapper(editor.onCreateInputConnection(info), true) {
            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return deleteSurroundingText(1, 0);
                }
                return super.sendKeyEvent(event);
            }
        };
        // The connection goes into the service's field before onStartInput, so that once input
        // starts the service sends its text to this editor.
        ReflectionHelpers.setField(keyboard, "mStartedInputConnection", connection);
        keyboard.onStartInput(info, false);
        // onStartInputView runs after the view exists and chooses the layout for the editor's
        // input type, as the number-field check below shows.
        view = (MyKeyboardView) keyboard.onCreateInputView();
        keyboard.onStartInputView(info, false);
    }

    /**
     * The first key's label shows which layout is active: a Lao letter, "q" for English, or "1"
     * for symbols.
     */
    private String firstLabel() {
        return view.getKeyboard().getKeys().get(0).label.toString();
    }

    @Test
    public void laoAndEnglishKeysTypeTheirLetters() {
        assertEquals("ກ", firstLabel());
        keyboard.onKey('ກ', null);
        keyboard.onKey('ດ', null);
        keyboard.onKey(Keyboard.KEYCODE_MODE_CHANGE, null);
        assertEquals("q", firstLabel());
        keyboard.onKey('h', null);
        keyboard.onKey('i', null);
        // Both layouts write into the same editor, so the Lao letters typed before the mode change
        // stay and the English letters follow them.
        assertEquals("ກດhi", editor.getText().toString());
    }

    /** A finger taps, on the keyboard on screen, each key that the text needs. */
    private void tap(String text) {
        for (char c : text.toCharArray()) {
            // Picks the first key whose primary code is this character; a character with no key on
            // the current layout fails the test at once.
            Keyboard.Key key = view.getKeyboard().getKeys().stream().filter(k -> k.codes[0] == c).findFirst()
                    .orElseThrow(() -> new AssertionError("no key types " + c));
            long now = SystemClock.uptimeMillis();
            // Touching the key's center keeps the press inside that key's bounds.
            float x = key.x + key.width / 2f, y = key.y + key.height / 2f;
            view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            // Down and up happen at the same point, 50 ms apart, which makes a short press.
            view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    @Test
    public void laoWordsWithToneMarksAndVowelSignsAreTyped() {
        // The keyboard's window comes up with the token that the system hands it.
        keyboard.setInputView(view);
        // setToken is called by reflection with a new Binder so that show() can put the window up;
        // idling the main looper then runs pending view work before the taps.
        ReflectionHelpers.callInstanceMethod(keyboard.getWindow(), "setToken",
                ReflectionHelpers.ClassParameter.from(IBinder.class, new Binder()));
        keyboard.getWindow().show();
        ShadowLooper.idleMainLooper();
        // The word takes a consonant, a tone mark and a vowel sign as three separate taps, so each
        // must have a key on the current layout.
        tap("ນ້ຳ");
        assertEquals("ນ້ຳ", editor.getText().toString());
    }

    @Test
    public void modeKeyCyclesLaoEnglishSymbols() {
        Keyboard lao = view.getKeyboard();
        keyboard.onKey(Keyboard.KEYCODE_MODE_CHANGE, null);
        Keyboard english = view.getKeyboard();
        keyboard.onKey(Keyboard.KEYCODE_MODE_CHANGE, null);
        assertEquals("1", firstLabel());
        keyboard.onKey(Keyboard.KEYCODE_MODE_CHANGE, null);
        // The third press returns to the very same Lao Keyboard object rather than a new one, and
        // the cycle then repeats with the same English one.
        assertSame(lao, view.getKeyboard());
        keyboard.onKey(Keyboard.KEYCODE_MODE_CHANGE, null);
        assertSame(english, view.getKeyboard());

        EditorInfo number = new EditorInfo();
        number.inputType = InputType.TYPE_CLASS_NUMBER;
        // Starting input again with a number type selects the symbols layout without any press of
        // the mode key.
        keyboard.onStartInput(number, false);
        keyboard.onStartInputView(number, false);
        assertEquals("a number field gets the symbols", "1", firstLabel());
    }

    @Test
    public void deleteAndSwipeLeftRemoveTheLastLetter() {
        keyboard.onKey('a', null);
        keyboard.onKey('b', null);
        keyboard.onKey('c', null);
        keyboard.onKey(Keyboard.KEYCODE_DELETE, null);
        assertEquals("ab", editor.getText().toString());
        // A left swipe removes one character, just as the delete key did.
        keyboard.swipeLeft();
        assertEquals("a", editor.getText().toString());
    }
}
