package com.eltefen.codebhak;

/**
 * Immutable description of one expansion file: whether it is the main one, its version and size.
 */
public class XAPKFile {

    //if the file is main
    public final boolean mIsMain;

    //file version
    public final int mFileVersion;

    //file size
    public final long mFileSize;

    public XAPKFile(boolean isMain, int fileVersion, long fileSize)
    {
        mIsMain = isMain;
        mFileVersion = fileVersion;
        mFileSize = fileSize;
    }
}
