/*
 * Covers the app lock feature. The settings screen lists launcher apps, each with a switch backed
 * by app-lock rows in VaultDatabaseHelper. AppLockService reacts to window changes by starting the
 * calculator over a locked app until the PIN is typed there. setUp installs two fake launcher apps
 * into the shadow package manager and makes AsyncTasks run inline. The service test shares state
 * with the calculator through the static AppLockService.unlocked flag and the stored "password"
 * preference, so it sets both first.
 */
package com.ixlevik.calculatorvault.settings;

import static com.ixlevik.calculatorvault.Vault.openSection;
import static com.ixlevik.calculatorvault.settings.Screens.click;
import static com.ixlevik.calculatorvault.settings.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.activities.AppLockActivity;
import com.ixlevik.calculatorvault.activities.CalculatorActivity;
import com.ixlevik.calculatorvault.utils.AppLockService;
import com.ixlevik.calculatorvault.utils.VaultDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    private Application app;
    private VaultDatabaseHelper db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Used to assert that the switches add and remove lock rows, and to seed a lock row for
        // the service test.
        db = new VaultDatabaseHelper(app);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        install("com.example.bank", "Bank");
        install("com.example.chat", "Chat");
    }

    /**
     * Registers a package and a MAIN/LAUNCHER ResolveInfo for it, so a query for launcher apps
     * finds it. The label is given as nonLocalizedLabel so no resources are needed to display it.
     */
    private void install(String packageName, String label) {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = packageName;
        info.nonLocalizedLabel = label;
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = packageName;
        pkg.applicationInfo = info;
        shadowOf(app.getPackageManager()).installPackage(pkg);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        launcher.activityInfo.applicationInfo = info;
        launcher.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }

    /**
     * Builds the row at position and checks its label before returning the switch, so a wrong
     * ordering fails here with the label that was actually found.
     */
    private static SwitchCompat row(ListView list, int position, String label) {
        android.view.View view = list.getAdapter().getView(position, null, list);
        assertEquals(label, ((TextView) view.findViewById(R.id.textViewAppName)).getText().toString());
        return view.findViewById(R.id.switchOnOff);
    }

    @Test
    public void lockSwitchesAddAndRemoveRowsAndLockedAppsComeFirst() {
        ActivityController<AppLockActivity> controller = openSection(R.string.strApps, AppLockActivity.class);
        AppLockActivity screen = controller.get();
        // Idling runs the posted list load and lets the screen show its dialog.
        shadowOf(Looper.getMainLooper()).idle();

        // The accessibility service is off: the screen asks for it.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button sends the user to the system accessibility settings.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, started(screen).getAction());

        // Installed launcher apps by label, this app left out, all unlocked.
        ListView list = screen.findViewById(R.id.listView1);
        // Only the two fake apps are counted; this app's own launcher entry is not listed.
        assertEquals(2, list.getAdapter().getCount());
        assertFalse(row(list, 0, "Bank").isChecked());
        SwitchCompat chat = row(list, 1, "Chat");
        chat.performClick();
        // Turning the switch on stores a lock row for the package, so its id lookup is no longer
        // empty.
        assertFalse(db.getAppLockId("com.example.chat").isEmpty());
        // A freshly built row reads the new state, which shows the adapter now marks Chat as
        // locked.
        assertTrue(row(list, 1, "Chat").isChecked());

        // With the service on, a new visit asks nothing, and the locked app is listed first.
        ServiceInfo service = new ServiceInfo();
        service.packageName = app.getPackageName();
        service.name = AppLockService.class.getName();
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = service;
        AccessibilityServiceInfo enabled = new AccessibilityServiceInfo();
        // The ResolveInfo is set by reflection on the service info; it names this app's package
        // and the AppLockService class as the enabled service.
        ReflectionHelpers.setField(enabled, "mResolveInfo", resolve);
        shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setEnabledAccessibilityServiceList(Collections.singletonList(enabled));
        // Clearing the dialog record means the null check below sees only dialogs from the new
        // screen.
        ShadowDialog.reset();
        screen = Robolectric.buildActivity(AppLockActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        list = screen.findViewById(R.id.listView1);
        // Chat now comes before Bank despite the label order, because locked apps are listed
        // first.
        SwitchCompat locked = row(list, 0, "Chat");
        assertTrue(locked.isChecked());
        locked.performClick();
        // Switching it off removes the lock row again.
        assertTrue(db.getAppLockId("com.example.chat").isEmpty());
    }

    @Test
    public void serviceShowsTheCalculatorOverALockedAppUntilThePinIsTyped() {
        // The flag is static, so a value left by an earlier test or screen would skip the lock.
        AppLockService.unlocked = false;
        // The calculator compares typed digits against this preference; apply is enough here
        // because the same in-memory preferences are read back.
        app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString("password", "1234").apply();
        db.insertAppLock("Chat", "com.example.chat");
        AppLockService service = Robolectric.setupService(AppLockService.class);

        // Bank has no lock row, so its window starts nothing.
        service.onAccessibilityEvent(windowOf("com.example.bank"));
        assertNull(shadowOf(app).getNextStartedActivity());
        service.onAccessibilityEvent(windowOf("com.example.chat"));
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(CalculatorActivity.class.getName(), lock.getComponent().getClassName());
        // The "DATA" extra tells the calculator it was started by the service rather than from the
        // launcher.
        assertEquals("from_service", lock.getStringExtra("DATA"));

        // The PIN typed on the calculator unlocks the app and closes the calculator, not opening the vault.
        CalculatorActivity calculator = Robolectric.buildActivity(CalculatorActivity.class, lock).setup().get();
        // Typing 1, 2, 3, 4 and equals enters the stored PIN.
        for (int id : new int[] {R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.buttonEquals}) {
            click(calculator, id);
        }
        assertTrue(AppLockService.unlocked);
        assertTrue(calculator.isFinishing());
        // The calculator starts no further activity, so the vault is not opened.
        assertNull(shadowOf(calculator).getNextStartedActivity());
        // A window of this app and then Chat again, with unlocked set, starts nothing.
        service.onAccessibilityEvent(windowOf(app.getPackageName()));
        service.onAccessibilityEvent(windowOf("com.example.chat"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Leaving the app locks it again.
        service.onAccessibilityEvent(windowOf("com.example.bank"));
        service.onAccessibilityEvent(windowOf("com.example.chat"));
        assertEquals(CalculatorActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds a window-state-changed event that carries only its type and the given package name.
     */
    private static AccessibilityEvent windowOf(String packageName) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        return event;
    }
}
