/*
 * One attempt only: unlike Volley's BasicNetwork, there is no retry policy, and 401 or 403 gives
 * ClientError.
 */
package com.android.atcc.volley;

import com.android.atcc.volley.exception.ClientError;
import com.android.atcc.volley.exception.NoConnectionError;
import com.android.atcc.volley.exception.ServerError;
import com.android.atcc.volley.exception.TimeoutError;
import com.android.atcc.volley.exception.VolleyError;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * Replacement of the volley fork's core (not served): runs a request on its HTTP stack and turns
 * failures into the fork's errors.
 */
public class BasicNetwork implements Network {
    private final VolleyBaseHttpStack stack;

    public BasicNetwork(VolleyBaseHttpStack stack) {
        this.stack = stack;
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        NetworkResponse response;
        try {
            response = stack.executeRequest(request);
        } catch (SocketTimeoutException e) {
            throw new TimeoutError();
        } catch (IOException e) {
            throw new NoConnectionError(e);
        }
        if (response.statusCode >= 500) {
            throw new ServerError(response);
        }
        if (response.statusCode >= 400) {
            throw new ClientError(response);
        }
        return response;
    }
}
