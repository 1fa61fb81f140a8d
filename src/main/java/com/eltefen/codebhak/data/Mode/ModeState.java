/*
 * Holds two image names and a Mode in static fields shared across the process, plus a helper that
 * decodes Base64 text.
 */
package com.eltefen.codebhak.data.Mode;

import android.util.Base64;

public class ModeState {


    public static String mIageName_one;
    public static String mIageName_two;

    public static Mode mMode;


    public static String getCorrentImageName_one() {
        return mIageName_one;
    }

    public static String getCorrentImageName_two() {
        return mIageName_two;
    }


    // Decodes a Base64 string and returns the decoded text.
    public static String setCorrentImageName(String s )
    {
        // Invalid Base64 makes decode throw IllegalArgumentException, and both byte conversions
        // use the platform default charset.
        byte[] text = Base64.decode(s.getBytes(), Base64.DEFAULT);

        return new String(text);

    }



}
