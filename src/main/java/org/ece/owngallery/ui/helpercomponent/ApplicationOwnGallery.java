/*
 * Runs once per process before any screen. It records the display density and size in static
 * fields that the grid screens read to size their cells, creates the vault's hidden folder, and
 * saves the storage root paths to the shared preferences. Static state is written only here, so
 * screens that read it depend on this onCreate having run first.
 */
package org.ece.owngallery.ui.helpercomponent;

import android.app.Application;
import android.graphics.Point;
import android.os.Environment;
import android.view.WindowManager;

import java.io.File;

/** The app's Application: keeps the screen size and converts dp to pixels for the grids. */
public class ApplicationOwnGallery extends Application {
    /**
     * Filled in place by getSize in onCreate. Until then it is 0 × 0.
     */
    public static Point displaySize = new Point();
    /**
     * Starts at 1, so dpToPx before onCreate returns dp itself, rounded up.
     */
    private static float density = 1;

    @Override
    public void onCreate() {
        super.onCreate();
        density = getResources().getDisplayMetrics().density;
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getSize(displaySize);
        // The vault's hidden folder, and the storage roots the media screens read: the shared
        // storage root, and this app's own folder on a removable card ("" when there is none).
        new File(Environment.getExternalStorageDirectory() + "/.CalculatorVault/.calculatorVault_DoNotDelete/.file").mkdirs();
        // Index 0 is the primary storage. A second, non-null entry is a mounted removable card.
        File[] dirs = getExternalFilesDirs(null);
        // apply() writes to disk in the background, but other readers of these preferences see the
        // new values at once.
        getSharedPreferences("preferences", MODE_PRIVATE).edit()
                .putString("pref_int_storage_name", Environment.getExternalStorageDirectory().getAbsolutePath())
                .putString("pref_ext_storage_path", dirs.length > 1 && dirs[1] != null ? dirs[1].getAbsolutePath() : "").apply();
    }

    public static int dpToPx(float dp) {
        // Rounds up, so 1 dp at density 2.75 gives 3 px, not 2. Any positive dp gives at least 1
        // px.
        return (int) Math.ceil(density * dp);
    }
}
