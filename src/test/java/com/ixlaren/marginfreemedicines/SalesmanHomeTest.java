/*
 * Tests MainSalesmanActivity and the QR scan screen, with a Salesman session for user 2001 created
 * before every test. Most checks wait on StubBackend for work that finishes after setup: the offer
 * slider, the server popup, device token registration, and the version and active-user checks.
 * tearDown dismisses any alert dialog or popup window left showing, so the next test starts with
 * none open. devices reads the tokens StubBackend holds for 2001, and token reads the current
 * Firebase instance token to compare against them.
 */
package com.ixlaren.marginfreemedicines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.glide.slider.library.SliderLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ixlaren.marginfreemedicines.custom.CommonFunction;
import com.ixlaren.marginfreemedicines.custom.DBHelper;
import com.ixlaren.marginfreemedicines.fragment.CreateOrderSMFragment;
import com.ixlaren.marginfreemedicines.model.Constants;
import com.ixlaren.marginfreemedicines.model.Product;
import com.ixlaren.marginfreemedicines.session.SessionManager;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SalesmanHomeTest {
    /**
     * The application context, shared by the session, DBHelper and the system services used below.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private SessionManager session;

    @Before
    public void setUp() throws Exception {
        StubBackend.reset();
        session = new SessionManager(context);
        // Every test starts already logged in as salesman 2001, so start() opens the home screen
        // without going through login.
        session.createLoginSession("2001", "sales1", "Salesman", "Ernakulam", "t", "501");
    }

    @After
    public void tearDown() {
        // Dismisses whatever a test left open, so no dialog or popup carries over into the next
        // test.
        if (CommonFunction.isAlertDialogShowing()) {
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null) {
            popup.dismiss();
        }
    }

    private MainSalesmanActivity start() {
        return Robolectric.buildActivity(MainSalesmanActivity.class).setup().get();
    }

    private static String token() {
        // getResult requires the instance-id task to have completed already.
        return FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
    }

    private JSONArray devices() throws Exception {
        // optJSONArray returns null while user 2001 has no registered devices.
        return StubBackend.state().getJSONObject("devices").optJSONArray("2001");
    }

    @Test
    public void homeShowsUserSliderAndServerMessageAndRegistersTheDevice() throws Exception {
        MainSalesmanActivity home = start();
        assertEquals("sales1", ((TextView) home.findViewById(R.id.sessionUserName)).getText().toString());
        assertEquals("Salesman", ((TextView) home.findViewById(R.id.sessionUserType)).getText().toString());

        SliderLayout slider = home.findViewById(R.id.slider);
        // Waits for all three at once: offers in the slider, the server popup showing, and
        // fcmRegistration in the session equal to the current token.
        StubBackend.waitFor(() -> slider.getSliderCount() > 0 && CommonFunction.isPopupWindowShowing()
                && token().equals(session.getUserDetails().get("fcmRegistration")));
        // Exactly one device is registered, and it holds that token.
        assertEquals(1, devices().length());
        assertEquals(token(), devices().getString(0));

        slider.getSlider(0).getView().performClick();
        View offer = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Tapping a slide opens a popup titled with the title in that slide's bundle.
        assertEquals(slider.getSlider(0).getBundle().getString("title"),
                ((TextView) offer.findViewById(R.id.displayTitle)).getText().toString());
    }

    /** The update dialogs shown so far: the ones with the "Update Application" button. */
    private static List<AlertDialog> updateDialogs() {
        List<AlertDialog> found = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Matching on the positive button's text excludes other alert dialogs shown along the
            // way.
            if (dialog instanceof AlertDialog && ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE) != null
                    && "Update Application".contentEquals(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).getText())) {
                found.add((AlertDialog) dialog);
            }
        }
        return found;
    }

    @Test
    public void outdatedAppShowsTheUpdateDialogInsteadOfThePopupAgainAfterRotation() throws Exception {
        StubBackend.set("{\"outdated\": true}");
        // The popup from before setup is kept, to show that no new popup opens for an outdated
        // app.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ActivityController<MainSalesmanActivity> controller = Robolectric.buildActivity(MainSalesmanActivity.class).setup();
        StubBackend.waitFor(() -> updateDialogs().size() == 1);
        assertTrue(before == shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        // The update dialog cannot be cancelled.
        assertFalse(shadowOf(updateDialogs().get(0)).isCancelable());

        // After the activity is recreated, a second update dialog must be shown.
        controller.recreate();
        StubBackend.waitFor(() -> updateDialogs().size() == 2 && updateDialogs().get(1).isShowing());
    }

    @Test
    public void inactiveSalesmanIsLoggedOut() throws Exception {
        // Marks 2001 inactive on the server, so the home screen finishes and the session ends.
        StubBackend.set("{\"userId\": \"2001\", \"active\": false}");
        MainSalesmanActivity home = start();
        StubBackend.waitFor(home::isFinishing);
        assertFalse(session.isLoggedIn());
    }

    @Test
    public void unchangedTokenSkipsRegistrationButStillChecksTheLogin() throws Exception {
        StubBackend.set("{\"userId\": \"2001\", \"active\": false}");
        MainSalesmanActivity home = start();
        // Calls sendDeviceIdToServer directly with the same old and new token. Registration is
        // skipped, yet the login check still runs and finishes the inactive user's home screen.
        CommonFunction.sendDeviceIdToServer(home, context, new Object(), com.android.volley.toolbox.Volley.newRequestQueue(context),
                "2001", "Salesman", "same", "same");
        StubBackend.waitFor(home::isFinishing);
        JSONArray devices = devices();
        // Either no device list exists, or the one that exists never received same.
        assertTrue(devices == null || devices.toString().indexOf("same") < 0);
    }

    @Test
    public void noNetworkShowsTheRedSnackbar() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection when the home screen is set up.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainSalesmanActivity home = start();
        // The Snackbar text view is looked up by the material library's id.
        TextView text = home.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Sorry! Not connected to internet", text.getText().toString());
        assertEquals(android.graphics.Color.RED, text.getCurrentTextColor());
    }

    /**
     * Opens the logout question from the options menu and presses the given button on the latest
     * alert.
     */
    private void logoutFromMenu(MainSalesmanActivity home, int button) {
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
    }

    @Test
    public void logoutYesClearsEverythingAndNoKeepsIt() throws Exception {
        MainSalesmanActivity home = start();
        // Waits for registration first, so the logout below can be seen to remove the device.
        StubBackend.waitFor(() -> token().equals(session.getUserDetails().get("fcmRegistration")));
        Product line = new Product();
        line.setProductId("1");
        line.setStockId(501);
        // A cart line for retailer 1001 under stockist 501, which logout should remove.
        line.setRetailerId("1001");
        line.setAmount(BigDecimal.TEN);
        new DBHelper(context).insertProduct(line);

        // No keeps both the session and the cart line.
        logoutFromMenu(home, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(session.isLoggedIn());
        assertEquals(1, new DBHelper(context).getAllOrderGroupByRetailer().size());

        // Yes ends the session, empties the cart, removes the device from StubBackend's list for
        // 2001 and starts LoginActivity.
        logoutFromMenu(home, DialogInterface.BUTTON_POSITIVE);
        StubBackend.waitFor(home::isFinishing);
        assertFalse(session.isLoggedIn());
        assertTrue(new DBHelper(context).getAllProductByStockId(501).isEmpty());
        assertEquals(0, devices().length());
        assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerLogoutAsksTheSameQuestionAndShareSendsTheChooser() {
        MainSalesmanActivity home = start();
        // The drawer's logout asks the same question as the menu.
        home.onNavigationItemSelected(new RoboMenuItem(R.id.nav_logout));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Account Will Be logout. Are you sure?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // Share wraps a plain-text ACTION_SEND in a chooser.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
    }

    @Test
    public void qrAnswerOpensCreateOrderWithTheCodeAndANonNumberIsRefused() {
        MainSalesmanActivity home = start();
        // The QR button starts StartScanQRActivity, which then asks for a scan result through
        // SCAN_ACTION.
        home.findViewById(R.id.fabQR).performClick();
        Intent scanScreen = shadowOf(home).getNextStartedActivity();
        assertEquals(StartScanQRActivity.class.getName(), scanScreen.getComponent().getClassName());

        StartScanQRActivity scan = Robolectric.buildActivity(StartScanQRActivity.class, scanScreen).setup().get();
        Intent scanner = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(StartScanQRActivity.SCAN_ACTION, scanner.getAction());
        // The numeric result 1002 goes back to the salesman home as an int extra.
        shadowOf(scan).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "1002"));
        Intent back = shadowOf(scan).getNextStartedActivity();
        assertEquals(MainSalesmanActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(1002, back.getIntExtra(Constants.QRCODE_DATA, 0));

        // A home screen built from that intent opens CreateOrderSMFragment, tagged with its class
        // name, carrying the QR flag and code.
        MainSalesmanActivity fromQR = Robolectric.buildActivity(MainSalesmanActivity.class, back).setup().get();
        Fragment page = fromQR.getSupportFragmentManager().findFragmentByTag(CreateOrderSMFragment.class.getName());
        assertTrue(page.getArguments().getBoolean(Constants.IS_FROM_QR_SCREEN));
        assertEquals(1002, page.getArguments().getInt(Constants.QRCODE_DATA));

        StartScanQRActivity bad = Robolectric.buildActivity(StartScanQRActivity.class).setup().get();
        // A result that is not a number shows a toast instead of returning to the home screen.
        shadowOf(bad).receiveResult(shadowOf(bad).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "not-a-number"));
        assertEquals("Invalid QR Code...", ShadowToast.getTextOfLatestToast());
        // Drains every intent started afterwards and accepts only further scan requests.
        for (Intent next; (next = shadowOf(bad).getNextStartedActivity()) != null; ) {
            assertEquals(StartScanQRActivity.SCAN_ACTION, next.getAction());
        }
    }

    @Test
    public void roundStrAmountGivesZeroForText() {
        // Text that is not a number gives zero instead of an exception.
        assertEquals(0, Constants.roundStrAmount("abc").compareTo(BigDecimal.ZERO));
        // The tie 12.345 gives 12.34, not 12.35.
        assertEquals("12.34", Constants.roundStrAmount("12.345").toPlainString());
    }
}
