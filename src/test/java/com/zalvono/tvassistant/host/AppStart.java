/*
 * Runs the app as a single Robolectric test instead of on a device. It finds the launcher activity
 * from the package manager's launch intent and loads its class by name. After roughly three
 * seconds of looper and wall time, it draws the decor view into a bitmap and writes it as a PNG.
 * Finally, printTexts walks the view tree and prints every visible, non-empty TextView, first in
 * the window and then in each dialog still showing.
 */
package com.zalvono.tvassistant.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's host here: launches the manifest's launcher activity with the app's own Application
 * on a TV-sized screen, lets the main looper run, saves the window as a PNG and prints its path
 * and the texts on screen, those of the dialogs shown over it too. Run it with README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // This gives null if the manifest declares no launcher activity, and the next lines would
        // then fail.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Thirty rounds of 100 ms of looper time and 100 ms of real sleep let background threads
        // finish and post their results before the screen is captured.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The start.png system property can change where the PNG is written.
        File png = new File(System.getProperty("start.png", "target/start.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png);
        printTexts(root);
        // Dismissed dialogs are among the shown ones too, so only those still showing are printed.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("dialog:");
                printTexts(dialog.getWindow().getDecorView());
            }
        }
    }

    private static void printTexts(View view) {
        // A view that is not visible hides its whole subtree, so the walk stops there.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
