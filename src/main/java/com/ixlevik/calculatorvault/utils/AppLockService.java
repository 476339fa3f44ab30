/*
 * Watches window-state changes and keeps two pieces of state between events: the last foreground
 * package seen and the shared unlock flag.
 */
package com.ixlevik.calculatorvault.utils;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import com.ixlevik.calculatorvault.activities.CalculatorActivity;

/**
 * Enforces the app lock: when an app listed in the app-lock table comes to the front, the
 * calculator is shown over it until its PIN is typed (the calculator then sets {@link #unlocked}).
 * Leaving the unlocked app locks it again.
 */
public class AppLockService extends AccessibilityService {
    /**
     * Static so the calculator can set it without a reference to the service; it covers only
     * lastPackage and is cleared as soon as another package comes forward.
     */
    public static boolean unlocked;
    private String lastPackage = "";

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED || event.getPackageName() == null) {
            return;
        }
        String packageName = event.getPackageName().toString();
        // The calculator itself comes to the front while an app is being unlocked.
        if (packageName.equals(getPackageName())) {
            return;
        }
        // Trace: A is unlocked, B comes forward and clears the flag, then A comes back and clears
        // it again, so A is locked once more.
        if (!packageName.equals(lastPackage)) {
            lastPackage = packageName;
            unlocked = false;
        }
        if (!unlocked && !new VaultDatabaseHelper(this).getAppLockId(packageName).equals("")) {
            Intent intent = new Intent(this, CalculatorActivity.class);
            // A service has no task of its own, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("DATA", "from_service");
            startActivity(intent);
        }
    }

    @Override
    public void onInterrupt() {
    }
}
