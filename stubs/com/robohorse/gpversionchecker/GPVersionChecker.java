// Stand-in for the store version check library: no store is reached. It reports a newer version
// only when a test has called setStoreVersionCode with a code above the app's own versionCode.
package com.robohorse.gpversionchecker;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.robohorse.gpversionchecker.base.CheckingStrategy;
import com.robohorse.gpversionchecker.base.VersionInfoListener;
import com.robohorse.gpversionchecker.domain.Version;

public class GPVersionChecker {
    /**
     * Static, so a code set by one test is seen by every later check until it is set again,
     * whereas the library asks the store each time.
     */
    private static int storeVersionCode;
    private final Builder builder;

    private GPVersionChecker(Builder builder) {
        this.builder = builder;
    }

    /** The version code that the store offers; 0, the start value, means none. */
    public static void setStoreVersionCode(int versionCode) {
        storeVersionCode = versionCode;
    }

    /** Checks now, whatever the strategy, and answers on the main thread. */
    public void setCheckingStrategy(CheckingStrategy strategy) {
        final int offered = storeVersionCode;
        final Activity activity = builder.activity;
        final VersionInfoListener listener = builder.listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    int installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                    if (listener != null && offered > installed) {
                        listener.onResulted(new Version(offered));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static class Builder {
        private final Activity activity;
        private VersionInfoListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setVersionInfoListener(VersionInfoListener listener) {
            this.listener = listener;
            return this;
        }

        public GPVersionChecker create() {
            return new GPVersionChecker(this);
        }
    }
}
