package com.dalmelia.learn.loginmodule;

import static com.dalmelia.learn.loginmodule.Steps.MOBILE;
import static com.dalmelia.learn.loginmodule.Steps.PASSWORD;
import static com.dalmelia.learn.loginmodule.Steps.click;
import static com.dalmelia.learn.loginmodule.Steps.handBack;
import static com.dalmelia.learn.loginmodule.Steps.logIn;
import static com.dalmelia.learn.loginmodule.Steps.loginState;
import static com.dalmelia.learn.loginmodule.Steps.next;
import static com.dalmelia.learn.loginmodule.Steps.startFromHost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.CheckBox;

import com.dalmelia.StandIn;
import com.dalmelia.learn.loginmodule.foreign.ForeignLoginActivity;
import com.dalmelia.learn.loginmodule.userdata.LocationPlace;
import com.dalmelia.learn.loginmodule.userdata.UserData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class TransparentActivityTest {

    /**
     * The same Application the activities under test use, so values written through LocationPlace
     * and UserData here are what the route reads on start.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final Steps.AccountServer server = new Steps.AccountServer();

    @Test
    public void aStoredLocationRoutesToItsLoginScreenAndTheLoginGivesState1() throws Exception {
        // With location "1" stored, the route opens LoginActivity, as next(route,
        // LoginActivity.class) asserts.
        LocationPlace.setLocation(app, "1");
        TransparentActivity route = startFromHost();
        LoginActivity login = next(route, LoginActivity.class);
        LoginSuccessActivity profile = logIn(login, MOBILE, PASSWORD);
        // Back on the profile screen finishes it. Robolectric does not pass results between
        // activities built separately, so each finished activity's result is handed to its starter
        // in turn.
        profile.onBackPressed();
        handBack(profile, login);
        handBack(login, route);
        assertEquals("1", loginState(route));
        assertFalse(UserData.getLoginData(app).strToken.isEmpty());
    }

    @Test
    public void aValidStoredTokenGives1WithoutALoginScreen() throws Exception {
        logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), MOBILE, PASSWORD);
        LocationPlace.setLocation(app, "1");
        TransparentActivity route = startFromHost();
        // The route finishes only after an asynchronous check, so the test polls until isFinishing
        // turns true.
        StandIn.await(route::isFinishing);
        assertEquals("1", loginState(route));
        assertNull(shadowOf(route).getNextStartedActivity());
    }

    @Test
    public void anExpiredTokenIsClearedAndTheLoginScreenOpens() throws Exception {
        UserData.setLoginData(app, "1000", MOBILE, "stale-token");
        LocationPlace.setLocation(app, "1");
        next(startFromHost(), LoginActivity.class);
        // The rejected token is reset to the empty string in stored login data.
        assertEquals("", UserData.getLoginData(app).strToken);
    }

    @Test
    @Config(shadows = GeocoderShadow.class)
    public void theLocationServicesAnswerRoutesAndIsStored() throws Exception {
        // An address with country code DE sends the route to ForeignLoginActivity and stores
        // location "2".
        Steps.placeTheDevice(52.52, 13.40, "DE");
        next(startFromHost(), ForeignLoginActivity.class);
        assertEquals("2", LocationPlace.getLocation(app).locationWhere);
    }

    @Test
    public void skipWithDontAskAgainGives0AndTheNextStartGives0AtOnce() throws Exception {
        LocationPlace.setLocation(app, "1");
        TransparentActivity route = startFromHost();
        LoginActivity login = next(route, LoginActivity.class);
        ((CheckBox) login.findViewById(R.id.cb_no_more_ask)).setChecked(true);
        click(login, R.id.tv_skip);
        handBack(login, route);
        assertEquals("0", loginState(route));
        // No await is needed, so the stored choice must make the route finish within setup().
        TransparentActivity again = startFromHost();
        assertEquals("0", loginState(again));
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
