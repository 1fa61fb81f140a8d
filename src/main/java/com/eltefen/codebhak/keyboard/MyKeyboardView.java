package com.eltefen.codebhak.keyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/**
 * The keyboard view of DictionaryKeyboard. A special key, when set, gives the key with its code
 * a label of its own, such as the name of the keyboard the mode key switches to.
 */
public class MyKeyboardView extends KeyboardView {

    public static class SpecKey {
        final int code;
        final String label;

        public SpecKey(int code, String label) {
            this.code = code;
            this.label = label;
        }
    }

    public MyKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpecKey(SpecKey specKey) {
        if (specKey == null || getKeyboard() == null) {
            return;
        }
        for (Keyboard.Key key : getKeyboard().getKeys()) {
            if (key.codes.length > 0 && key.codes[0] == specKey.code) {
                key.label = specKey.label;
            }
        }
        invalidateAllKeys();
    }
}
