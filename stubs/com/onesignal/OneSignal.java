package com.onesignal;

import android.content.Context;

/**
 * Stand-in for the OneSignal push SDK (its own dependencies are not served here). Only the calls
 * that the app makes; starting it registers nothing and no notification ever arrives.
 */
public final class OneSignal {

    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static final class Builder {
        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            return this;
        }

        public void init() {
        }
    }
}
