/*
 * Test helper that starts the app's launcher activity under Robolectric, prints its view tree and
 * saves a PNG of the screen. launcherIntent finds the intent, and start builds and sets up the
 * activity from it. show then prints the tree through the recursive dump and draws the decor view
 * into a bitmap.
 */
package com.welmerel.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;

/** Starts an app's launcher activity from its launcher intent, prints the view tree and writes a PNG (README's start commands). */
public final class StartApp {
    private StartApp() {}

    /** The launcher intent the manifest declares, or null while it declares none or its class is not in the build. */
    public static Intent launcherIntent() {
        Context context = RuntimeEnvironment.getApplication();
        // Null when the manifest declares no launcher activity for the package.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        try {
            // Loading the component class checks that it is in the build; a missing class makes
            // the method return null rather than an intent that start could not use.
            if (intent != null) Class.forName(intent.getComponent().getClassName());
            return intent;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static Activity start(Intent intent, String png) throws Exception {
        @SuppressWarnings("unchecked")
        Class<Activity> launcher = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<Activity> controller = Robolectric.buildActivity(launcher, intent);
        // setup() takes the activity through create, start and resume and makes it visible before
        // the screen is captured.
        Activity activity = controller.setup().get();
        show(activity, png);
        return activity;
    }

    /** Prints the activity's view tree and writes its screen to png (e.g. once its content has loaded). */
    public static void show(Activity activity, String png) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder tree = new StringBuilder();
        dump(root, "", tree);
        System.out.println(activity.getClass().getName() + " view tree:\n" + tree);
        // createBitmap rejects a width or height of 0, so a view with no size yet still gets a 1x1
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The stream is closed even when compress throws.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + png);
    }

    /**
     * Writes one line per view, indented two spaces per depth, e.g. `  TextView #title "Hello"`,
     * then recurses into children in index order.
     */
    static void dump(View view, String indent, StringBuilder out) {
        out.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // An id with no resource entry name makes the lookup throw, and the numeric id is
                // printed instead.
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                out.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        // Marks INVISIBLE and GONE views; a visible child under a hidden parent is not marked.
        if (view.getVisibility() != View.VISIBLE) out.append(" (hidden)");
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), indent + "  ", out);
        }
    }
}
