/*
 * Runs the app's launch activity, then the activity that one starts, giving each a second of
 * main-looper time, and prints every visible, non-empty text in both windows and in all dialogs
 * shown, one line per text in the form name: "text".
 */
package com.valbero.html5;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** The host's part of a start (see README): runs the launcher activity and prints what is shown. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher entry in the manifest decides the first screen, so nothing here names an
        // activity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int screen = 0; screen < 2; screen++) {
            // On the second round, intent is the one the first screen started, caught below.
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            idleMainLooper(1, TimeUnit.SECONDS);
            print(activity.getLocalClassName(), activity.getWindow().getDecorView());
            // Polls up to 50 times at 100 ms, five seconds in all, for the next started activity;
            // intent stays null if none comes.
            for (int i = 0; i < 50 && (intent = shadowOf(app).getNextStartedActivity()) == null; i++) {
                Thread.sleep(100);
            }
        }
        // Covers dialogs such as the upgrade prompt, which sit outside the activity windows.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            print("dialog", dialog.getWindow().getDecorView());
        }
    }

    private static void print(String name, View view) {
        // Buttons are TextViews and print too; hidden or empty ones are skipped, and only
        // ViewGroups are searched further.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            System.out.println(name + ": \"" + ((TextView) view).getText() + "\"");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(name, ((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
