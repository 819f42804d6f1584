/*
 * Drives MainSalesmanActivity under Robolectric against the HTTP back end that StubBackend
 * controls. It covers the dashboard's paged order list, building and sending an order, the
 * fast-mode switch that copies retailers and products into DBHelper, and carts already waiting in
 * the local database. Each test starts from a reset back end and a salesman session for salesman
 * 2001 and stockist 501, opens the activity through open and moves between pages by menu id.
 * Network answers reach the UI through the main looper, so every wait goes through
 * StubBackend.waitFor, which idles the looper until a condition holds. Pages are found by their
 * class name used as the fragment tag, and each sent order is read back from the back end's state.
 */
package com.ixlaren.marginfreemedicines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.ixlaren.marginfreemedicines.custom.DBHelper;
import com.ixlaren.marginfreemedicines.fragment.CreateOrderSMFragment;
import com.ixlaren.marginfreemedicines.fragment.CreateOrderSMOfflineFragment;
import com.ixlaren.marginfreemedicines.fragment.DashboardSMFragment;
import com.ixlaren.marginfreemedicines.fragment.PendingOrderSMFragment;
import com.ixlaren.marginfreemedicines.fragment.ViewOrderSMFragment;
import com.ixlaren.marginfreemedicines.model.Product;
import com.ixlaren.marginfreemedicines.session.SessionManager;
import com.ixlaren.marginfreemedicines.synchronize.SynchronizeSalesmanFragment;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The salesman's order pages against the stand-in: dashboard, create order, fast mode, pending carts. */
@RunWith(RobolectricTestRunner.class)
public class SalesmanOrdersTest {

    /**
     * The same Application backs the session and every DBHelper here, so the database rows
     * inserted by a test are the ones the activity reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced by each call to open, so a second open in one test checks a fresh activity, not the
     * first.
     */
    private MainSalesmanActivity home;

    @Before
    public void setUp() throws Exception {
        // Resetting first means StubBackend.requests only counts this test's calls, and the next
        // order number is always the 5037 that assertSmnOrder expects.
        StubBackend.reset();
        // The first value comes back as the order's salesmanId and the last as its stockistId; 501
        // is also the stock id used for offline products.
        new SessionManager(app).createLoginSession("2001", "sales1", "Salesman", "Ernakulam", "token", "501");
    }

    private void open(Intent intent) throws Exception {
        // setup() moves the activity through create, start and resume, so the first page is
        // already attached.
        home = Robolectric.buildActivity(MainSalesmanActivity.class, intent).setup().get();
        // An always-true condition still idles the main looper once, flushing work already posted
        // without waiting for any network answer.
        StubBackend.waitFor(() -> true);
    }

    private <T extends Fragment> T page(Class<T> type) {
        // Returns null when no fragment with that tag is attached, which the back-navigation check
        // relies on.
        return type.cast(home.getSupportFragmentManager().findFragmentByTag(type.getName()));
    }

    private void go(int id) throws Exception {
        // Calls the drawer handler directly with the menu item instead of opening the drawer and
        // tapping it.
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view_salesman)).getMenu().findItem(id));
        StubBackend.waitFor(() -> true);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Types into a suggestion field, waits for the delayed filter and picks the first suggestion. */
    private static void pick(View root, int field, int indicator, String term) throws Exception {
        AutoCompleteTextView view = root.findViewById(field);
        view.setText(term);
        // The main looper is paused, so its clock must be advanced for the delayed filter to fire
        // at all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The loading indicator going GONE marks the end of the search, after which the adapter
        // can be checked for results.
        StubBackend.waitFor(() -> root.findViewById(indicator).getVisibility() == View.GONE);
        assertTrue(view.getAdapter().getCount() > 0);
        // Simulates choosing position 0, passing no parent or row view.
        view.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    /**
     * An empty quantity string is used to trigger the missing-quantity toast.
     */
    private static void add(View root, String qty) {
        ((EditText) root.findViewById(R.id.addProductCount)).setText(qty);
        root.findViewById(R.id.addProductButton).performClick();
    }

    /** Sends the cart through the confirm popup and returns the stand-in's new order. */
    private static JSONObject confirm(View root, String remarks) throws Exception {
        root.findViewById(R.id.sendProductPopupBtn).performClick();
        // Robolectric records the last popup shown; that is the confirm dialog opened by the click
        // above.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.remarks)).setText(remarks);
        popup.getContentView().findViewById(R.id.confirmOrderButton).performClick();
        // The toast is the signal that the send finished; waiting on it keeps the later state read
        // from racing the request.
        StubBackend.waitFor(() -> "Your order is placed...".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(popup.isShowing());
        JSONArray orders = StubBackend.state().getJSONArray("orders");
        // Takes the last entry of the back end's orders array as the order just placed.
        return orders.getJSONObject(orders.length() - 1);
    }

    /**
     * Checks the fields every salesman order must carry; the number is 5037 because each test
     * places at most one order after a reset.
     */
    private static void assertSmnOrder(JSONObject order, String retailerId, int lines) throws Exception {
        assertEquals("5037", order.getString("orderNo"));
        assertEquals("SMN", order.getString("orderType"));
        assertEquals("2001", order.getString("salesmanId"));
        assertEquals(retailerId, order.getString("retailerId"));
        assertEquals("501", order.getString("stockistId"));
        assertEquals(lines, order.getJSONArray("lines").length());
        assertFalse(order.getBoolean("pending"));
    }

    @Test
    public void dashboardPagesOpenAnOrderAndGoBack() throws Exception {
        open(null);
        DashboardSMFragment dashboard = page(DashboardSMFragment.class);
        RecyclerView list = dashboard.getView().findViewById(R.id.list);
        StubBackend.waitFor(() -> list.getAdapter().getItemCount() == 20);
        list.scrollToPosition(19);
        // Scrolling to the last row of the first page is what triggers the next fetch; 27 means
        // the second page added 7 rows.
        StubBackend.waitFor(() -> list.getAdapter().getItemCount() == 27);
        list.scrollToPosition(26);
        StubBackend.waitFor(() -> list.findViewHolderForAdapterPosition(26) != null);
        // the second page asked for the next positions and was appended; nothing was asked twice
        List<JSONObject> asked = StubBackend.requests("SalesmanHome/GetSalesManOrderspaging");
        assertEquals(2, asked.size());
        assertEquals(0, asked.get(0).getInt("StartPosition"));
        assertEquals(20, asked.get(1).getInt("StartPosition"));
        // The second request asks for positions 20 to 40, the window right after the first page.
        assertEquals(40, asked.get(1).getInt("Endposition"));
        assertEquals("2001", asked.get(1).getString("salesmanId"));

        list.scrollToPosition(0);
        StubBackend.waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        View row = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("SMN-5033", text(row, R.id.orderNo));
        // Opening an order hides the dashboard instead of removing it, so after going back the
        // list still holds all 27 rows without a reload.
        row.performClick();
        StubBackend.waitFor(() -> page(ViewOrderSMFragment.class) != null && page(ViewOrderSMFragment.class).getView() != null
                && ((RecyclerView) page(ViewOrderSMFragment.class).getView().findViewById(R.id.list)).getAdapter().getItemCount() == 3);
        assertEquals("SMN-5033", text(page(ViewOrderSMFragment.class).getView(), R.id.viewOrderNo));
        assertTrue(dashboard.isHidden());

        home.onBackPressed();
        StubBackend.waitFor(() -> true);
        assertNull(page(ViewOrderSMFragment.class));
        assertFalse(dashboard.isHidden());
        assertEquals(27, list.getAdapter().getItemCount());
    }

    @Test
    public void createOrderReachesTheStandInAsSmnAndEmptiesTheCart() throws Exception {
        open(null);
        go(R.id.nav_create_order);
        View root = page(CreateOrderSMFragment.class).getView();
        add(root, "1");
        assertEquals("Please Select a Retailer...", ShadowToast.getTextOfLatestToast());
        pick(root, R.id.retailerTextView, R.id.retailer_loading_indicator, "Sree");
        add(root, "1");
        assertEquals("Please Select a Product...", ShadowToast.getTextOfLatestToast());
        pick(root, R.id.productTextView, R.id.product_loading_indicator, "Paracetamol 500");
        add(root, "");
        assertEquals("Please Add Product Quantity...", ShadowToast.getTextOfLatestToast());
        add(root, "4");
        // The same product is added again with quantity 2; the count stays at 2 items and the
        // first sent line carries qty 2, so the later add replaced the 4 instead of summing.
        pick(root, R.id.productTextView, R.id.product_loading_indicator, "Paracetamol 500");
        add(root, "2");
        pick(root, R.id.productTextView, R.id.product_loading_indicator, "Paracetamol 650");
        add(root, "1");
        assertEquals("2 Items", text(root, R.id.totalCount));
        assertEquals("Total Amount:  \u20B9 41.80", text(root, R.id.totalAmount));

        // After sending, the local cart for the retailer is emptied and the send button is hidden.
        JSONObject order = confirm(root, "Before noon");
        assertSmnOrder(order, "1001", 2);
        assertEquals("2", order.getJSONArray("lines").getJSONObject(0).getString("qty"));
        assertEquals("Before noon", order.getString("remarks"));
        assertEquals(1, order.getJSONArray("batches").length());
        assertTrue(new DBHelper(app).getAllOrderGroupByRetailer().isEmpty());
        assertEquals(View.GONE, root.findViewById(R.id.sendProductPopupBtn).getVisibility());

        // Back on the dashboard, the new order 5037 appears at row 0.
        go(R.id.nav_dashboard);
        RecyclerView list = page(DashboardSMFragment.class).getView().findViewById(R.id.list);
        StubBackend.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("SMN-5037", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.orderNo));
    }

    @Test
    public void fastModeKeepsRetailersAndProductsOnThePhoneUntilTurnedOff() throws Exception {
        open(null);
        go(R.id.nav_synchronize);
        page(SynchronizeSalesmanFragment.class).getView().findViewById(R.id.syncButton).performClick();
        SessionManager session = new SessionManager(app);
        StubBackend.waitFor(() -> "true".equals(session.getUserDetails().get("offlineWork")));
        NavigationView drawer = home.findViewById(R.id.nav_view_salesman);
        assertEquals("Disable Fast Mode", drawer.getMenu().findItem(R.id.nav_synchronize).getTitle().toString());
        DBHelper db = new DBHelper(app);
        assertEquals(3, db.getOfflineRetailers("").size());
        assertEquals(14, db.getOfflineProducts(501, "").size());

        // the offline page finds retailers and products without the network, and sends the same way
        go(R.id.nav_create_order);
        View root = page(CreateOrderSMOfflineFragment.class).getView();
        pick(root, R.id.retailerTextView, R.id.retailer_loading_indicator, "Care");
        pick(root, R.id.productTextView, R.id.product_loading_indicator, "Cetirizine");
        add(root, "3");
        assertSmnOrder(confirm(root, ""), "1002", 1);
        assertTrue(StubBackend.requests("RetailerHome/RegisteredRetailerSearch").isEmpty());
        assertTrue(StubBackend.requests("RetailerHome/GetRetailerProductSearchBySalesmanId").isEmpty());

        go(R.id.nav_synchronize);
        // Turning fast mode off is checked without waiting, so the session flag, menu title and
        // cleared tables change within the click itself.
        page(SynchronizeSalesmanFragment.class).getView().findViewById(R.id.syncButton).performClick();
        assertEquals("false", session.getUserDetails().get("offlineWork"));
        assertEquals("Enable Fast Mode", drawer.getMenu().findItem(R.id.nav_synchronize).getTitle().toString());
        assertTrue(db.getOfflineRetailers("").isEmpty());
        assertTrue(db.getOfflineProducts(501, "").isEmpty());
        // With fast mode off, Create Order opens the online page again.
        go(R.id.nav_create_order);
        assertNotNull(page(CreateOrderSMFragment.class));
    }

    /**
     * Builds a cart row with a fixed PTR of 10.00, but the amount is passed in separately, so
     * totals come from the given amounts: for example 16.80 plus 30.00 gives 46.80.
     */
    private static Product line(String prodId, String retailerId, String retailerName, String qty, String amount) {
        Product product = new Product();
        product.setProductId(prodId);
        product.setProductName("Product " + prodId);
        product.setStockId(501);
        product.setRetailerId(retailerId);
        product.setRetailerName(retailerName);
        product.setPtr(new BigDecimal("10.00"));
        product.setQuantity(new BigDecimal(qty));
        product.setAmount(new BigDecimal(amount));
        return product;
    }

    @Test
    public void pendingCartsCountOnTheBadgeAndReopenTheirOrder() throws Exception {
        DBHelper db = new DBHelper(app);
        db.insertProduct(line("1", "1001", "Sree Krishna Medicals", "2", "25.00"));
        db.insertProduct(line("2", "1002", "Care Well Pharmacy", "1", "16.80"));
        db.insertProduct(line("3", "1002", "Care Well Pharmacy", "3", "30.00"));
        open(null);
        View badge = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_cart).getActionView();
        assertEquals("2", text(badge, R.id.cartCounter));
        badge.performClick();
        StubBackend.waitFor(() -> true);
        RecyclerView list = page(PendingOrderSMFragment.class).getView().findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 1 is the second retailer with two lines totalling 16.80 + 30.00 = 46.80; tapping it
        // reopens Create Order with that cart loaded.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Care Well Pharmacy", text(row, R.id.title));
        assertEquals("2 Items", text(row, R.id.orderNo));
        assertEquals("\u20B9 46.80", text(row, R.id.amount).trim());

        row.performClick();
        StubBackend.waitFor(() -> page(CreateOrderSMFragment.class) != null && page(CreateOrderSMFragment.class).getView() != null
                && "Care Well Pharmacy".equals(text(page(CreateOrderSMFragment.class).getView(), R.id.retailerTextView)));
        View root = page(CreateOrderSMFragment.class).getView();
        assertEquals("2 Items", text(root, R.id.totalCount));
        assertEquals("Total Amount:  \u20B9 46.80", text(root, R.id.totalAmount));

        // started from the QR screen, the scanned retailer is preselected
        open(new Intent(app, MainSalesmanActivity.class).putExtra("isFromQRScreen", true).putExtra("qrCodeData", 1003));
        StubBackend.waitFor(() -> page(CreateOrderSMFragment.class).getView() != null
                && "Lakshmi Medical Store".equals(text(page(CreateOrderSMFragment.class).getView(), R.id.retailerTextView)));
    }
}
