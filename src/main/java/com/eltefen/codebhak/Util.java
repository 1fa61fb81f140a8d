/*
 * Classifies text by its first character only, using regular expressions. isEnglishLang looks for
 * an ASCII Latin letter, while isNotEnglishLang looks for a character that is neither such a
 * letter, nor a digit, nor one of a fixed set of symbols. Both return false for empty text.
 */
package com.eltefen.codebhak;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {

    public static boolean isEnglishLang(String text)
    {
        if (text.isEmpty())
            return   false;

        String src = text.substring(0, 1);
        boolean result = false;
        Pattern p = Pattern.compile("([a-zA-Z])");
        Matcher isString = p.matcher(src);

        if( isString.find() && !src.isEmpty()) {
            result= true;
        }

        return  result;
    }
    public static boolean isNotEnglishLang(String mText)
    {


        if (mText.isEmpty())
            return false;


        String src = mText.substring(0, 1);
        // For example, a space or an accented letter such as "é" makes isNotEnglishLang true,
        // while "7" or "?" makes it false.
        Pattern mPatternEditText = Pattern.compile("[$&+,:;=?@#|'<>.^*()%!-]");
        Pattern mPatternEditText2 = Pattern.compile("([a-zA-Z])");
        Pattern mPatternEditText3 = Pattern.compile("([0-9])");

        Matcher mTextMatcher = mPatternEditText.matcher(src);
        Matcher mTextMatcher2 = mPatternEditText2.matcher(src);
        Matcher mTextMatcher3 = mPatternEditText3.matcher(src);

        boolean result = false;
        if (!mTextMatcher.find() && !mTextMatcher2.find() && !mTextMatcher3.find() && !src.isEmpty()) {
            // first character is neither a symbol, a Latin letter nor a digit
            result = true;
        }
        return  result;
    }

}
