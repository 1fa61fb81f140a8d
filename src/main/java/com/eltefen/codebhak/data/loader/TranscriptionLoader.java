/*
 * Runs as a thread that turns a set of ids into transcription texts through three chained lookups
 * with one UniLoaderBySelectionArg. The constructor builds an OR filter on the chosen column, one
 * "?" per id. run() gives the loader that query. On each non-empty result it takes only the first
 * value and appends it to the next content uri: first MeaningPhraseContact.CONTENT_URI_I for
 * "meaningId", then MeaningContact.CONTENT_URI_I for "textA". It then installs the next stage's
 * listener. The final texts reach the listener set with setTranscriptionLoaderListener, and an
 * empty result at any stage ends the chain with no call.
 */
package com.eltefen.codebhak.data.loader;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.eltefen.codebhak.data.meaning.MeaningContact;
import com.eltefen.codebhak.data.meaning_phrase.MeaningPhraseContact;

import java.util.List;

public class TranscriptionLoader extends Thread {
    private String TAG = "UniLoaderById";
    private Activity mActivity;
    private OnTranscriptionLoaderListener mListener;
    private Uri uri;
    private String[] projection, selectionArgs;
    private String where;

    /**
     * All query settings are fixed here, before start(), because run() reads them only when it
     * creates the loader.
     */
    public TranscriptionLoader(Activity activity, Uri setContentUri , String projectionValue, String selectionValue, List<String> ids) {
        mActivity = activity;

        setProviderSettings(setContentUri, projectionValue, selectionValue, ids);

    }

    /**
     * The caller names both the column returned and the column filtered. For column "phrase" and
     * ids "a" and "b" the filter is "`phrase` = ?  OR `phrase` = ?  " with arguments {"a", "b"}.
     */
    private void setProviderSettings(Uri setContentUri , String projectionValue, String selectionValue, List<String> ids) {
        projection = new String[]{projectionValue};
        where = "`" + selectionValue + "` = ? ";
        StringBuilder builder = new StringBuilder();
        selectionArgs = new String[ids.size()];

        for (int i = 0; i < selectionArgs.length; i++) {
            selectionArgs[i] = ids.get(i);
            builder.append(where + " OR ");
        }

        String searchQuery = builder.toString();

        try {
            // Cuts the trailing "OR ". An empty list throws here and then matches nothing.
            searchQuery = searchQuery.substring(0, searchQuery.length() - 3);
        } catch (StringIndexOutOfBoundsException exception) {
            exception.printStackTrace();
            Log.d(TAG, exception.getMessage());
            // No id matches no row.
            searchQuery = "0";
        }

        where = searchQuery;

        uri = setContentUri;
    }

    @Override
    public void run() {

        // The same loader object serves all three stages; each stage below reconfigures it rather
        // than creating another.
        UniLoaderBySelectionArg loader = new UniLoaderBySelectionArg(mActivity, uri, projection, where, selectionArgs, null);
        loader.setOnLoaderListener(new UniLoaderBySelectionArg.OnSetOnLoaderListener() {
            @Override
            public void onLoaderListener(List<String> list) {

                if (list.size() > 0) {

                    // Only the first value of this stage is followed: with results {"12", "15"}
                    // the next uri ends in "/12".
                    Uri meaningUri = Uri.parse(MeaningPhraseContact.CONTENT_URI_I + "/" + Uri.parse(list.get(0)));
                    loader.setProviderSettings(meaningUri, null, null, null, "meaningId");

                    loader.setOnLoaderListener(new UniLoaderBySelectionArg.OnSetOnLoaderListener() {
                        @Override
                        public void onLoaderListener(List<String> list) {

                            if (list.size() > 0) {

                                // Again only the first meaningId is followed, forming the uri
                                // whose "textA" values are the end result.
                                Uri textUri = Uri.parse(MeaningContact.CONTENT_URI_I + "/" + Uri.parse(list.get(0)));
                                loader.setProviderSettings(textUri, null, null, null, "textA");

                                loader.setOnLoaderListener(new UniLoaderBySelectionArg.OnSetOnLoaderListener() {
                                    @Override
                                    public void onLoaderListener(List<String> list) {

                                        if (list.size() > 0) {

                                            // mListener must be set by now. It receives the whole
                                            // "textA" list of the last stage.
                                            mListener.onTranscriptionLoaderListener(list);

                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Call before start(), so the listener is in place when the last stage reports.
     */
    public void setTranscriptionLoaderListener(OnTranscriptionLoaderListener listener) {
        mListener = listener;
    }

    public interface OnTranscriptionLoaderListener {
        void onTranscriptionLoaderListener(List<String> list);
    }
}
