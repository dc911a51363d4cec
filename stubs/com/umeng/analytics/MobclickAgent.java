/* Stand-in for the analytics SDK, which is not served: it only logs each session's start and end. */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Logs only; Umeng's agent records sessions.
 */
public class MobclickAgent {

    public static void onResume(Context context) {
        Log.i("MobclickAgent", "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i("MobclickAgent", "pause " + context.getClass().getSimpleName());
    }
}
