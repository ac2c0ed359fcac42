/*
 * Starts the local backend on a free port, then launches the app's launcher activity under
 * Robolectric and records what its first screen shows. The static block publishes the backend's
 * base URL as the tonghang.host system property. start() then resolves the launcher activity from
 * the package manager and builds it through setup(). It prints the texts of its window and draws
 * the decor view into a bitmap saved as a PNG file.
 */
package com.meltevel.tonghang;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.meltevel.tonghang.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start, as the launcher would do it (README: "Start"): the backend replacement on
 * 127.0.0.1, the app pointed at it, MyApplication and the manifest's launcher activity under
 * Robolectric; prints the screen's texts and saves target/start.png. Not a test: asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    static {
        try {
            // Port 0 asks for any free port, so the actual address is only known through baseUrl()
            // afterwards.
            BackendServer server = new BackendServer(0).start();
            System.setProperty("tonghang.host", server.baseUrl());
            System.out.println("backend at " + server.baseUrl());
        } catch (Exception e) {
            // A static initializer cannot throw checked exceptions, so the failure is wrapped and
            // surfaces as an initialization error of the class.
            throw new RuntimeException(e);
        }
    }

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launch intent names the launcher activity only as a component; loading it by class
        // name keeps the run tied to what the manifest declares.
        Class<?> cls = Class.forName(launch.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<Activity>) cls, launch).setup().get();
        View root = activity.getWindow().getDecorView();
        System.out.println(activity.getClass().getSimpleName() + " shows:");
        System.out.print(AppTestCase.texts(root));
        // The bitmap takes the decor view's size after setup() has laid it out; the native
        // graphics mode set on the class is what lets draw() render real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value of 100 has no effect; the target directory
            // must already exist or opening the stream fails.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/start.png");
    }
}
