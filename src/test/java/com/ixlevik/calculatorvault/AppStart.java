/*
 * Robolectric test that drives the app from its launcher entry. It first fills the shared
 * preferences from a system property and starts a local server under target/drive. It then
 * launches activities through their full lifecycle, following each one that finishes to the
 * activity it started. The last activity's decor view is drawn into a bitmap with native graphics
 * and written as a PNG, and the visible texts in its view tree are printed depth first.
 */
package com.ixlevik.calculatorvault;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import localdrive.LocalDriveServer;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (see README): does the host's part only. It sends the manifest's launcher intent, shows
 * each screen that a finishing screen starts, then saves the screen it ends on as target/start.png
 * and prints that screen's texts. -Dstart.prefs="key=value;key=value" sets preferences first (true and
 * false as booleans, anything else as a string), as a device that has been used before would hold them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The cloud backup talks to the local Drive replacement, as it would to Drive's server.
        LocalDriveServer.start(new File("target/drive"));
        SharedPreferences.Editor editor = app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
        // With no property set, the default "" splits into one empty pair, which the empty-key
        // check skips.
        for (String pair : System.getProperty("start.prefs", "").split(";")) {
            // Only the first '=' splits. For example, "a=b=c" gives key "a" and value "b=c". A
            // pair without '=' has indexOf −1, so its key becomes empty.
            String key = pair.substring(0, Math.max(0, pair.indexOf('=')));
            String value = pair.substring(pair.indexOf('=') + 1);
            if (value.equals("true") || value.equals("false")) {
                editor.putBoolean(key, Boolean.parseBoolean(value));
            } else if (!key.isEmpty()) {
                editor.putString(key, value);
            }
        }
        // commit writes synchronously, so the values are stored before the first screen reads
        // them.
        editor.commit();

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = show(intent);
        // Only a screen that called finish is followed, and only to the next activity it started.
        // A screen that stays open ends the loop, and so does one that finished without starting
        // anything.
        while (activity.isFinishing() && (intent = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = show(intent);
        }

        View root = activity.getWindow().getDecorView();
        // ARGB_8888 at the size the decor view was laid out to during setup.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality argument is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + "), saved as " + png.getAbsolutePath());
        printTexts(root);
    }

    private static Activity show(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the intent's component is not an Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so the returned screen has
        // gone through the same steps as on a device, and it may already be finishing.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void printTexts(View view) {
        // An invisible or gone view stops the walk for its whole subtree, so texts inside a hidden
        // container are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, so only visible, non-empty labels appear, in depth-first order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
