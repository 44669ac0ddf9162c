/*
 * Runs the login module's screens under Robolectric against an account server process started by
 * the AccountServer rule. The tests wait on that process's printed lines to learn codes and to see
 * what was sent. Steps supplies the typing, clicking and login helpers, and StandIn.await pumps
 * the main looper in real time until a condition holds. The tests cover registration, validation
 * toasts, network failure, completing the profile, a password change, and a refused token handing
 * the user to ForeignLoginActivity.
 */
package com.dalmelia.learn.loginmodule;

import static com.dalmelia.learn.loginmodule.Steps.MOBILE;
import static com.dalmelia.learn.loginmodule.Steps.PASSWORD;
import static com.dalmelia.learn.loginmodule.Steps.click;
import static com.dalmelia.learn.loginmodule.Steps.logIn;
import static com.dalmelia.learn.loginmodule.Steps.loginState;
import static com.dalmelia.learn.loginmodule.Steps.next;
import static com.dalmelia.learn.loginmodule.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.dalmelia.StandIn;
import com.dalmelia.learn.loginmodule.center.ChangePasswordActivity;
import com.dalmelia.learn.loginmodule.foreign.ForeignLoginActivity;
import com.dalmelia.learn.loginmodule.userdata.LocationPlace;
import com.dalmelia.learn.loginmodule.userdata.UserData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginModuleTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit requires rule fields to be public, and it makes a new test instance for each test, so
     * each test gets its own AccountServer.
     */
    @Rule
    public final Steps.AccountServer server = new Steps.AccountServer();

    /**
     * setup() takes the activity through create, start, resume and visible before it is returned.
     */
    private static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    @Test
    public void registersWithTheServersCodeAndHandsBackTheNumber() throws Exception {
        RegisterActivity register = open(RegisterActivity.class);
        // Waits until the private mMapCountry field, read by reflection, is non-empty before any
        // typing starts.
        StandIn.await(() -> !ReflectionHelpers.<Map<?, ?>>getField(register, "mMapCountry").isEmpty());
        TextView getCode = register.findViewById(R.id.tv_request_verify_code);
        type(register, R.id.edt_user_phone_number, "13900000000");
        assertEquals(Color.BLACK, getCode.getCurrentTextColor());
        click(register, R.id.tv_request_verify_code);
        assertFalse("the countdown runs", getCode.isClickable());
        // Drops everything through the last colon and space, so a line ending in ": 482913" leaves
        // "482913".
        String code = server.standIn.awaitLine("verification code for 13900000000: ").replaceAll(".*: ", "");
        type(register, R.id.edt_verify_code, code);
        type(register, R.id.edt_set_pwd, "newpass1");
        click(register, R.id.btn_register);
        String signup = server.standIn.awaitLine("signup of 13900000000: ");
        for (String field : new String[]{"province_id=Guangdong", "city_id=Shenzhen", "map_coordinates=114.0579,22.5431"}) {
            assertTrue(signup, signup.contains(field));
        }
        // await returns quietly after 200 passes of 50 ms if the condition never holds, so the
        // asserts that follow are what fail the test.
        StandIn.await(() -> UserData.getLoginData(app).strUserName.equals("13900000000"));
        assertEquals("Registered", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(register.isFinishing());
        assertEquals("13900000000", shadowOf(register).getResultIntent().getStringExtra("LAST_USER"));
    }

    @Test
    public void aSignupAnsweredAfterTheScreenIsLeftStillSavesTheNumber() throws Exception {
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        RegisterActivity register = controller.get();
        type(register, R.id.edt_user_phone_number, "13900000000");
        click(register, R.id.tv_request_verify_code);
        type(register, R.id.edt_verify_code, server.standIn.awaitLine("verification code for 13900000000: ").replaceAll(".*: ", ""));
        type(register, R.id.edt_set_pwd, "newpass1");
        // The click is followed at once by destroying the activity, so the signup answer arrives
        // with no live screen and must still be stored.
        register.findViewById(R.id.btn_register).performClick();
        controller.pause().stop().destroy();
        StandIn.await(() -> UserData.getLoginData(app).strUserName.equals("13900000000"));
        assertEquals("13900000000", UserData.getLoginData(app).strUserName);
    }

    @Test
    public void aBadNumberOrPasswordShowsItsToast() {
        RegisterActivity register = open(RegisterActivity.class);
        // 23900000000 starts with 2, and checkMobile accepts only eleven digits starting with 1.
        type(register, R.id.edt_user_phone_number, "23900000000");
        type(register, R.id.edt_verify_code, "123456");
        type(register, R.id.edt_set_pwd, "newpass1");
        click(register, R.id.btn_register);
        assertEquals(register.getString(R.string.lm_constant_error_photo_number), ShadowToast.getTextOfLatestToast());
        type(register, R.id.edt_user_phone_number, "13900000000");
        // new-pass holds a hyphen, which is outside the letters and digits checkPassword allows.
        type(register, R.id.edt_set_pwd, "new-pass");
        // One second matches the 1000 ms gap NoDoubleClickListener needs between clicks it passes
        // on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(register, R.id.btn_register);
        assertEquals(register.getString(R.string.lm_constant_error_password_number), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNetworkFailureShowsCheckNetAndStopsTheCountdown() throws Exception {
        // Closing the server process first makes the code request fail at the network level.
        server.standIn.close();
        RegisterActivity register = open(RegisterActivity.class);
        TextView getCode = register.findViewById(R.id.tv_request_verify_code);
        type(register, R.id.edt_user_phone_number, "13900000000");
        click(register, R.id.tv_request_verify_code);
        StandIn.await(() -> register.getString(R.string.lm_check_net).equals(ShadowToast.getTextOfLatestToast()));
        // This assert, not the await above, fails the test if the toast never appears.
        assertEquals(register.getString(R.string.lm_check_net), ShadowToast.getTextOfLatestToast());
        // The failure must also end the countdown, so the get-code text is back and the view is
        // clickable again.
        assertEquals(register.getString(R.string.lm_get_verification_code), getCode.getText().toString());
        assertTrue(getCode.isClickable());
    }

    @Test
    public void completesTheProfileAfterTheLogin() throws Exception {
        LoginSuccessActivity profile = logIn(open(LoginActivity.class), MOBILE, PASSWORD);
        assertEquals(profile.getString(R.string.lm_input_email), ((EditText) profile.findViewById(R.id.edt_email)).getHint().toString());
        type(profile, R.id.edt_childname, "Mia");
        type(profile, R.id.edt_email, "mia@example.com");
        // Submit stays disabled with the name and email filled until a birthday is chosen.
        assertFalse(profile.findViewById(R.id.btn_success_submit).isEnabled());
        click(profile, R.id.tv_child_birthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 4 is May and the field must read 2018-05-06.
        picker.updateDate(2018, 4, 6);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the main looper before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2018-05-06", ((TextView) profile.findViewById(R.id.tv_child_birthday)).getText().toString());
        assertTrue(profile.findViewById(R.id.btn_success_submit).isEnabled());
        click(profile, R.id.btn_success_submit);
        String saved = server.standIn.awaitLine("profile of " + MOBILE);
        // The saved profile line must hold the nickname value, the birthday and the email.
        assertTrue(saved, saved.contains("nickname=TWlh") && saved.contains("birthday=2018-05-06") && saved.contains("email=mia@example.com"));
        StandIn.await(profile::isFinishing);
        assertEquals("1", loginState(profile));
    }

    @Test
    public void changesThePassword() throws Exception {
        logIn(open(LoginActivity.class), MOBILE, PASSWORD);
        // recreate() destroys and rebuilds the activity, so the check below covers a second
        // creation while the login is already stored.
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().recreate().get();
        assertFalse("the screen stays open when it is made again", change.isFinishing());
        click(change, R.id.iv_new_pwd_mode);
        assertTrue("the eye hides the password", ((EditText) change.findViewById(R.id.edt_new_pwd)).getTransformationMethod() instanceof PasswordTransformationMethod);
        type(change, R.id.edt_old_pwd, PASSWORD);
        // "bad" has three characters, below the six-character minimum of checkPassword.
        type(change, R.id.edt_new_pwd, "bad");
        click(change, R.id.btn_submit);
        assertEquals(change.getString(R.string.lm_constant_error_password_number), ShadowToast.getTextOfLatestToast());
        type(change, R.id.edt_new_pwd, "secret2");
        // Same one-second gap as before, so the second click on submit is handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(change, R.id.btn_submit);
        StandIn.await(change::isFinishing);
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTokenThatTheServerRefusesIsClearedAndTheLoginsStateIsHandedOn() throws Exception {
        // Seeds a stored login whose token the server refuses, plus a stored location, before the
        // screen opens.
        UserData.setLoginData(app, "1000", MOBILE, "stale-token");
        LocationPlace.setLocation(app, "2");
        ChangePasswordActivity change = open(ChangePasswordActivity.class);
        type(change, R.id.edt_old_pwd, PASSWORD);
        type(change, R.id.edt_new_pwd, "secret2");
        click(change, R.id.btn_submit);
        // The refused token must lead to ForeignLoginActivity and leave the stored token empty,
        // which is what clearUserToken writes.
        Activity login = next(change, ForeignLoginActivity.class);
        assertEquals("", UserData.getLoginData(app).strToken);
        // Plays the login screen returning RESULT_OK with loginState 1 to the password screen that
        // started it; loginState(change) must then give that value.
        shadowOf(change).receiveResult(login.getIntent(), Activity.RESULT_OK, new Intent().putExtra("loginState", "1"));
        assertEquals("1", loginState(change));
    }
}
