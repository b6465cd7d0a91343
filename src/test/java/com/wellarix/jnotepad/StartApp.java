/*
 * Runs the app from its launcher intent and follows the chain of started activities until none is
 * left, showing each screen that is still open. start() is the loop. Each step either grants
 * all-files access and resumes the current screen, or builds the next activity from its intent; it
 * then idles, shows the screen and takes the next started intent. copy seeds the storage before
 * the loop. show and printRows turn a screen into console lines and a PNG file.
 */
package com.wellarix.jnotepad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (see README): starts the app as Android does, from its launcher intent, with
 * Robolectric as the host. The host only mounts the storage (with the files of -Dstart.files),
 * answers "allow" on the all-files access screen, and shows each screen the app opens: it prints
 * the screen's activity, title and visible rows, and saves target/screens/<activity>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.mountExternalStorage();
        // When start.files is unset or empty, the storage stays empty; otherwise that directory
        // tree is copied into the storage root.
        String files = System.getProperty("start.files", "");
        if (!files.isEmpty()) {
            copy(Paths.get(files), Environment.getExternalStorageDirectory().toPath());
        }
        Intent next = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Stays null until the first activity is built. The grant branch resumes this screen, so
        // an access request has to come from a screen already built.
        ActivityController<? extends Activity> screen = null;
        while (next != null) {
            if (Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION.equals(next.getAction())) {
                Host.grantAllFilesAccess();
                // Pausing and resuming the requesting screen lets it see the grant, as it would
                // after the user comes back from settings.
                screen.pause().resume();
            } else {
                screen = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            }
            Activity activity = screen.get();
            waitForIdle();
            // A screen that finished during setup is not printed or saved, but its started intent
            // is still followed.
            if (!activity.isFinishing()) {
                show(activity);
            }
            // Takes one intent off the activity's queue; when the screen started none, the result
            // is null and the loop ends.
            next = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void copy(Path from, Path to) throws Exception {
        // Files.walk yields the root first and each directory before its contents, so target
        // directories exist before files are copied into them. The root itself maps to the target
        // root, since relativizing it gives an empty path. Files.copy without options fails when a
        // target file already exists.
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                // The relative path is resolved against the storage root; for example,
                // <from>/a/b.txt lands at <root>/a/b.txt.
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target);
                }
            }
        }
    }

    private static void waitForIdle() throws InterruptedException {
        // Fifty rounds of idling with 10 ms sleeps take about half a second, so tasks posted to
        // the main looper late in that time are also run before the screen is read.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    private static void show(Activity activity) throws Exception {
        System.out.println("== " + activity.getClass().getName() + ": " + activity.getTitle());
        View window = activity.getWindow().getDecorView();
        printRows(window);
        // The bitmap takes the decor view's laid-out size from the w360dp-h640dp-xhdpi qualifiers:
        // 720 by 1280 pixels at xhdpi's factor of 2. In native graphics mode, draw fills it with
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The file is named after the activity's simple name, so a screen shown twice overwrites
        // its earlier image.
        File png = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + png.getAbsolutePath());
    }

    private static void printRows(View view) {
        // A view that is not visible, or sits inside a hidden parent, is skipped with its whole
        // subtree. A TextView with text prints as one line without descending further; other
        // groups are searched in child order.
        if (view.getVisibility() != View.VISIBLE || !view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   | " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printRows(group.getChildAt(i));
            }
        }
    }
}
