package com.eltefen.codebhak;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

/**
 * One MediaPlayer is reused for every sound.
 */
public class SoundPlayer {
    private Context mContext ;
    private MediaPlayer player ;

    public SoundPlayer (Context context) {
        mContext = context;
        player = new MediaPlayer();
    }



    public void playSound(String src) {
        try {
            // return to the idle state so a new data source can be set
            player.reset();
           AssetFileDescriptor s = mContext.getAssets().openFd("sound/" + src);
            // Offset and length are needed because the asset can sit inside the APK instead of
            // being a separate file.
            player.setDataSource(s.getFileDescriptor(), s.getStartOffset(), s.getLength());
            s.close();
            player.prepare();
        } catch (Exception e) {
            // Nothing to play.
            return;
        }
        player.start();

    }
}
