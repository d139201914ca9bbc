package com.bradeno.fahrenheit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game under Robolectric, doing the host's part and no more: it installs the package as a
 * device would, builds StartupActivity and then each activity started from there, pausing and stopping
 * the screen it covers and creating the services that an activity starts, prints the texts of the last
 * screen and saves it to target/screen.png.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installOnDevice(app);
        Intent next = new Intent(app, StartupActivity.class);
        Activity last = null;
        ActivityController<? extends Activity> covered = null;
        // Each pass shows the activity that the previous one started, and the loop ends when one
        // starts none.
        while (next != null) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).create();
            // Services started in onCreate are brought up before the activity goes on to start and
            // resume, so it can reach them there.
            startServices(app);
            controller.start().postCreate(null).resume().visible();
            // The screen that the new one covers stops once the new one shows; a finished one goes.
            if (covered != null) {
                covered.stop();
                if (covered.get().isFinishing()) covered.destroy();
            }
            // Runs work posted to the main thread, such as callbacks, before the activity's state
            // is read.
            shadowOf(Looper.getMainLooper()).idle();
            // A screen that finished itself is not kept as the one to print.
            if (!controller.get().isFinishing()) last = controller.get();
            next = shadowOf(controller.get()).getNextStartedActivity();
            // A device pauses the screen on top before the one it started comes up.
            if (next != null) covered = controller.pause();
        }
        System.out.println("Screen: " + last.getClass().getSimpleName());
        View root = last.getWindow().getDecorView();
        printTexts(root);
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory, and the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }

    /**
     * An installed APK always has a signing certificate, and a device lists its features (here a
     * touch screen); Robolectric's package manager reports neither.
     */
    public static void installOnDevice(Application app) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("3082010a0282010100c0ffee")};
        FeatureInfo touchScreen = new FeatureInfo();
        touchScreen.name = PackageManager.FEATURE_TOUCHSCREEN;
        shadowOf(app.getPackageManager()).addSystemAvailableFeature(touchScreen);
    }

    /** What the system does for a started service: create it, start it, and let it be bound. */
    public static List<Service> startServices(Application app) throws Exception {
        List<Intent> intents = new ArrayList<>();
        // The queue is drained first, so a service started while these are created waits for the
        // next call.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) intents.add(intent);
        List<Service> services = new ArrayList<>();
        for (Intent intent : intents) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create();
            // No flags and start id 1, as for the first start of each service.
            controller.startCommand(0, 1);
            // Later bindService calls for this component receive the binder the service returns.
            shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), controller.get().onBind(intent));
            services.add(controller.get());
        }
        return services;
    }

    private static void printTexts(View view) {
        // A hidden view is skipped with all its children, since none of them is on screen.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
