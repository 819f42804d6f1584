/*
 * Drives the customer side of the app in Robolectric against StubBackend, which each test resets
 * first. One test logs in through the login screen and walks the dashboard: location search, the
 * full list, support call and chat, and QR entry. The others start from a session written straight
 * into SessionManager. They check the order list, the order page, UPI payment results and the
 * prescription download, and that a page left before a delayed answer arrives starts nothing and
 * leaves no dialog open. StubBackend.set changes how the backend answers, and state and requests
 * expose what it recorded.
 */
package com.ixlaren.marginfreemedicines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.ixlaren.marginfreemedicines.adapter.LocationAutoCompleteAdapter;
import com.ixlaren.marginfreemedicines.custom.DelayAutoCompleteTextView;
import com.ixlaren.marginfreemedicines.fragment.CustomerViewOrderCTFragment;
import com.ixlaren.marginfreemedicines.session.SessionManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomerHomeTest {

    @Before
    public void setUp() throws Exception {
        StubBackend.reset();
    }

    /**
     * Returns the text of textId in each child row of the RecyclerView listId; if the list is not
     * on screen the result is empty rather than an error.
     */
    private static List<String> rows(Activity activity, int listId, int textId) {
        RecyclerView list = activity.findViewById(listId);
        List<String> texts = new ArrayList<>();
        if (list != null) {
            // The window is never laid out here: lay the list out by hand.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            // Measured and laid out at a fixed 1080 by 1920 so the adapter binds rows and
            // getChildCount reports them.
            list.layout(0, 0, 1080, 1920);
        }
        // Only rows laid out within that size are read.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Skips the login screen: writes a customer session with id 3001 and no stockist id directly,
     * then opens the customer home.
     */
    private static MainCustomerActivity customerHome() throws Exception {
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("3001", "cust1", "Customer", "", "t", null);
        MainCustomerActivity home = Robolectric.buildActivity(MainCustomerActivity.class).setup().get();
        // An always-true condition, used as elsewhere in these tests after startup, before any
        // check is made.
        StubBackend.waitFor(() -> true);
        return home;
    }

    /**
     * Logs in as cust1 through the login form, then follows the started intent into the customer
     * home, so the session comes from the login reply.
     */
    @Test
    public void dashboardFindsPharmaciesSupportAndQr() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginUserName)).setText("cust1");
        ((EditText) login.findViewById(R.id.loginPassword)).setText("pass1");
        login.findViewById(R.id.loginButton).performClick();
        // The login screen finishes itself once it has started the home screen.
        StubBackend.waitFor(login::isFinishing);
        Intent homeIntent = shadowOf(login).getNextStartedActivity();
        assertEquals(MainCustomerActivity.class.getName(), homeIntent.getComponent().getClassName());
        MainCustomerActivity home = Robolectric.buildActivity(MainCustomerActivity.class, homeIntent).setup().get();
        StubBackend.waitFor(() -> true);
        assertEquals("cust1", text(home, R.id.sessionUserName));

        home.findViewById(R.id.searchButton).performClick();
        // Searching before a location is picked only shows a toast.
        assertEquals("Please select a Location", ShadowToast.getTextOfLatestToast());

        DelayAutoCompleteTextView box = home.findViewById(R.id.locationListTextView);
        box.requestFocus();
        box.setText("Kal");
        // Advances the main looper one second so the delayed autocomplete box sends its query for
        // Kal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        LocationAutoCompleteAdapter places = (LocationAutoCompleteAdapter) box.getAdapter();
        StubBackend.waitFor(() -> places.getCount() > 0);
        assertEquals("Ernakulam", places.getItem(0).getDistrict());
        // The window is never laid out here, so the box does not open its list by itself.
        box.showDropDown();
        ListView dropDown = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        // Clicking the first suggestion writes its place name into the box.
        dropDown.performItemClick(dropDown.getAdapter().getView(0, null, dropDown), 0, 0);
        assertEquals("Kaloor", box.getText().toString());
        home.findViewById(R.id.searchButton).performClick();
        // Searching that location lists one pharmacy.
        StubBackend.waitFor(() -> rows(home, R.id.supplierList, R.id.sellerName).size() > 0);
        assertEquals(Arrays.asList("Sree Krishna Medicals"), rows(home, R.id.supplierList, R.id.sellerName));

        home.onBackPressed();
        StubBackend.waitFor(() -> home.findViewById(R.id.searchIcon) != null);
        home.findViewById(R.id.searchIcon).performClick();
        // The search icon lists three pharmacies.
        StubBackend.waitFor(() -> rows(home, R.id.supplierList, R.id.sellerName).size() == 3);
        home.onBackPressed();
        StubBackend.waitFor(() -> home.findViewById(R.id.CallCustomerSupport) != null);

        // The shadow records started activities, so each support action is checked by the intent
        // it starts.
        ShadowActivity shadow = shadowOf(home);
        home.findViewById(R.id.CallCustomerSupport).performClick();
        StubBackend.waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent dial = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the support number in a tel URI.
        assertEquals("+910000000000", dial.getData().getSchemeSpecificPart());

        home.findViewById(R.id.ChatCustomerSupport).performClick();
        StubBackend.waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent chat = shadow.getNextStartedActivity();
        assertEquals("com.whatsapp", chat.getPackage());
        assertTrue(chat.getData().toString().contains("phone=+910000000000"));
        // With activity checking on, starting an intent that nothing resolves throws, which makes
        // the chat app look absent and brings the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        home.findViewById(R.id.ChatCustomerSupport).performClick();
        StubBackend.waitFor(() -> "Whatsapp not available...".equals(ShadowToast.getTextOfLatestToast()));
        // Turned back off so that later starts in this test are not checked.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        home.findViewById(R.id.scanQRCode).performClick();
        Intent scanIntent = shadow.getNextStartedActivity();
        assertEquals(StartScanQRActivity.class.getName(), scanIntent.getComponent().getClassName());
        StartScanQRActivity scan = Robolectric.buildActivity(StartScanQRActivity.class, scanIntent).setup().get();
        Intent scanner = shadowOf(scan).getNextStartedActivityForResult().intent;
        // Feeds a scanned code of 1003 back as the scanner's result; the scan screen then starts
        // the customer home for that code.
        shadowOf(scan).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "1003"));
        MainCustomerActivity fromQr = Robolectric.buildActivity(MainCustomerActivity.class, shadowOf(scan).getNextStartedActivity()).setup().get();
        StubBackend.waitFor(() -> rows(fromQr, R.id.supplierList, R.id.sellerName).size() > 0);
        // The home opened from the QR code lists only that code's pharmacy.
        assertEquals(Arrays.asList("Lakshmi Medical Store"), rows(fromQr, R.id.supplierList, R.id.sellerName));
    }

    /**
     * Opens My orders from the drawer and checks the four orders, the order page with and without
     * a pay button, a UPI payment and the prescription download.
     */
    @Test
    public void myOrdersShowPayAndDownload() throws Exception {
        MainCustomerActivity home = customerHome();
        NavigationView nav = home.findViewById(R.id.nav_view_customer);
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_customer_order));
        // Four status rows in this order, one per status.
        StubBackend.waitFor(() -> rows(home, R.id.customerOrderList, R.id.orderStatus).size() == 4);
        assertEquals(Arrays.asList("Waiting For Approval", "Waiting For Payment", "Preparing Your Order", "Order Completed"),
                rows(home, R.id.customerOrderList, R.id.orderStatus));

        // 7004 waits for approval: no pay button.
        ((RecyclerView) home.findViewById(R.id.customerOrderList)).getChildAt(0).performClick();
        // The order page is ready once its status text is filled in.
        StubBackend.waitFor(() -> home.findViewById(R.id.displayOrderStatus) != null && text(home, R.id.displayOrderStatus).length() > 0);
        assertEquals(View.GONE, home.findViewById(R.id.paymentActionButton).getVisibility());
        home.onBackPressed();
        StubBackend.waitFor(() -> rows(home, R.id.customerOrderList, R.id.orderStatus).size() == 4);

        ((RecyclerView) home.findViewById(R.id.customerOrderList)).getChildAt(1).performClick();
        StubBackend.waitFor(() -> home.findViewById(R.id.displayOrderStatus) != null && text(home, R.id.displayOrderStatus).length() > 0);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(CustomerViewOrderCTFragment.class.getName()) != null);
        assertEquals("Sree Krishna Medicals", text(home, R.id.displayShopName));
        assertEquals("Waiting For Payment", text(home, R.id.displayOrderStatus));
        assertEquals("BILL AMOUNT : 452.50", text(home, R.id.billAmount));
        assertEquals("Antibiotic course, 5 days", text(home, R.id.displayRemarks));
        assertEquals(View.VISIBLE, home.findViewById(R.id.paymentActionButton).getVisibility());

        home.findViewById(R.id.paymentActionButton).performClick();
        // The pay button starts a UPI app for a result; the payee and the amount come from the
        // order.
        Intent pay = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.apps.nbu.paisa.user", pay.getPackage());
        assertEquals("skmedicals@okaxis", pay.getData().getQueryParameter("pa"));
        assertEquals("452.50", pay.getData().getQueryParameter("am"));
        // A successful UPI reply; its txnRef is what ends up as the stored transaction id.
        shadowOf(home).receiveResult(pay, Activity.RESULT_OK,
                new Intent().putExtra("response", "txnId=T1&responseCode=00&Status=SUCCESS&txnRef=REF42"));
        StubBackend.waitFor(() -> home.findViewById(R.id.paymentDoneButton).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.paymentActionButton).getVisibility());
        // StubBackend recorded exactly one payment, for order 7003.
        JSONArray payments = StubBackend.state().getJSONArray("customerPayments");
        assertEquals(1, payments.length());
        assertEquals("7003", payments.getJSONObject(0).getString("orderNo"));
        assertEquals("REF42", payments.getJSONObject(0).getString("transactionId"));

        home.findViewById(R.id.downloadButton).performClick();
        DownloadManager dm = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
        // One download request is queued, for the order's prescription image.
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertTrue(shadowOf(shadowOf(dm).getRequest(0)).getUri().toString().endsWith("prescription-7003.png"));
    }

    /**
     * Waits until the stand-in has had the request, then long enough for its 1 s late answer to come.
     * Later requests are answered at once, so none is left to arrive during the next test.
     */
    private static void awaitLateAnswer(String path, int count) throws Exception {
        // Polls every 20 ms for up to 20 s until the backend has seen count requests to path.
        long deadline = System.currentTimeMillis() + 20000;
        while (StubBackend.requests(path).size() < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        // Requests from here on are answered at once.
        StubBackend.set("{\"delay\": 0}");
        StubBackend.idleFor(1500);
    }

    /**
     * Passes only if every dialog shown during the test is closed.
     */
    private static void assertNoDialogLeft() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    /**
     * With a null contact list the call button only toasts; then a delayed answer that arrives
     * after the user has left the dashboard must start nothing and leave no dialog.
     */
    @Test
    public void supportWithoutANumberSaysSoAndLeavingDropsTheAnswer() throws Exception {
        // nullLists makes the named path answer with no list.
        StubBackend.set("{\"nullLists\":[\"/adminhome/getcontact\"]}");
        MainCustomerActivity home = customerHome();
        home.findViewById(R.id.CallCustomerSupport).performClick();
        StubBackend.waitFor(() -> "No Data Available...".equals(ShadowToast.getTextOfLatestToast()));

        // Lists come back again, and each answer is delayed by one second.
        StubBackend.set("{\"nullLists\":[], \"delay\": 1}");
        home.findViewById(R.id.CallCustomerSupport).performClick();
        // Reloads the dashboard before the delayed answer arrives, so the first page's view is
        // gone when it comes.
        home.loadPage(new SessionManager(home).getUserDetails(), R.id.nav_dashboard, null);
        // Ends the page's exit animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Two requests: one from the first click and one from the second.
        awaitLateAnswer("/adminhome/getcontact", 2);
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        assertNoDialogLeft();
    }

    @Test
    public void leavingAnOrderBeforeItLoadsDropsTheAnswer() throws Exception {
        MainCustomerActivity home = customerHome();
        // Answers from here on come one second late, so the order details are still pending when
        // the page is left.
        StubBackend.set("{\"delay\": 1}");
        CustomerViewOrderCTFragment orderPage = new CustomerViewOrderCTFragment();
        Bundle args = new Bundle();
        args.putString("orderNo", "7003");
        orderPage.setArguments(args);
        home.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContent, orderPage).addToBackStack(null).commit();
        // Runs the transaction now, so the page's view and its request exist before the page is
        // left.
        home.getSupportFragmentManager().executePendingTransactions();
        // Switches to My orders, replacing the order page.
        home.loadPage(new SessionManager(home).getUserDetails(), R.id.nav_customer_order, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The order page has no view left when its answer arrives.
        assertEquals(null, orderPage.getView());
        awaitLateAnswer("/retailerhome/getcustomerorderdetails", 1);
        assertNoDialogLeft();
    }

    /**
     * Feeds UPI results straight to onActivityResult.
     */
    @Test
    public void readsUpiAnswers() throws Exception {
        MainCustomerActivity home = customerHome();
        CustomerViewOrderCTFragment orderPage = new CustomerViewOrderCTFragment();
        Bundle args = new Bundle();
        args.putString("orderNo", "7003");
        orderPage.setArguments(args);
        home.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContent, orderPage).commitNow();
        StubBackend.waitFor(() -> text(home, R.id.displayOrderStatus).length() > 0);

        // 123 is the request code these tests use for UPI results; a cancel only shows a toast.
        home.onActivityResult(123, Activity.RESULT_CANCELED, null);
        assertEquals("Payment cancelled by user...", ShadowToast.getTextOfLatestToast());
        // A FAILURE status shows a toast and records no payment.
        home.onActivityResult(123, Activity.RESULT_OK, new Intent().putExtra("response", "txnId=T2&responseCode=ZM&Status=FAILURE&txnRef=R2"));
        assertEquals("Transaction failed.Please try again...", ShadowToast.getTextOfLatestToast());
        StubBackend.waitFor(() -> true);
        assertEquals(0, StubBackend.state().getJSONArray("customerPayments").length());

        // Status is matched regardless of case, and ApprovalRefNo is taken as the transaction id
        // when there is no txnRef.
        home.onActivityResult(123, Activity.RESULT_OK, new Intent().putExtra("response", "Status=success&ApprovalRefNo=AP7"));
        StubBackend.waitFor(() -> home.findViewById(R.id.paymentDoneButton).getVisibility() == View.VISIBLE);
        assertEquals("AP7", StubBackend.state().getJSONArray("customerPayments").getJSONObject(0).getString("transactionId"));
    }
}
