/*
 * Starts a single activity under Robolectric on a 360x640 dp xhdpi screen and reports what it
 * shows. Before starting, it builds the intent from system properties. After start-up it runs the
 * main looper for three seconds of looper time, then prints the visible view tree as an indented
 * outline and writes a PNG of the window. Both the outline and the screenshot are taken from the
 * decor view after that idle, so work posted later than that is not reflected. The sample options
 * write a 600x600 picture into the cache and pass its path or file Uri.
 */
package com.dravidex.collagemaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import testutil.RealMediaStore;

/**
 * Starts one screen the way Android would and shows what it displays (README: "Run the program").
 * Not part of the test run; start it with
 * {@code mvn -q test -Dtest=Launcher [-Dactivity=<class>] [-Dextra.<name>=<text>] [-Duri.<name>=<uri>] [-Dsample[Uri]=<extra name>] [-Dscreenshot=<png>]}.
 * {@code -Dsample=path} makes a picture file and passes its path as that String extra ({@code -DsampleUri=<name>}: its
 * file Uri as that Uri extra).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = RealMediaStore.class)
public class Launcher {
    @Test
    public void launch() throws Exception {
        // Defaults to the main activity; asSubclass makes a class name that is not an Activity
        // fail here with ClassCastException before any intent is built.
        Class<? extends Activity> screen = Class.forName(System.getProperty("activity",
                "com.dravidex.collagemaker.activity.MainActivity")).asSubclass(Activity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Every property named extra.X becomes String extra X and every uri.X becomes Uri extra X;
        // for example -Dextra.mode=YES adds mode = "YES". The substring offsets 6 and 4 are the
        // lengths of the two prefixes.
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("extra.")) {
                intent.putExtra(name.substring(6), System.getProperty(name));
            } else if (name.startsWith("uri.")) {
                intent.putExtra(name.substring(4), Uri.parse(System.getProperty(name)));
            }
        }
        String sample = System.getProperty("sample");
        // Each sample option writes the picture again to the same cache file, so giving both
        // passes that one file two ways.
        if (sample != null) {
            intent.putExtra(sample, writeSampleImage().getAbsolutePath());
        }
        String sampleUri = System.getProperty("sampleUri");
        if (sampleUri != null) {
            intent.putExtra(sampleUri, Uri.fromFile(writeSampleImage()));
        }
        // setup() takes the activity through create, start, resume and visible, so the window is
        // attached and laid out before it is read.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs tasks posted to the paused main looper with delays of up to 3 s, so the dump shows
        // the screen after its start-up work.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);

        View root = activity.getWindow().getDecorView();
        System.out.println(screen.getName() + (activity.isFinishing() ? " (finishing)" : ""));
        print(root, "");

        // Sized from the decor view's laid-out size, which the qualifiers fix at about 720x1280 px
        // (360x640 dp at xhdpi's factor of 2).
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // getAbsoluteFile resolves a relative -Dscreenshot path against the working directory, so
        // the printed path can be opened as it stands.
        File file = new File(System.getProperty("screenshot", "target/screenshot.png")).getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    /** A 600x600 picture in the app's cache (where saving falls back to), for screens that show a saved image. */
    private static File writeSampleImage() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(38, 166, 154));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(255, 202, 40));
        // Radius 180 around (300, 300) leaves a 120 px band of background on every side of the
        // 600x600 picture.
        canvas.drawCircle(300, 300, 180, paint);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sample.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Depth-first, one line per view, two more spaces of indent per level; a view that is not
     * VISIBLE is skipped together with its whole subtree.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // Views without an id carry View.NO_ID (-1) and get no tag. A positive id with no resource
        // entry makes getResourceEntryName throw Resources.NotFoundException, so the raw number is
        // printed instead.
        if (view.getId() > 0) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" #").append(view.getId());
            }
        }
        // Only TextViews and their subclasses, such as Button and EditText, with non-empty text
        // get the text in quotes.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
