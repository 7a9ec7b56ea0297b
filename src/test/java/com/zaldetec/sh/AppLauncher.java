package com.zaldetec.sh;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.talrevik.sdk.activity.LoginNewUserActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app in its host (Robolectric) against the stand-in server and plays the game's part for one login,
 * saving PNGs of both screens under target/screens. Not part of the test run (its name is outside surefire's
 * default includes): mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends JobTestBase {

    @Test
    public void launch() throws IOException {
        MainActivity main = startInited();
        waitFor("upgrade check", () -> main.launchScreenImageView != null);
        File start = save(main, "start");

        EgretNativeAndroid.getLastInstance().getExternalInterfaces().get("gameDoLogin").callback("{}");
        File login = save(next(main, LoginNewUserActivity.class), "login");

        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println("[app log] " + item.tag + ": " + item.msg);
        }
        System.out.println("Screens: " + start.getAbsolutePath() + " " + login.getAbsolutePath());
    }

    private static File save(Activity activity, String name) throws IOException {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
