/*
 * Starts the app the way the launcher would and reports what it shows. It starts AppHost's server
 * and the requested services, resolves the package's launch intent to an activity class, sets that
 * activity up and idles the main looper. print then walks the decor view and writes each visible
 * text that is not empty, followed by any dialog still showing on top. Last, the screen is drawn
 * into a bitmap, with any dialog drawn dimmed over and centred on it, and the bitmap is saved as a
 * PNG under target/start.
 */
package cn.pelvibex.ximo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): the server stand-in, then the app as Android starts it, under Robolectric on
 * a phone-sized screen: the manifest's launcher activity, what its screen shows printed, and a
 * screenshot in target/start/launcher.png. Run with `mvn test -Dtest=StartApp`; the name keeps it
 * out of the tests' default run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("[start] server stand-in at " + AppHost.server().baseUrl());
        AppHost.startServices();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The launch intent comes from the manifest's launcher entry, so the class built below is
        // whichever activity the manifest declares there, not a fixed one.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        // asSubclass throws a ClassCastException straight away if the launcher class is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // One idle pass runs the work the activity posted during setup before anything is printed
        // or drawn.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("[start] " + launcher.getName() + " shows:");
        View screen = activity.getWindow().getDecorView();
        print(screen, "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog can return a dialog that has already been dismissed, so only one that is
        // still showing is printed and drawn.
        View top = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        if (top != null) {
            System.out.println("[start] and over it a dialog:");
            print(top, "  ");
        }

        // The bitmap takes the decor view's laid-out size; the NATIVE graphics mode on the class
        // is what lets the canvas produce real pixels.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        screen.draw(canvas);
        if (top != null) {
            // Black at alpha 128 of 255 dims the screen behind the dialog. The translate then
            // centres the dialog: on a 1080 px wide screen, a 900 px wide dialog starts at x =
            // (1080 - 900) / 2 = 90.
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            canvas.translate((screen.getWidth() - top.getWidth()) / 2f, (screen.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        File file = new File("target/start/launcher.png");
        // mkdirs creates target/start on the first run; when the directory already exists it
        // returns false and the write goes ahead anyway.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] screenshot: " + file.getAbsolutePath());
    }

    /** Prints each shown text, one per line, indented by its depth. */
    private static void print(View view, String indent) {
        // A view that is not visible is skipped along with all its children, so a hidden subtree
        // prints nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level of recursion adds one space to the indent, so the indentation shows
                // the depth in the view tree.
                print(((ViewGroup) view).getChildAt(i), indent + " ");
            }
        }
    }
}
