/*
 * Shared helpers for the tests: prefs opens the preferences file that the tests seed and check,
 * and next and openSection follow the intent an activity last started by building that screen with
 * the same intent. build pops the recorded start, asserts its target class, sets the screen up and
 * idles the main looper so posted work is done before a test looks at it. openSection goes through
 * the home screen's entry buttons, matching them by title text.
 */
package com.ixlevik.calculatorvault;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixlevik.calculatorvault.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test support: the app's preferences, and screens started as the app starts them. */
public final class Vault {
    /**
     * Only static helpers; never instantiated.
     */
    private Vault() {
    }

    public static SharedPreferences prefs() {
        // The file named "preferences" in private mode, the one every test seeds and reads.
        return RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    /** Starts the screen that the given activity started last, as the host would. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Returns the built activity rather than its controller for tests that need no lifecycle
        // control.
        return build(from, screen).get();
    }

    /** Opens a section as the vault's home does: its entry with this title is clicked and the screen it starts is built. */
    public static <T extends Activity> ActivityController<T> openSection(int title, Class<T> screen) {
        // A fresh home screen is built for each call, so its entries reflect the current locale
        // and preferences.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup entries = main.findViewById(R.id.layEntries);
        for (int i = 0; i < entries.getChildCount(); i++) {
            Button entry = (Button) entries.getChildAt(i);
            // Titles are compared as text in the home's own locale, so the title resource must
            // match the button label exactly.
            if (entry.getText().toString().equals(main.getString(title))) {
                entry.performClick();
                // Robolectric also records the start as one for a result; that record is taken too.
                shadowOf(main).getNextStartedActivityForResult();
                // build then pops the plain start record and checks its class.
                return build(main, screen);
            }
        }
        // Reached only if no entry's text matches the title.
        throw new AssertionError("MainActivity has no entry " + main.getString(title));
    }

    private static <T extends Activity> ActivityController<T> build(Activity from, Class<T> screen) {
        // Pops the latest recorded start; if nothing was started the intent is null and the next
        // line fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built with the same intent, so its extras reach the new activity.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // Runs work the screen posted during setup, such as list loads, before the caller checks
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }
}
