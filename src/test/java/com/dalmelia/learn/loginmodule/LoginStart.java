package com.dalmelia.learn.loginmodule;

import static com.dalmelia.learn.loginmodule.Steps.handBack;
import static com.dalmelia.learn.loginmodule.Steps.logIn;
import static com.dalmelia.learn.loginmodule.Steps.next;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalmelia.Screen;
import com.dalmelia.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start command, not a test: `mvn -B test -Dtest=LoginStart`. A host app opens the login module
 * as README shows, on a device in China with no stored location, against the account stand-in;
 * prints the screens that open, logs in as the stand-in's user, and prints the loginState that
 * comes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class LoginStart {

    public static class Host extends Activity {
        static final int LOGIN_REQUEST = 1;

        void openLogin() {
            Bundle bundle = new Bundle();
            bundle.putString("orientation", "portrait");
            bundle.putString("regSource", "host");
            Intent intent = new Intent(this, TransparentActivity.class);
            intent.putExtra("bundle", bundle);
            startActivityForResult(intent, LOGIN_REQUEST);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == LOGIN_REQUEST && resultCode == RESULT_OK) {
                System.out.println("loginState: " + data.getStringExtra("loginState"));
            }
        }
    }

    private static void print(Activity activity) {
        System.out.println(activity.getClass().getSimpleName() + ": " + Screen.text(activity.getWindow().getDecorView()));
    }

    @Test
    public void start() throws Exception {
        try (StandIn accounts = new StandIn("AccountStandIn.java", Steps.MOBILE + "=" + Steps.PASSWORD)) {
            Steps.serveTheLocationService();
            Steps.placeTheDevice(22.54, 114.06, "CN");
            Host host = Robolectric.buildActivity(Host.class).setup().get();
            host.openLogin();
            TransparentActivity route = next(host, TransparentActivity.class);
            LoginActivity login = next(route, LoginActivity.class);
            print(login);
            LoginSuccessActivity profile = logIn(login, Steps.MOBILE, Steps.PASSWORD);
            print(profile);
            profile.onBackPressed();
            handBack(profile, login);
            handBack(login, route);
            handBack(route, host);
        }
    }
}
