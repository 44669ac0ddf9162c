package com.dalmelia.learn.loginmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.dalmelia.StandIn;
import com.dalmelia.learn.loginmodule.service.MapLocationService;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;
import java.util.Locale;

/** What Android and the user do around the login module's screens. */
public class Steps {

    public static final String MOBILE = "13800000000";
    public static final String PASSWORD = "secret1";

    /** For each test: the account server's stand-in, which knows MOBILE by PASSWORD, and the location service. */
    public static class AccountServer extends ExternalResource {
        public StandIn standIn;

        @Override
        protected void before() throws Exception {
            standIn = new StandIn("AccountStandIn.java", MOBILE + "=" + PASSWORD);
            serveTheLocationService();
        }

        @Override
        protected void after() {
            try {
                standIn.close();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Hands the real location service's binder to the bindings, as Android would. */
    public static void serveTheLocationService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MapLocationService.class),
                Robolectric.setupService(MapLocationService.class).onBind(null));
    }

    /** Puts the device at a position whose address is in the country. */
    public static void placeTheDevice(double latitude, double longitude, String countryCode) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        ShadowLocationManager locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Application.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Address address = new Address(Locale.getDefault());
        address.setCountryCode(countryCode);
        GeocoderShadow.addresses = List.of(address);
    }

    /** A host app opens the module for a result, with its bundle. */
    public static TransparentActivity startFromHost() {
        Bundle bundle = new Bundle();
        bundle.putString("orientation", "portrait");
        bundle.putString("regSource", "host");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransparentActivity.class).putExtra("bundle", bundle);
        return Robolectric.buildActivity(TransparentActivity.class, intent).setup().get();
    }

    /** The activity that the other one started, once it has started one. */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        StandIn.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Android hands a finished activity's result to the one that started it. */
    public static void handBack(Activity finished, Activity to) {
        assertTrue(finished.isFinishing());
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    public static String loginState(Activity finished) {
        assertTrue(finished.isFinishing());
        return shadowOf(finished).getResultIntent().getStringExtra("loginState");
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in on a login screen against the account server; the profile screen follows. */
    public static LoginSuccessActivity logIn(LoginActivity login, String account, String password) throws InterruptedException {
        type(login, R.id.edt_login_account, account);
        type(login, R.id.edt_login_pwd, password);
        click(login, R.id.btn_login);
        return next(login, LoginSuccessActivity.class);
    }
}
