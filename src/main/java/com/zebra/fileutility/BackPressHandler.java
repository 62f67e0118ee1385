/*
 * Sends the user to the home screen by starting a HOME intent from MainActivity.appContext, a
 * static context that must already be set when handle runs.
 */
package com.zebra.fileutility;

import android.content.Intent;

/**
 * Back in MainActivity leaves the utility: the user is sent to the home screen, and
 * MainActivity.onPause then finishes the activity.
 */
public final class BackPressHandler {

    private BackPressHandler() {
    }

    public static void handle() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK lets the start work even when appContext is not an activity context.
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainActivity.appContext.startActivity(home);
    }
}
