/*
 * Checks the hide-app-icon setting end to end. With a password, question and answer stored, it
 * opens HideAppIconActivity through Vault.openSection, switches it on and off, and checks both
 * NavigationActivity's enabled state in the package manager and the "pref_hide_app" preference. A
 * second instance, built directly, must show the stored state, and switching that one off brings
 * the icon back. Last, it follows the link to the app's system details page and starts the
 * package's declared manage-space activity, which must lead on to CalculatorActivity.
 */
package com.ixlevik.calculatorvault.settings;

import static com.ixlevik.calculatorvault.Vault.openSection;
import static com.ixlevik.calculatorvault.settings.Screens.click;
import static com.ixlevik.calculatorvault.settings.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.appcompat.widget.SwitchCompat;

import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.activities.CalculatorActivity;
import com.ixlevik.calculatorvault.activities.HideAppIconActivity;
import com.ixlevik.calculatorvault.activities.NavigationActivity;
import com.ixlevik.calculatorvault.activities.NavigationHiddenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HideAppIconTest {

    @Test
    public void switchHidesAndShowsTheLauncherEntryAndManageSpaceLeadsBackIn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // Stored before any screen opens; the test only sets these values and never checks them.
        prefs.edit().putString("password", "1234").putString("question", "q").putString("answer", "a").apply();
        PackageManager pm = app.getPackageManager();
        // The launcher entry is judged by NavigationActivity's enabled setting: a hidden icon
        // reads DISABLED and a shown one reads ENABLED.
        ComponentName launcher = new ComponentName(app, NavigationActivity.class);

        HideAppIconActivity screen = openSection(R.string.strHideAppIcon, HideAppIconActivity.class).get();
        click(screen, R.id.SwitchHideApp);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(launcher));
        // The flag is stored as the string "true" or "false", not as a boolean. The empty default
        // makes a missing key fail the check instead of passing it.
        assertEquals("true", prefs.getString("pref_hide_app", ""));

        // Opened again, the screen shows the stored state; switching off brings the icon back.
        screen = Robolectric.buildActivity(HideAppIconActivity.class).setup().get();
        assertTrue(((SwitchCompat) screen.findViewById(R.id.SwitchHideApp)).isChecked());
        click(screen, R.id.SwitchHideApp);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(launcher));
        assertEquals("false", prefs.getString("pref_hide_app", ""));

        // The link opens the app's system page, whose "Manage space" starts NavigationHiddenActivity.
        click(screen, R.id.textViewTryManageSpace);
        Intent details = started(screen);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // Matches the "package:<name>" data URI that ACTION_APPLICATION_DETAILS_SETTINGS uses to
        // pick the app.
        assertEquals("package:" + app.getPackageName(), details.getDataString());
        assertTrue(screen.isFinishing());
        // The system page itself is not driven. The activity name declared as the package's
        // manageSpaceActivity is read, and that activity is launched directly with an intent
        // naming it.
        String manageSpace = pm.getApplicationInfo(app.getPackageName(), 0).manageSpaceActivityName;
        NavigationHiddenActivity hidden = Robolectric.buildActivity(NavigationHiddenActivity.class,
                new Intent().setClassName(app, manageSpace)).setup().get();
        assertEquals(CalculatorActivity.class.getName(), started(hidden).getComponent().getClassName());
    }
}
