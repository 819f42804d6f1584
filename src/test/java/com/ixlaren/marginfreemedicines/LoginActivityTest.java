/*
 * Drives LoginActivity through Robolectric and checks the result. Each test builds the screen,
 * types a user name and password, and clicks login. It then checks the toast, the next started
 * activity and what SessionManager has stored. Replies from the server arrive later, so the checks
 * that need them wait through StubBackend.waitFor first; the empty-field refusal is checked at
 * once. StubBackend is reset before each test, and its state is read to show whether a login
 * reached it.
 */
package com.ixlaren.marginfreemedicines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.ixlaren.marginfreemedicines.session.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        StubBackend.reset();
    }

    /**
     * Builds a fresh, set-up LoginActivity on every call and returns it, so callers can inspect
     * its toast or the activity it started.
     */
    private LoginActivity submit(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginUserName)).setText(user);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    @Test
    public void emptyFieldsAreRefusedAndNothingIsSent() throws Exception {
        submit("sales1", "");
        assertEquals("Please enter User Name and Password", ShadowToast.getTextOfLatestToast());
        // An empty tokens object shows that the refused form never produced a login on
        // StubBackend.
        assertEquals(0, StubBackend.state().getJSONObject("tokens").length());
    }

    @Test
    public void wrongPasswordShowsTheRefusal() throws Exception {
        LoginActivity login = submit("sales1", "wrong");
        // The refusal toast appears only after the server answers, so the test polls for it.
        StubBackend.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        // With no started activity and no session, a failed login stays on this screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(!new SessionManager(login).isLoggedIn());
    }

    @Test
    public void rightPasswordStoresSessionAndOpensHomeAndLaterStartsGoStraightThere() throws Exception {
        LoginActivity login = submit("sales1", "pass1");
        // The test reads the started intent only after finishing shows that the successful reply
        // has been handled.
        StubBackend.waitFor(login::isFinishing);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(MainSalesmanActivity.class.getName(), home.getComponent().getClassName());
        SessionManager session = new SessionManager(login);
        // Id, userType and stockistId come from the server's reply for sales1.
        assertEquals("2001", session.getUserDetails().get("Id"));
        assertEquals("Salesman", session.getUserDetails().get("userType"));
        assertEquals("501", session.getUserDetails().get("stockistId"));

        // A second LoginActivity built while the session is saved finishes at once and opens the
        // salesman home, without the form being used.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(MainSalesmanActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checkLoginSendsAScreenWithoutSessionToLogin() {
        // With no session stored, checkLogin starts LoginActivity from the application context, so
        // the start is read from the application's shadow.
        new SessionManager(RuntimeEnvironment.getApplication()).checkLogin();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
