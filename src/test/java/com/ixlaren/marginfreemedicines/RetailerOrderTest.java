/*
 * Tests the retailer's order pages using the helpers from RetailerHomeTest, so every test calls
 * open first to set home. A DBHelper on the application context reads the local cart that
 * CreateOrderRTFragment keeps for each stockist, and can also fill it. This lets tests check what
 * the screen saved and start with a prepared cart. The flow runs from adding lines, through the
 * cart popup and confirming or cancelling, to the order list, invoice downloads and customer
 * orders. Orders that were sent are read back from the orders array of StubBackend.
 */
package com.ixlaren.marginfreemedicines;

import static com.ixlaren.marginfreemedicines.RetailerHomeTest.await;
import static com.ixlaren.marginfreemedicines.RetailerHomeTest.home;
import static com.ixlaren.marginfreemedicines.RetailerHomeTest.list;
import static com.ixlaren.marginfreemedicines.RetailerHomeTest.open;
import static com.ixlaren.marginfreemedicines.RetailerHomeTest.page;
import static com.ixlaren.marginfreemedicines.RetailerHomeTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlaren.marginfreemedicines.custom.DBHelper;
import com.ixlaren.marginfreemedicines.fragment.CreateOrderRTFragment;
import com.ixlaren.marginfreemedicines.fragment.CustomerViewOrderRTFragment;
import com.ixlaren.marginfreemedicines.fragment.OrderRTFragment;
import com.ixlaren.marginfreemedicines.fragment.PaymentPlanFragment;
import com.ixlaren.marginfreemedicines.fragment.ViewOrderSMFragment;
import com.ixlaren.marginfreemedicines.model.Constants;
import com.ixlaren.marginfreemedicines.model.Product;
import com.ixlaren.marginfreemedicines.session.SessionManager;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The retailer's orders: create order, my orders and customer orders. */
@RunWith(RobolectricTestRunner.class)
public class RetailerOrderTest {
    /**
     * Uses the same database as the screens, so rows inserted here show up in the cart and rows
     * the screens delete disappear here.
     */
    private DBHelper db;

    @Before
    public void setUp() throws Exception {
        StubBackend.reset();
        db = new DBHelper(RuntimeEnvironment.getApplication());
    }

    /** Opens create order, preselected with stockist 501 as a dashboard tap does. */
    private View createOrder() throws Exception {
        // Passes the same flag, stockistId and stockistName that a dashboard tap passes, so the
        // page opens with stockist 501 already chosen.
        Bundle args = new Bundle();
        args.putInt("flag", 1);
        args.putString("stockistId", "501");
        args.putString("stockistName", "Medico Distributors");
        home.onLoadPage(R.id.nav_create_order, args);
        View page = await(CreateOrderRTFragment.class).getView();
        // The page is ready once the spinner holds only the chosen stockist and the cart button is
        // shown.
        StubBackend.waitFor(() -> ((Spinner) page.findViewById(R.id.stockListSpinner)).getCount() == 1 && page.findViewById(R.id.cartButton).isShown());
        return page;
    }

    private String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Content of the most recent popup window, used here for the cart, confirm and cancel popups.
     */
    private View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Adds Paracetamol 500 with the given quantity; an empty quantity exercises the refusal path.
     */
    private void addLine(View page, String quantity) throws Exception {
        pick(page.findViewById(R.id.productTextView), "Paracetamol 500", 1);
        ((EditText) page.findViewById(R.id.addProductCount)).setText(quantity);
        page.findViewById(R.id.addProductButton).performClick();
    }

    @Test
    public void addReplaceRemoveAndTotalsRoundedAsRoundAmount() throws Exception {
        open("1001");
        View page = createOrder();
        addLine(page, "1.3332");
        // 1.3332 x 12.50 = 16.665: half-even gives 16.66 where half-up would give 16.67.
        assertEquals("Total Amount:  \u20B9 " + Constants.roundAmount(new BigDecimal("16.665")).toPlainString(), text(page, R.id.totalAmount));
        // The literal is checked as well, so a change in how roundAmount rounds makes this test
        // fail.
        assertEquals("Total Amount:  \u20B9 16.66", text(page, R.id.totalAmount));
        // Adding the same product again replaces its line instead of adding a second one: quantity
        // becomes 3 and the total is 3 x 12.50 = 37.50.
        addLine(page, "3");
        List<Product> cart = db.getAllProductByStockId(501);
        assertEquals(1, cart.size());
        assertEquals(new BigDecimal("3"), cart.get(0).getQuantity());
        assertEquals("1 Items", text(page, R.id.totalCount));
        assertEquals("Total Amount:  \u20B9 37.50", text(page, R.id.totalAmount));

        page.findViewById(R.id.cartButton).performClick();
        RecyclerView lines = popup().findViewById(R.id.cartList);
        assertEquals(1, lines.getAdapter().getItemCount());
        StubBackend.waitFor(() -> lines.findViewHolderForAdapterPosition(0) != null);
        // Removing the only line empties the saved cart, and the counter updates later, so it is
        // awaited.
        lines.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.removeProduct).performClick();
        StubBackend.waitFor(() -> "0 Items".equals(text(page, R.id.totalCount)));
        assertTrue(db.getAllProductByStockId(501).isEmpty());
        popup().findViewById(R.id.cartPopupClose).performClick();
        // Once the cart is empty, the send button is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.sendProductPopupBtn).getVisibility());

        // Once the page is left, cart changes no longer reach its old view.
        home.onLoadPage(R.id.nav_order, null);
        // The create order page is left here, so its view is now detached.
        await(OrderRTFragment.class);
        Product line = new Product();
        line.setProductId("1");
        line.setStockId(501);
        line.setAmount(BigDecimal.TEN);
        db.insertProduct(line);
        // A row is inserted and then updateMessage is sent synchronously. Any receiver still bound
        // to the old view would have changed its count before the check below.
        LocalBroadcastManager.getInstance(home).sendBroadcastSync(new Intent("updateMessage"));
        assertEquals("0 Items", text(page, R.id.totalCount));
    }

    @Test
    public void missingProductOrQuantityIsRefused() throws Exception {
        open("1001");
        View page = createOrder();
        // Tapping add with no product chosen.
        page.findViewById(R.id.addProductIcon).performClick();
        assertEquals("Please Select a Product...", ShadowToast.getTextOfLatestToast());
        // A product is chosen but the quantity is blank, and nothing reaches the database.
        addLine(page, "");
        assertEquals("Please Add Product Quantity...", ShadowToast.getTextOfLatestToast());
        assertTrue(db.getAllProductByStockId(501).isEmpty());
    }

    @Test
    public void missingStockistIsRefused() throws Exception {
        // User 3001 has no approved stockists, so the spinner stays empty.
        open("3001");
        home.onLoadPage(R.id.nav_create_order, null);
        View page = await(CreateOrderRTFragment.class).getView();
        // Waits for the stockist loading indicator to go away, so the empty spinner is final.
        StubBackend.waitFor(() -> !page.findViewById(R.id.stocklist_loading_indicator).isShown());
        page.findViewById(R.id.addProductIcon).performClick();
        assertEquals("Please Select a Stockist...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cartOf250LinesGoesOutAsThreeBatchesAndOneHeaderWithRemarks() throws Exception {
        // Fills the cart with 250 lines of 2.00 for stockist 501 before the page opens, so the
        // page starts with a full cart.
        for (int i = 1; i <= 250; i++) {
            Product product = new Product();
            product.setProductId(String.valueOf(i));
            product.setProductName("Product " + i);
            product.setPtr(new BigDecimal("2.00"));
            product.setQuantity(BigDecimal.ONE);
            product.setAmount(new BigDecimal("2.00"));
            product.setStockId(501);
            db.insertProduct(product);
        }
        open("1001");
        View page = createOrder();
        page.findViewById(R.id.sendProductPopupBtn).performClick();
        ((EditText) popup().findViewById(R.id.remarks)).setText("Deliver before noon");
        ((Spinner) popup().findViewById(R.id.paymentMode)).setSelection(1);
        StubBackend.waitFor(() -> true);
        popup().findViewById(R.id.confirmOrderButton).performClick();
        // The cart is cleared once the order has gone out, which marks the end of sending.
        StubBackend.waitFor(() -> db.getAllProductByStockId(501).isEmpty());

        // Index 36 is the first new order; the cancel test shows that 36 orders exist at the
        // start.
        JSONObject order = StubBackend.state().getJSONArray("orders").getJSONObject(36);
        assertEquals("5037", order.getString("orderNo"));
        JSONArray batches = order.getJSONArray("batches");
        // 250 lines are sent in three batches: 101 in the first, 48 in the third, and 250 - 101 -
        // 48 = 101 in the second.
        assertEquals(3, batches.length());
        assertEquals(101, batches.getJSONArray(0).length());
        assertEquals(48, batches.getJSONArray(2).length());
        assertEquals(250, order.getJSONArray("lines").length());
        assertEquals("Deliver before noon", order.getString("remarks"));
        // Payment mode position 1 goes out as Cash.
        assertEquals("Cash", order.getString("payterms"));
        assertEquals("Delivery", order.getString("deliverytype"));
        assertEquals("Your order is placed...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelEmptiesTheCartWithoutSending() throws Exception {
        open("1001");
        View page = createOrder();
        addLine(page, "2");
        page.findViewById(R.id.sendProductPopupBtn).performClick();
        popup().findViewById(R.id.cancelOrderButton).performClick();
        // Cancelling needs a second confirmation, and only that one empties the cart.
        popup().findViewById(R.id.confirmCancelOrderButton).performClick();
        assertTrue(db.getAllProductByStockId(501).isEmpty());
        // Still 36 orders, so cancelling sent nothing.
        assertEquals(36, StubBackend.state().getJSONArray("orders").length());
    }

    @Test
    public void myOrdersPageTapAndInvoice() throws Exception {
        open("1001");
        home.onLoadPage(R.id.nav_order, null);
        await(OrderRTFragment.class);
        // The first load holds at least 20 orders; scrolling to row 19 brings the list up to at
        // least 25.
        RecyclerView orders = list(20);
        orders.scrollToPosition(19);
        list(25);
        orders.scrollToPosition(0);
        StubBackend.waitFor(() -> orders.findViewHolderForAdapterPosition(0) != null);
        TextView number = orders.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.orderNo);
        orders.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The row's order number ends with a dash and the orderNo handed to the detail page.
        assertTrue(number.getText().toString().endsWith("-" + await(ViewOrderSMFragment.class).getArguments().getString("orderNo")));

        home.onBackPressed();
        invoiceIcon().performClick();
        // Without plus, the invoice icon opens the payment page instead of downloading.
        assertEquals("Invoice Download", await(PaymentPlanFragment.class).getArguments().getString("imageType"));
        // With plus granted in the session, the next tap enqueues one DownloadManager request.
        new SessionManager(home).putIsPlusAccess(true);
        invoiceIcon().performClick();
        assertEquals("Invoice downloading", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf((DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    /** The invoice icon of the first shown order that has one. */
    private View invoiceIcon() throws Exception {
        home.onLoadPage(R.id.nav_order, null);
        await(OrderRTFragment.class);
        RecyclerView orders = list(1);
        StubBackend.waitFor(() -> orders.getChildCount() > 0);
        // Assumes at least one laid-out row has a visible invoice icon, because the loop has no
        // bound of its own.
        for (int i = 0; ; i++) {
            View icon = orders.getChildAt(i).findViewById(R.id.invoiceFlag);
            if (icon.getVisibility() == View.VISIBLE) {
                return icon;
            }
        }
    }

    @Test
    public void customerOrderOpensWithDetailsAndDownloadsItsImage() throws Exception {
        // Plus is granted on the server, so customer orders opens instead of the payment page.
        StubBackend.set("{\"userId\":\"1001\",\"isPlus\":true}");
        open("1001");
        home.onLoadPage(R.id.nav_customer_order, null);
        // Waits until the page has a view and three customer orders are laid out.
        StubBackend.waitFor(() -> page().getView() != null && ((RecyclerView) page().getView().findViewById(R.id.customerOrderList)).getChildCount() == 3);
        RecyclerView orders = page().getView().findViewById(R.id.customerOrderList);
        // The second row opens the details of order 7003.
        orders.getChildAt(1).performClick();
        View order = await(CustomerViewOrderRTFragment.class).getView();
        StubBackend.waitFor(() -> text(order, R.id.displayOrderNo).endsWith("7003"));
        assertEquals("Meera Nair", text(order, R.id.displayCustomerName));
        assertEquals("Waiting For Payment", text(order, R.id.displayOrderStatus));
        assertFalse(text(order, R.id.displayRemarks).isEmpty());
        order.findViewById(R.id.downloadButton).performClick();
        DownloadManager downloads = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());

        // A reload through the empty panel uses the page's request queue.
        long threads = StubBackend.volleyThreads();
        order.findViewById(R.id.emptyDataLayout).performClick();
        assertTrue(StubBackend.volleyThreads() <= threads);
        // The loading dialog from that reload closes once the reply arrives.
        StubBackend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
