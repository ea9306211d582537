/*
 * Runs one Robolectric test that starts the local test server through AppTestSupport, finds the
 * app's launcher activity through the package manager, and starts it through setup. It then
 * advances the main looper by a second. It prints the visible, non-empty texts of the activity
 * window and of the latest dialog if that dialog is showing. It renders both into a PNG, dimming
 * the activity and centring the dialog over it. main runs the same test through JUnit and exits
 * with its result.
 */
package com.lorderel.profyteacher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the stand-in server on this machine, launches the app from its launcher intent
 * under Robolectric (the app's host here), prints the visible texts of the first screen and writes
 * target/screenshots/launch.png. Run: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        AppTestSupport.server();
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launcher intent: " + intent);
        // asSubclass throws ClassCastException if the launcher component is not an Activity, and a
        // package without a launcher intent fails earlier with a NullPointerException.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Robolectric's looper clock is paused, so this moves it forward one second and runs the
        // tasks posted or delayed within that window before anything is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View root = activity.getWindow().getDecorView();
        // The latest dialog may be null, or may already be dismissed, so both cases are checked
        // before it is used.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("screen: " + activity.getClass().getSimpleName());
        printTexts(root);
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }

        // The bitmap takes the decor view's laid-out size, which the qualifiers set to 360x640 dp
        // at xhdpi (2x), so 720x1280 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            // Alpha 0x80 is about 50% black over the whole screen, drawn before the dialog so that
            // only the activity is dimmed.
            canvas.drawARGB(0x80, 0, 0, 0);
            // This centres the dialog whatever its gravity: a 600 px wide dialog on a 720 px root
            // is shifted (720 - 600) / 2 = 60 px.
            canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        File out = new File("target/screenshots/launch.png");
        // The path is relative to the working directory, and each run overwrites the previous
        // screenshot.
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so texts inside
        // hidden or gone containers are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews, so their labels print too. Children are visited depth-first in
        // layout order, so texts print in view-tree order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    public static void main(String[] args) {
        // The property is set before JUnit starts the runner, so Robolectric sees it when it loads
        // its Android jars.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // The exit code is 0 when the test passes and 1 otherwise, so a script can check the
        // result.
        System.exit(JUnitCore.runClasses(LaunchApp.class).wasSuccessful() ? 0 : 1);
    }
}
