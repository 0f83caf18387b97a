// Stand-in for android.arch.lifecycle (not served here): only what the support library 28.0.0 calls.
package android.arch.lifecycle;

import android.app.Activity;

public class ReportFragment {
    // The real one adds a fragment that reports the activity's lifecycle to its observers;
    // nothing in this app observes an activity's lifecycle, so there is nothing to report to.
    public static void injectIfNeededIn(Activity activity) { }
}
