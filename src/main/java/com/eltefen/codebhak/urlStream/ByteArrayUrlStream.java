/*
 * Performs a blocking HTTP request in its constructor and keeps the response body in memory for
 * getData. Each constructor opens a connection, then does one of three things: checks for 200 and
 * reads (GET), hands the connection to a listener, or writes a form-encoded POST body and reads.
 * The connection is closed in finally. The static abortConnection flag, shared by all instances
 * and set by AsyncDataUrlStream, stops the read loop after the current chunk.
 */
package com.eltefen.codebhak.urlStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class ByteArrayUrlStream {
    public static boolean abortConnection;
    private byte[] data;
    private HttpURLConnection linkConnection = null;
    private InputStream in = null;
    private OutputStream os = null;
    private URL link = null;

    public ByteArrayUrlStream(String url) throws IOException {
        try {
            // Clears any earlier abort before opening; the flag is cleared again after the
            // connection closes.
            abortConnection=false;
            openConnection(url);
            int code = linkConnection.getResponseCode();

            if (code != HttpURLConnection.HTTP_OK)
                throw new MalformedURLException("Can not open HttpURLConnection status is: " + code);
            readData();
        } finally {
            closeConnection();
        }
        abortConnection=false;

    }

    public ByteArrayUrlStream(String url, OnConnectionConnectedListener listener) throws IOException {
        try {
            abortConnection=false;
            openConnection(url);
            // The listener gets the connection before it is closed and must finish all its I/O
            // inside doInConnection; data is never read here, so getData returns null.
            listener.doInConnection(linkConnection);
        } finally {
            closeConnection();
        }
        abortConnection=false;
    }

    public ByteArrayUrlStream(String url, Map<String, Object> stringObjectMap) throws IOException {
        try {
            openConnection(url);
            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, Object> param : stringObjectMap.entrySet()) {
                // Builds key=value pairs joined by '&' in map iteration order, e.g. {a: "x y", b:
                // 1} becomes a=x+y&b=1.
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }

            byte[] postDataBytes = postData.toString().getBytes("UTF-8");
            linkConnection.setDoOutput(true);
            linkConnection.setInstanceFollowRedirects(false);
            linkConnection.setRequestMethod("POST");
            linkConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            linkConnection.setRequestProperty("charset", "utf-8");
            linkConnection.setRequestProperty("Content-Length", String.valueOf(postDataBytes.length));
            linkConnection.setUseCaches(false);

            // Getting the output stream sends the request. The response code is not checked here,
            // but getInputStream in readData throws for error statuses.
            os = linkConnection.getOutputStream();
            os.write(postDataBytes);
            readData();
        } finally {
            closeConnection();
        }
    }

    private void closeConnection() {
        // Each step is null-checked, and IOExceptions are swallowed so cleanup in finally never
        // replaces the exception being thrown.
        if (linkConnection != null)
            linkConnection.disconnect();
        if (in != null)
            try {
                in.close();
            } catch (IOException e1) {
            }
        if (os != null)
            try {
                os.flush();
                os.close();
            } catch (IOException e) {
            }
    }

    private void openConnection(String url) throws IOException {
        try {
            link = new URL(url);
            // openConnection only creates the connection object; the network is reached at
            // getResponseCode or getOutputStream.
            linkConnection = (HttpURLConnection) link.openConnection();
        } catch (MalformedURLException e) {
            throw new IOException("Can not open url connection Malformed URL: " + url, e);
        } catch (IOException e) {
            throw new IOException("Can not open url connection: " + url, e);
        }
    }

    private void readData() throws IOException {
        try {
            in = linkConnection.getInputStream();
        } catch (IOException e) {
            throw new IOException("Can not open input stream when read data from url: " + link.toString(), e);
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte buff[] = new byte[4096];
        int len;
        while (-1 != (len = in.read(buff))) {
            byteArrayOutputStream.write(buff, 0, len);
            // Abort is checked after each read of up to 4096 bytes, so a stopped download keeps
            // what was read so far as its result, e.g. 4096 of 10000 bytes if stopped after the
            // first full read.
            if (abortConnection) break;
        }
        data = byteArrayOutputStream.toByteArray();
    }

    public byte[] getData() {
        return data;
    }

    public interface OnConnectionConnectedListener {
        void doInConnection(HttpURLConnection urlConnection);
    }

}
