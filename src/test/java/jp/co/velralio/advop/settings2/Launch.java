/*
 * Resolves an intent within the app's own package to one activity, creates it through
 * Robolectric's full setup, and prints its class name and title. A preference activity that has a
 * screen is printed as an indented preference tree; any other activity as the visible text of its
 * view hierarchy.
 */
package jp.co.velralio.advop.settings2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts a screen of the app under Robolectric and prints what it shows. Not part of the test
 * run: mvn -q test -Dtest=Launch [-Dlaunch.action=ACTION]. Without an action it opens the
 * activity that the launcher opens (MAIN / LAUNCHER).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        // An empty value selects the launcher intent.
        String action = System.getProperty("launch.action", "");
        Intent intent = action.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(action);
        // Limits resolution to this app, so another package's activity is never chosen.
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0);
        // Makes the intent explicit, so the created activity receives the same intent it was
        // resolved from.
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("== " + info.activityInfo.name + ": " + activity.getTitle());
        // A PreferenceActivity with no preferences added has a null screen and falls back to the
        // view dump.
        if (activity instanceof PreferenceActivity
                && ((PreferenceActivity) activity).getPreferenceScreen() != null) {
            print(((PreferenceActivity) activity).getPreferenceScreen(), "");
        } else {
            print(activity.getWindow().getDecorView(), "");
        }
    }

    /**
     * Prints key, title and any summary after a dash, then recurses into groups with two more
     * spaces per level.
     */
    private static void print(PreferenceGroup group, String indent) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            System.out.println(indent + "[" + p.getKey() + "] " + p.getTitle()
                    + (p.getSummary() != null ? " - " + p.getSummary() : ""));
            if (p instanceof PreferenceGroup) {
                print((PreferenceGroup) p, indent + "  ");
            }
        }
    }

    /**
     * An invisible view is skipped together with its whole subtree; only non-empty TextView text
     * is printed, and children keep the same indent.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
