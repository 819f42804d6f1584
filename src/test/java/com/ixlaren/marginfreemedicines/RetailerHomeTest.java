/*
 * Tests the retailer home screen, MainRetailerActivity, and provides helpers that
 * RetailerOrderTest reuses through static imports. open writes a retailer session and builds the
 * activity into the static field home. page, await, list and pick all read that field, so open
 * must run first in each test. Pages are loaded with onLoadPage and then awaited, because fragment
 * changes and server replies land later. StubBackend.set changes what the backend reports before
 * the screen asks for it, covering the plus and search gates, plan payment over UPI, dashboard
 * search, banners and the notification bell.
 */
package com.ixlaren.marginfreemedicines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.glide.slider.library.SliderLayout;
import com.google.android.material.navigation.NavigationView;
import com.ixlaren.marginfreemedicines.fragment.CreateOrderRTFragment;
import com.ixlaren.marginfreemedicines.fragment.CustomerOrderFragment;
import com.ixlaren.marginfreemedicines.fragment.DashboardRTFragment;
import com.ixlaren.marginfreemedicines.fragment.PaymentPlanFragment;
import com.ixlaren.marginfreemedicines.session.SessionManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The retailer's home: login, plus access, payment, dashboard and the bell. */
@RunWith(RobolectricTestRunner.class)
public class RetailerHomeTest {
    /**
     * Holds the activity opened most recently, so every helper acts on the current test's screen.
     */
    static MainRetailerActivity home;

    @Before
    public void setUp() throws Exception {
        StubBackend.reset();
    }

    /**
     * Saves a Retailer session for the given id, with user name retail1 and nulls in the last two
     * fields, then builds the home activity and keeps it in home for the other helpers.
     */
    static MainRetailerActivity open(String id) throws Exception {
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(id, "retail1", "Retailer", "Ernakulam", null, null);
        home = Robolectric.buildActivity(MainRetailerActivity.class).setup().get();
        return home;
    }

    /**
     * This is whatever fragment fills fragmentContent, and it is null before any page has been
     * committed there.
     */
    static Fragment page() {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragmentContent);
    }

    /** Waits until the page is of the class, then returns it. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T await(Class<T> type) throws Exception {
        // Also waits for the fragment to be resumed, so its view exists when callers read it.
        StubBackend.waitFor(() -> type.isInstance(page()) && page().isResumed());
        // The cast matches, because the wait only ends once page() is an instance of type.
        return (T) page();
    }

    static RecyclerView list(int minItems) throws Exception {
        // The list is taken from the page showing when this is called, then awaited until the
        // adapter fills; for example, list(3) returns once three rows are loaded.
        RecyclerView list = page().getView().findViewById(R.id.list);
        StubBackend.waitFor(() -> list.getAdapter().getItemCount() >= minItems);
        return list;
    }

    /** Types the text and picks the first suggestion once the filter has answered. */
    static void pick(AutoCompleteTextView box, String text, int expected) throws Exception {
        // Passing false sets the text without starting the box's own filtering, so the filter run
        // below is the only one and its end can be awaited.
        box.setText(text, false);
        boolean[] done = {false};
        ((Filterable) box.getAdapter()).getFilter().filter(text, count -> done[0] = true);
        StubBackend.waitFor(() -> done[0]);
        // expected is the number of suggestions the filter produced for text.
        assertEquals(expected, box.getAdapter().getCount());
        // A ListView on the same adapter is passed as the parent, so the click listener can fetch
        // item 0 as a dropdown tap would.
        ListView dropDown = new ListView(home);
        dropDown.setAdapter(box.getAdapter());
        box.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
    }

    @Test
    public void loginOpensHomeWithPlanDaysAndNoPlus() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginUserName)).setText("retail1");
        ((EditText) login.findViewById(R.id.loginPassword)).setText("pass1");
        login.findViewById(R.id.loginButton).performClick();
        // peekNextStartedActivity leaves the intent in place, so the get below can still read it.
        StubBackend.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainRetailerActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // The home activity is built by hand, because Robolectric records the started intent but
        // does not launch it.
        home = Robolectric.buildActivity(MainRetailerActivity.class).setup().get();
        NavigationView nav = home.findViewById(R.id.nav_view_retailer);
        // The payment plan menu item carries an action view whose first child shows the plan days,
        // filled in after the server replies.
        TextView days = (TextView) ((LinearLayout) nav.getMenu().findItem(R.id.nav_payment_plan).getActionView()).getChildAt(0);
        StubBackend.waitFor(() -> "0 Days".equals(days.getText().toString()));
        assertEquals("Margin Free Medicines", home.getTitle().toString().trim());
        assertEquals(3, list(3).getAdapter().getItemCount());
    }

    @Test
    public void plusGateSendsLockedPagesToPaymentPageUntilGranted() throws Exception {
        open("1001");
        // Each locked entry is paired with the imageType the payment page receives: supplier gives
        // Search Products and customer order gives Prescription.
        int[] gates = {R.id.nav_supplier, R.id.nav_customer_order};
        String[] pictures = {"Search Products", "Prescription"};
        for (int i = 0; i < gates.length; i++) {
            home.onLoadPage(gates[i], null);
            assertEquals(pictures[i], await(PaymentPlanFragment.class).getArguments().getString("imageType"));
        }
        // Once StubBackend reports plus and search for user 1001, loading customer order first
        // updates plus access in the session and then opens the real page.
        StubBackend.set("{\"userId\":\"1001\",\"isPlus\":true,\"isSearchEnabled\":true}");
        home.onLoadPage(R.id.nav_customer_order, null);
        StubBackend.waitFor(() -> new SessionManager(home).isHavePlusAccess());
        assertTrue(await(CustomerOrderFragment.class).isResumed());
        // Search is switched off in the session, so the next supplier load must read it again from
        // the server before the dashboard appears.
        new SessionManager(home).putIsSearchEnabled(false);
        home.onLoadPage(R.id.nav_supplier, null);
        StubBackend.waitFor(() -> new SessionManager(home).isSearchEnabled());
        assertTrue(await(DashboardRTFragment.class).isResumed());
    }

    @Test
    public void payingAPlanSavesThePaymentAndReloadsTheDashboard() throws Exception {
        open("1001");
        // The imageType argument selects what the payment page displays.
        Bundle args = new Bundle();
        args.putString("imageType", "Invoice Download");
        home.onLoadPage(R.id.nav_payment_notification, args);
        LinearLayout plans = await(PaymentPlanFragment.class).getView().findViewById(R.id.planList);
        // Three plan rows with the first one visible mean the plan list has finished loading.
        StubBackend.waitFor(() -> plans.getChildCount() == 3 && plans.getChildAt(0).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) plans.getChildAt(1)).getText().toString().startsWith("Monthly Plus"));
        // Tapping the second row, Monthly Plus, starts a UPI payment for result whose am parameter
        // is 99.00.
        plans.getChildAt(1).performClick();
        Intent upi = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("upi", upi.getData().getScheme());
        assertEquals("99.00", upi.getData().getQueryParameter("am"));

        // The UPI reply is fed back as a response string with Status=SUCCESS and transaction id
        // T77, which leads to the payment being saved and the dashboard returning.
        shadowOf(home).receiveResult(upi, Activity.RESULT_OK, new Intent().putExtra("response", "txnId=T77&responseCode=00&Status=SUCCESS"));
        await(DashboardRTFragment.class);
        JSONObject payment = StubBackend.state().getJSONArray("payments").getJSONObject(0);
        assertEquals("T77", payment.getString("transactionId"));
        assertEquals("Monthly Plus", payment.getString("planName"));
        // The tr parameter of the payment intent is saved as merchantOrderId, which links the UPI
        // request to the stored payment.
        assertEquals(upi.getData().getQueryParameter("tr"), payment.getString("merchantOrderId"));
        // Plus access in the session stays off, even after a successful payment.
        assertFalse(new SessionManager(home).isHavePlusAccess());
    }

    @Test
    public void dashboardTapSearchAndBannerSearchKey() throws Exception {
        StubBackend.set("{\"userId\":\"1001\",\"isSearchEnabled\":true}");
        open("1001");
        // At least three stockists must be loaded before the first row can be tapped.
        RecyclerView stockists = list(3);
        StubBackend.waitFor(() -> stockists.findViewHolderForAdapterPosition(0) != null);
        stockists.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping the first stockist opens create order for stockist 501.
        assertEquals("501", await(CreateOrderRTFragment.class).getArguments().getString("stockistId"));

        home.onBackPressed();
        AutoCompleteTextView search = await(DashboardRTFragment.class).getView().findViewById(R.id.stockSearchTextView);
        // The thread count before the three filter runs is the baseline for the check below.
        long threads = StubBackend.volleyThreads();
        for (String typed : new String[]{"K", "Ke", "Ker"}) {
            boolean[] done = {false};
            ((Filterable) search.getAdapter()).getFilter().filter(typed, count -> done[0] = true);
            StubBackend.waitFor(() -> done[0]);
        }
        // Keystrokes share one request queue.
        assertTrue(StubBackend.volleyThreads() <= threads + 4);
        // The single match for Kerala opens create order for Kerala Pharma Agencies.
        pick(search, "Kerala", 1);
        assertEquals("Kerala Pharma Agencies", await(CreateOrderRTFragment.class).getArguments().getString("stockistName"));

        SliderLayout banners = home.findViewById(R.id.homeBannerSlider);
        StubBackend.waitFor(() -> banners.getSliderCount() == 2);
        // With search off in the session, a banner tap must fetch the flag again before it opens
        // the dashboard filtered by the banner's key.
        new SessionManager(home).putIsSearchEnabled(false);
        banners.getSlider(0).getView().performClick();
        StubBackend.waitFor(() -> new SessionManager(home).isSearchEnabled());
        assertEquals("Medico", await(DashboardRTFragment.class).getArguments().getString("searchKey"));
        // The dashboard filtered by Medico lists one stockist.
        assertEquals(1, list(1).getAdapter().getItemCount());
    }

    @Test
    public void nullListsFromTheServerShowAsEmpty() throws Exception {
        // Turns the bell on for user 1001, so the notification item becomes visible.
        StubBackend.set("{\"userId\":\"1001\",\"isBellNotification\":true}");
        // Makes the offer and notification endpoints answer with null lists instead of arrays.
        StubBackend.set("{\"nullLists\":[\"/adminhome/getofferformob\",\"/adminhome/getnotification\"]}");
        open("1001");
        View sliderSpinner = home.findViewById(R.id.slider_spin_kit);
        // The slider spinner still hides when the offer list comes back null.
        StubBackend.waitFor(() -> sliderSpinner.getVisibility() == View.GONE);
        StubBackend.waitFor(() -> shadowOf(home).getOptionsMenu() != null && shadowOf(home).getOptionsMenu().findItem(R.id.action_notification).isVisible());
        // With a null notification list, the bell popup shows the empty text.
        home.onOptionsItemSelected(shadowOf(home).getOptionsMenu().findItem(R.id.action_notification));
        TextView empty = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.emptyText);
        StubBackend.waitFor(() -> "No Notifications..".equals(empty.getText().toString()));
    }

    @Test
    public void bellListsNotificationsOrSaysThereAreNone() throws Exception {
        // The stand-in keeps notifications for retailers only: user 3001 has none.
        StubBackend.set("{\"userId\":\"3001\",\"isBellNotification\":true}");
        // Runs the same steps for a user with notifications and for one without. open replaces
        // home each time, so the second pass reads the newer activity and popup.
        for (String id : new String[]{"1001", "3001"}) {
            open(id);
            StubBackend.waitFor(() -> shadowOf(home).getOptionsMenu() != null && shadowOf(home).getOptionsMenu().findItem(R.id.action_notification).isVisible());
            MenuItem bell = shadowOf(home).getOptionsMenu().findItem(R.id.action_notification);
            home.onOptionsItemSelected(bell);
            View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            RecyclerView notes = popup.findViewById(R.id.notificationList);
            TextView empty = popup.findViewById(R.id.emptyText);
            // Waits for either outcome: rows in the list, or the empty text being visible.
            StubBackend.waitFor(() -> notes.getAdapter().getItemCount() > 0 || empty.getVisibility() == View.VISIBLE);
            // User 1001 has two notifications and user 3001 has none.
            assertEquals(id.equals("1001") ? 2 : 0, notes.getAdapter().getItemCount());
            if (!id.equals("1001")) {
                assertEquals("No Notifications..", empty.getText().toString());
            }
        }
    }
}
