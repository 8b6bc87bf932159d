package com.prilaren.xefx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.prilaren.xefx.activity.SplashActivity;
import com.prilaren.xefx.activity.SplashGuideActivity;
import com.ryzenrise.seffct.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: runs the app in its host from the launcher screen, follows the screens it
 * opens, prints the view tree of the screen it lands on and writes its picture under target/screens/.
 * On a first run that is the guide with its consent dialog; the launcher then agrees and lands on Main.
 */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // the native graphics runtime caches its buffer classes on first use: do that on the main thread
        Host.run(() -> android.graphics.Bitmap.createBitmap(2, 2, android.graphics.Bitmap.Config.RGB_565)
                .copyPixelsToBuffer(java.nio.ShortBuffer.allocate(4)));
        TestServer.start();
        Activity screen = Host.start(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        screen = followAll(screen);
        show(screen, "1");
        if (screen instanceof SplashGuideActivity) {
            Dialog consent = ShadowDialog.getLatestDialog();
            Host.click(consent.findViewById(R.id.tv_active));
            show(followAll(screen), "2");
        }
    }

    private static Activity followAll(Activity screen) throws Exception {
        Intent next;
        while ((next = Host.nextStarted()) != null) {
            screen = Host.follow(next);
        }
        return screen;
    }

    private static void show(Activity screen, String step) throws Exception {
        System.out.println("SCREEN " + screen.getClass().getName());
        System.out.print(Host.tree(screen.getWindow().getDecorView()));
        System.out.println("PNG " + Host.shot(screen, step + "-" + screen.getClass().getSimpleName()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("DIALOG " + dialog.getClass().getName());
            System.out.print(Host.tree(dialog.getWindow().getDecorView()));
        }
    }
}
