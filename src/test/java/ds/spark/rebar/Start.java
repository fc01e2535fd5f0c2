/*
 * A Robolectric test that acts as a launcher. It resolves the package's launch intent, builds that
 * activity through setup, prints its class name, then prints the text of every visible TextView in
 * its view tree. Any activity the launched screen started is named but not run.
 */
package ds.spark.rebar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not part of the test run: under Robolectric, the host here, it resolves the launcher
 * activity from the manifest, starts it as a launcher would and prints what the screen shows.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class name comes from the manifest; asSubclass throws ClassCastException if it is
        // not an Activity.
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        System.out.println("Screen: " + main.getSimpleName());
        print(activity.getWindow().getDecorView());
        // No preferences are set here, so whatever the screen starts on a first launch shows up
        // here.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            System.out.println("It starts: " + started.getComponent().getShortClassName());
        }
    }

    private static void print(View view) {
        // A hidden view ends the walk for its whole subtree, so its children are skipped even if
        // they are marked VISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextViews, so their labels and contents print too. Empty text
        // is skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
