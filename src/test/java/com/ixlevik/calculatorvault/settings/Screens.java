/*
 * Helpers shared by the settings tests. click performs a view's click and then idles the paused
 * main looper, so posted work has run before the caller asserts. started fails the test unless the
 * activity has started something.
 */
package com.ixlevik.calculatorvault.settings;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

/** What a screen started, and clicks that let the main looper run. */
final class Screens {
    private Screens() {
    }

    /** The next screen an activity started; fails when it started none. */
    static Intent started(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call yields the next start
        // in order.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
