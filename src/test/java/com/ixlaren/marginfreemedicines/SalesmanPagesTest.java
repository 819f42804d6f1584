/*
 * Exercises MainSalesmanActivity pages opened through onLoadPage, including a retailer search that
 * starts an order, profile viewing and editing saved to the back end, the about, help and privacy
 * pages, and the toolbar's stock search popup. Each test starts from a reset back end, a salesman
 * session and a freshly built activity. page() reads whatever fragment currently fills the content
 * container, so checks follow each replacement. Network results are awaited with
 * StubBackend.waitFor, and popupList keeps the last popup seen so that a second search waits for a
 * new window.
 */
package com.ixlaren.marginfreemedicines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ixlaren.marginfreemedicines.custom.SalesmanCommonFunction;
import com.ixlaren.marginfreemedicines.fragment.AboutUsFragment;
import com.ixlaren.marginfreemedicines.fragment.CreateOrderSMFragment;
import com.ixlaren.marginfreemedicines.fragment.HelpFragment;
import com.ixlaren.marginfreemedicines.fragment.PrivacyPolicyFragment;
import com.ixlaren.marginfreemedicines.fragment.ProfileFragment;
import com.ixlaren.marginfreemedicines.fragment.ProfileUpdateFragment;
import com.ixlaren.marginfreemedicines.model.Constants;
import com.ixlaren.marginfreemedicines.session.SessionManager;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The salesman's retailer search, profile, info pages and toolbar stock search. */
@RunWith(RobolectricTestRunner.class)
public class SalesmanPagesTest {
    /**
     * Built fresh in setUp for every test, after the back end reset and the login session.
     */
    private MainSalesmanActivity home;

    @Before
    public void setUp() throws Exception {
        StubBackend.reset();
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("2001", "sales1", "Salesman", "Ernakulam", "t", "501");
        home = Robolectric.buildActivity(MainSalesmanActivity.class).setup().get();
    }

    private Fragment page() {
        // Reads the container itself rather than a tag, so it returns the page that most recently
        // replaced the previous one.
        return home.getSupportFragmentManager().findFragmentById(R.id.fragmentContent);
    }

    private String text(int id) {
        // Searches the whole activity view tree, so it finds views inside the current page.
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private void open(int id, Class<?> page) throws Exception {
        // Passing null gives the page no extra arguments.
        home.onLoadPage(id, null);
        StubBackend.waitFor(() -> page.isInstance(page()));
    }

    @Test
    public void retailerSearchTapStartsOrder() throws Exception {
        home.onLoadPage(R.id.nav_retailer, null);
        StubBackend.waitFor(() -> home.findViewById(R.id.retailerList) != null
                && ((ListView) home.findViewById(R.id.retailerList)).getCount() == 3);
        ((EditText) home.findViewById(R.id.retailerSearchText)).setText("lakshmi");
        ListView list = home.findViewById(R.id.retailerList);
        StubBackend.waitFor(() -> list.getCount() == 1);
        assertEquals("Lakshmi Medical Store", ((Map<?, ?>) list.getItemAtPosition(0)).get("retailername"));
        // Tapping the retailer replaces the page with Create Order, passing the retailer's id and
        // name as fragment arguments.
        list.performItemClick(null, 0, 0);
        StubBackend.waitFor(() -> page() instanceof CreateOrderSMFragment);
        assertEquals("1003", page().getArguments().getString("retailerId"));
        assertEquals("Lakshmi Medical Store", page().getArguments().getString("retailerName"));
    }

    @Test
    public void profileEditSavesAtStandIn() throws Exception {
        open(R.id.nav_profile, ProfileFragment.class);
        StubBackend.waitFor(() -> text(R.id.profileName).equals("Arun Kumar"));
        assertEquals("9847000001", text(R.id.profileMobile));
        assertEquals("arun.kumar@medico.example", text(R.id.profileEmail));
        assertEquals("12 MG Road, Ernakulam", text(R.id.profileAddress));

        home.findViewById(R.id.profileEditButton).performClick();
        StubBackend.waitFor(() -> page() instanceof ProfileUpdateFragment);
        EditText name = home.findViewById(R.id.updateName);
        assertEquals("Arun Kumar", name.getText().toString());
        name.setText(" ");
        home.findViewById(R.id.updateSaveButton).performClick();
        assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());
        assertTrue(page() instanceof ProfileUpdateFragment);

        name.setText("Arun K");
        ((EditText) home.findViewById(R.id.updateMobile)).setText("9000000001");
        home.findViewById(R.id.updateSaveButton).performClick();
        // A valid save returns to the profile page with the new values, and the back end's first
        // user record holds them too.
        StubBackend.waitFor(() -> page() instanceof ProfileFragment && text(R.id.profileName).equals("Arun K"));
        assertEquals("9000000001", text(R.id.profileMobile));
        JSONArray users = StubBackend.state().getJSONArray("users");
        JSONObject sales1 = users.getJSONObject(0);
        assertEquals("Arun K", sales1.getString("name"));
        assertEquals("9000000001", sales1.getString("mobile"));
    }

    @Test
    public void backFromUpdatePageReturnsToProfile() throws Exception {
        open(R.id.nav_profile, ProfileFragment.class);
        home.findViewById(R.id.profileEditButton).performClick();
        StubBackend.waitFor(() -> page() instanceof ProfileUpdateFragment);
        assertEquals(ProfileUpdateFragment.class.getName(), home.getSupportFragmentManager()
                .getBackStackEntryAt(home.getSupportFragmentManager().getBackStackEntryCount() - 1).getName());
        home.onBackPressed();
        StubBackend.waitFor(() -> page() instanceof ProfileFragment && text(R.id.profileName).equals("Arun Kumar"));
    }

    @Test
    public void infoPagesShowTheirContent() throws Exception {
        open(R.id.nav_about_us, AboutUsFragment.class);
        assertTrue(((TextView) page().getView()).getText().toString().contains("Margin Free Medicines"));
        open(R.id.nav_help, HelpFragment.class);
        assertTrue(((TextView) page().getView()).getText().toString().contains(Constants.CUSTOMER_CARE_PHONE));
        open(R.id.nav_privacy_policy, PrivacyPolicyFragment.class);
        assertEquals(Constants.PRIVACY_POLICY_URL, shadowOf((WebView) page().getView()).getLastLoadedUrl());
    }

    /**
     * shown is an array so the lambda can read the previous popup; waiting for a different,
     * showing window keeps a second search from reusing the first popup.
     */
    private ListView popupList(PopupWindow[] shown) throws Exception {
        StubBackend.waitFor(() -> {
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p != null && p != shown[0] && p.isShowing();
        });
        shown[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return shown[0].getContentView().findViewById(R.id.productSearchList);
    }

    @Test
    public void toolbarSearchListsStockWithQoh() throws Exception {
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search_salesman).getActionView();
        // Submitting the query opens a popup listing two stock matches, each with a detail line of
        // maker, PTR and quantity on hand separated by two spaces and a pipe.
        search.setQuery("paracetamol", true);
        PopupWindow[] shown = {null};
        ListView list = popupList(shown);
        assertEquals(2, list.getCount());
        Map<?, ?> first = (Map<?, ?>) list.getItemAtPosition(0);
        assertEquals("Paracetamol 500mg", first.get("prodName"));
        assertEquals("Apex Labs  |  PTR: 12.50  |  QOH: 450", first.get("detail"));

        // Calls the search helper directly with a term that matches nothing, so the new popup has
        // an empty list and shows its empty-state text.
        new SalesmanCommonFunction().loadSalesManProductSearch(home, home, new Object(), home, "nothing", "2001");
        list = popupList(shown);
        assertEquals(0, list.getCount());
        assertEquals("No Data Available...", ((TextView) shown[0].getContentView().findViewById(R.id.emptyText)).getText().toString());
    }
}
