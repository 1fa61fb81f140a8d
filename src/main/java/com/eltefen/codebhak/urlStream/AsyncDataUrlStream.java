/*
 * Fetches one URL's body on a background thread and delivers the result through callbacks on the
 * thread that called execute. URLStreamBuilder fills the fields, and execute creates the Handler
 * and starts OpenRunnableConnection. Its run waits for a network, downloads through
 * ByteArrayUrlStream, optionally AES-decrypts, and posts connection, data or error messages back
 * to the Handler. A static stop flag, toggled by onPause and onResume and mirrored into
 * ByteArrayUrlStream.abortConnection, is shared by every instance: it silences the Handler and
 * cuts short both the waiting and the reading.
 */
package com.eltefen.codebhak.urlStream;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import java.util.Map;

public class AsyncDataUrlStream {
    /**
     * Static, so pausing any instance stops all of them until some instance resumes.
     */
    private static boolean isStop;
    private AsyncDataUrlCallback mCallback;
    private Context mContext;
    private String mSyncUrl;
    private Handler mHandler;
    private OpenRunnableConnection mOpenRunnableConnection;
    private boolean mIsDecrypted;
    private String mDecryptKey;
    private Map<String, Object> mParams;
    private ByteArrayUrlStream.OnConnectionConnectedListener mConnectedListener;

    /**
     * Values of Message.what sent by OpenRunnableConnection.sendMessage and switched on in the
     * Handler.
     */
    private final int HANDLE_ERROR = 0;
    private final int HANDLE_DATA = 1;
    private final int HANDLE_CONNECTION = 2;

    static boolean isStopped() {
        return isStop;
    }

    public AsyncDataUrlStream() {
    }

    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void onStateChange(boolean isStop) {
        AsyncDataUrlStream.isStop = isStop;
        ByteArrayUrlStream.abortConnection = isStop;
    }

    public void execute() {
        mOpenRunnableConnection = new OpenRunnableConnection();
        // The Handler binds to the calling thread's Looper, so execute must run on a thread that
        // has one, such as the main thread. It is assigned before the worker starts, so
        // sendMessage sees it.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Messages arriving while stopped are dropped, not queued for later, so a result
                // that finishes during a pause is lost.
                if (isStopped()) return false;
                switch (message.what) {
                    case HANDLE_ERROR:
                        if (message.obj instanceof Exception)
                            mCallback.onError((Exception) message.obj);
                        break;
                    case HANDLE_DATA:
                        if (message.obj instanceof String)
                            mCallback.onEnd((String) message.obj);
                        break;
                    case HANDLE_CONNECTION:
                        if (message.obj instanceof Boolean) {
                            mCallback.onConnectionChanged((Boolean) message.obj);
                        }
                }
                return false;
            }
        });
        new Thread(mOpenRunnableConnection).start();
    }

    public void onPause() {
        onStateChange(true);
    }

    public void onResume() {
        onStateChange(false);
    }

    public interface State {
        void onPause();

        void onResume();
    }

    class OpenRunnableConnection implements Runnable {

        private Message message;

        String decryptData(byte[] encryptData) throws Exception {
            String result = null;
            try {
                // AesCrypt.decrypt expects ciphertext whose plaintext is Base64 text; any failure,
                // including a key shorter than 16 bytes, is rewrapped with the original as its
                // cause.
                result = new AesCrypt(mDecryptKey).decrypt(encryptData);
            } catch (Exception e) {
                throw new Exception("Error decrypting data", e);
            }
            return result;
        }

        void sendMessage(int handlerId, Object obj) {
            if (mHandler != null) {
                message = mHandler.obtainMessage(handlerId, obj);
                mHandler.sendMessage(message);
            }
        }

        @Override
        public void run() {
            if (isStopped()) return;
            try {
                // wait for a network connection unless stopped
                while (!isNetworkAvailable(mContext) && !isStopped()) {
                    sendMessage(HANDLE_CONNECTION, false);
                    Thread.sleep(5 * 1000L);
                }
                sendMessage(HANDLE_CONNECTION, true);
                if (isStopped()) return;
                ByteArrayUrlStream byteArrayUrlStream;
                // The builder constructor used decides the request: params mean a form POST, a
                // listener means custom handling, and neither means a GET that must return 200.
                if (mParams != null)
                    byteArrayUrlStream = new ByteArrayUrlStream(mSyncUrl, mParams);
                else if (mConnectedListener != null)
                    byteArrayUrlStream = new ByteArrayUrlStream(mSyncUrl, mConnectedListener);
                else
                    byteArrayUrlStream = new ByteArrayUrlStream(mSyncUrl);
                byte[] data = byteArrayUrlStream.getData();
                // A null or zero-length body is treated as an error rather than delivered as an
                // empty string.
                if (data == null || data.length == 0) throw new IllegalArgumentException("Data is empty");
                String result;
                // Decryption needs both the flag and a key; with either missing, the bytes are
                // decoded unchanged as UTF-8 text.
                if (mIsDecrypted && mDecryptKey != null) {
                    result = decryptData(data);
                } else {
                    result = new String(data, "UTF-8");
                }
                sendMessage(HANDLE_DATA, result);
            } catch (Exception e) {
                // Every failure, including an interrupted sleep, reaches onError wrapped once
                // more, so the root cause sits in the cause chain.
                sendMessage(HANDLE_ERROR, new Exception("Error start to sync", e));
            }
        }
    }

    /**
     * Collects settings for one AsyncDataUrlStream: the constructor picks the request kind, the
     * setters add the callback and decryption, and build copies everything across.
     */
    public static class URLStreamBuilder {
        private Context mContext;
        private AsyncDataUrlCallback mCallback;
        private final String mSyncUrl;
        private boolean mIsDecrypted;
        private String mDecryptKey;
        private Map<String, Object> mParams;
        private ByteArrayUrlStream.OnConnectionConnectedListener mConnectedListener;

        public URLStreamBuilder(Context context, String mSyncUrl) {
            this.mContext = context;
            this.mSyncUrl = mSyncUrl;
        }

        public URLStreamBuilder(Context context, String mSyncUrl,
                                ByteArrayUrlStream.OnConnectionConnectedListener connectedListener) {
            this.mContext = context;
            this.mSyncUrl = mSyncUrl;
            this.mConnectedListener = connectedListener;
        }

        public URLStreamBuilder(Context context, String mSyncUrl, Map<String, Object> params) {
            this.mContext = context;
            this.mSyncUrl = mSyncUrl;
            this.mParams = params;
        }

        public AsyncDataUrlStream build() {
            AsyncDataUrlStream asyncDataUrlStream = new AsyncDataUrlStream();
            asyncDataUrlStream.mContext = mContext;
            asyncDataUrlStream.mCallback = mCallback;
            asyncDataUrlStream.mSyncUrl = mSyncUrl;
            asyncDataUrlStream.mIsDecrypted = mIsDecrypted;
            asyncDataUrlStream.mDecryptKey = mDecryptKey;
            asyncDataUrlStream.mParams = mParams;
            asyncDataUrlStream.mConnectedListener = mConnectedListener;
            return asyncDataUrlStream;
        }

        public URLStreamBuilder callBack(AsyncDataUrlCallback callback) {
            this.mCallback = callback;
            return this;
        }

        public URLStreamBuilder decryptKey(String decryptKey) {
            this.mDecryptKey = decryptKey;
            return this;
        }

        public URLStreamBuilder isDecrypted(boolean isDecrypted) {
            this.mIsDecrypted = isDecrypted;
            return this;
        }
    }
}
