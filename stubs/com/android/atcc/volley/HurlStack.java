/*
 * Unlike Volley's HurlStack, no request headers, body or timeouts are set, method 1 sends POST and
 * all others GET, and each header keeps only its first value.
 */
package com.android.atcc.volley;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement of the volley fork's core (not served): HttpURLConnection under the requests,
 * reporting the progress of the body to the request.
 */
public class HurlStack extends VolleyBaseHttpStack {

    @Override
    public NetworkResponse executeRequest(Request<?> request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        connection.setRequestMethod(request.getMethod() == 1 ? "POST" : "GET");
        try {
            int status = connection.getResponseCode();
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null) {
                    headers.put(header.getKey(), header.getValue().get(0));
                }
            }
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            long total = connection.getContentLengthLong();
            if (in != null) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                    request.onDownload(body.size(), total);
                }
                in.close();
            }
            return new NetworkResponse(status, body.toByteArray(), headers);
        } finally {
            connection.disconnect();
        }
    }
}
