package com.ixlevik.calculatorvault.settings;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Opens a section the way the app does: the entry of that title in MainActivity is clicked. */
final class Screens {
    private Screens() {
    }

    static <T extends Activity> ActivityController<T> openFromMain(int title, Class<T> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout entries = main.findViewById(R.id.layEntries);
        for (int i = 0; i < entries.getChildCount(); i++) {
            Button entry = (Button) entries.getChildAt(i);
            if (entry.getText().toString().equals(main.getString(title))) {
                entry.performClick();
                return Robolectric.buildActivity(screen, started(main)).setup();
            }
        }
        throw new AssertionError("MainActivity has no entry " + main.getString(title));
    }

    /** The next screen an activity started; fails when it started none. */
    static Intent started(Activity activity) {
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
