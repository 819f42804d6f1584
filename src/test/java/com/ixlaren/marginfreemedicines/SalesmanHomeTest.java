package com.ixlaren.marginfreemedicines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SalesmanHomeTest {

    @Before
    public void setUp() throws Exception {
        StubBackend.reset();
    }

    @Test
    public void loginOpensSalesmanHome() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginUserName)).setText("sales1");
        ((EditText) login.findViewById(R.id.loginPassword)).setText("pass1");
        login.findViewById(R.id.loginButton).performClick();
        StubBackend.waitFor(() -> shadowOf(login).getNextStartedActivity() != null || login.isFinishing());
        MainSalesmanActivity home = Robolectric.buildActivity(MainSalesmanActivity.class).setup().get();
        StubBackend.waitFor(() -> true);
        TextView name = home.findViewById(R.id.sessionUserName);
        assertEquals("sales1", name.getText().toString());
    }
}
