/*
 * Background task that POSTs to downloadUrl and streams the response body into the file at
 * downloadPath. It reports progress, completion or failure through ProgersListener. Call all three
 * setters before execute.
 */
package com.eltefen.codebhak.init;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadTask extends AsyncTask<String, Integer, String> {

    private String downloadPath = null;
    private String downloadUrl = null;
    ProgersListener listener;

    @Override
    protected String doInBackground(String... f_url) {
        final HttpPost httpPost = new HttpPost(downloadUrl);
        HttpClient httpClient = new DefaultHttpClient();
        try {
            final HttpResponse response = httpClient.execute(httpPost);
            final HttpEntity httpEntity = response.getEntity();
            // HttpEntity reports -1 when the length is unknown. In that case finished never fires,
            // and progress receives -1 as the total.
            final long contentLength = httpEntity.getContentLength();
            final CustomMultiPartEntity multiPartEntity =
                    new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener() {
                        @Override
                        public void transferred(long l) {
                            // These callbacks run on the background thread. With a length of 1000,
                            // the listener gets progress(400, 1000), then finished() when 1000
                            // bytes have been written.
                            if (l == contentLength) {
                                listener.finished();
                            } else {
                                listener.progress(l, contentLength);
                            }
                        }
                    }, httpEntity);
            // The stream closes even if writing throws, and an existing file at the path is
            // overwritten.
            try (FileOutputStream file = new FileOutputStream(new File(downloadPath))) {
                multiPartEntity.writeTo(file);
            }
        } catch (IOException e) {
            e.printStackTrace();
            listener.failed();
        }
        // Always returns null. A failure is told to the listener.
        return null;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setProgersListener(ProgersListener listener) {
        this.listener = listener;
    }

    public interface ProgersListener {
        void progress(long l, long contentLength);

        void finished();

        void failed();
    }
}
