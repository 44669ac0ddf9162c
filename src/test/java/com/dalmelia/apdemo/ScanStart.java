package com.dalmelia.apdemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.dalmelia.Screen;
import com.dalmelia.StandIn;
import com.dalmelia.apdemo.util.GlobalConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start command, not a test: `mvn -B test -Dtest=ScanStart`. Opens the app as Android opens
 * the launcher, with the search on loopback ("lo") and the robot stand-in playing two robots, and
 * prints what the screen shows as the scan goes.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanStart {

    @Test
    public void start() throws Exception {
        GlobalConfig.WIFI_INTERFACE = "lo";
        try (StandIn robots = new StandIn("RobotStandIn.java", "127.0.0.2:C:1.0.2.3:1", "127.0.0.3:C:2.1.0.0:0")) {
            Context app = RuntimeEnvironment.getApplication();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ActivityInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo;
            launcher.setClassName(info.packageName, info.name);
            Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), launcher).setup().get();
            for (int second = 0; second < 6; second++) {
                System.out.println("screen: " + Screen.text(activity.getWindow().getDecorView()));
                Thread.sleep(300);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
        }
    }
}
