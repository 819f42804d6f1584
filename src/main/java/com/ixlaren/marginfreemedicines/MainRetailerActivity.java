package com.ixlaren.marginfreemedicines;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.glide.slider.library.SliderLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.ixlaren.marginfreemedicines.custom.CommonFunction;
import com.ixlaren.marginfreemedicines.custom.DBHelper;
import com.ixlaren.marginfreemedicines.custom.OnFragmentInteractionListener;
import com.ixlaren.marginfreemedicines.custom.OnListFragmentInteractionListener;
import com.ixlaren.marginfreemedicines.fragment.CreateOrderRTFragment;
import com.ixlaren.marginfreemedicines.fragment.CustomerOrderFragment;
import com.ixlaren.marginfreemedicines.fragment.CustomerViewOrderRTFragment;
import com.ixlaren.marginfreemedicines.fragment.DashboardRTFragment;
import com.ixlaren.marginfreemedicines.fragment.OrderRTFragment;
import com.ixlaren.marginfreemedicines.fragment.PaymentPlanFragment;
import com.ixlaren.marginfreemedicines.fragment.ViewOrderSMFragment;
import com.ixlaren.marginfreemedicines.model.Order;
import com.ixlaren.marginfreemedicines.model.Product;
import com.ixlaren.marginfreemedicines.model.Search;
import com.ixlaren.marginfreemedicines.model.Stockist;
import com.ixlaren.marginfreemedicines.session.SessionManager;

import java.util.HashMap;

/**
 * The retailer's home: a drawer activity in the shape of MainSalesmanActivity. Supplier search and
 * customer orders are plus features, checked with the server each time they open.
 */
public class MainRetailerActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, OnFragmentInteractionListener, OnListFragmentInteractionListener {
    private static final Object TAG = new Object();
    private RequestQueue requestQueue;
    private FloatingActionButton fab;
    private SliderLayout mOfferSlider, mHomeBannerSlider;
    private AppBarLayout appBarLayout;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_retailer);
        requestQueue = Volley.newRequestQueue(getApplicationContext());

        session = new SessionManager(this);
        session.checkLogin();
        HashMap<String, String> user = session.getUserDetails();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        appBarLayout = findViewById(R.id.app_bar);
        drawer = findViewById(R.id.drawer_layout_retailer);
        navigationView = findViewById(R.id.nav_view_retailer);
        navigationView.setNavigationItemSelectedListener(this);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.white));
        toggle.syncState();

        View hView = navigationView.getHeaderView(0);
        ((TextView) hView.findViewById(R.id.sessionUserName)).setText(user.get("userName"));
        ((TextView) hView.findViewById(R.id.sessionUserType)).setText(user.get("userType"));

        findViewById(R.id.fabQR).setVisibility(View.GONE);
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_create_order));
            }
        });

        navigationView.setCheckedItem(R.id.nav_dashboard);
        loadPage(user, R.id.nav_dashboard, null);

        mOfferSlider = findViewById(R.id.slider);
        mHomeBannerSlider = findViewById(R.id.homeBannerSlider);
        CommonFunction.getFCMDeviceId(this, getApplicationContext(), TAG, requestQueue, user.get("Id"), user.get("userType"), user.get("fcmRegistration"));
        CommonFunction.loadSliderImages(this, getApplicationContext(), TAG, requestQueue, mOfferSlider, mHomeBannerSlider, findViewById(R.id.slider_spin_kit), user.get("Id"), "R", user.get("userLocation"));
        CommonFunction.checkForServerMessage(this, getApplicationContext(), TAG, requestQueue, user);
        CommonFunction.checkPlusUserFromServer(this, this, getApplicationContext(), TAG, requestQueue, user.get("Id"), user.get("userType"), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mOfferSlider.startAutoCycle();
        mHomeBannerSlider.startAutoCycle();
    }

    @Override
    protected void onPause() {
        mOfferSlider.stopAutoCycle();
        mHomeBannerSlider.stopAutoCycle();
        super.onPause();
    }

    @Override
    protected void onStop() {
        requestQueue.cancelAll(TAG);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        requestQueue.stop();
        super.onDestroy();
    }

    /** The shared menu with only the bell, shown while the session's bell flag is set. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        menu.findItem(R.id.action_notification).setVisible(session.isBellNotification());
        menu.findItem(R.id.action_share).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_notification) {
            HashMap<String, String> user = session.getUserDetails();
            CommonFunction.initiateBellNotificationPopupWindow(this, this, getApplicationContext(), TAG, requestQueue, user.get("Id"), user.get("userType"), user.get("fcmRegistration"));
        } else if (item.getItemId() == R.id.action_logout) {
            confirmLogout();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        loadPage(session.getUserDetails(), item.getItemId(), null);
        item.setChecked(true);
        setTitle(item.getTitle());
        return true;
    }

    /**
     * Maps a drawer id to its page; unknown ids load the dashboard. The
     * dashboard clears the back stack, every other page is pushed under its class name.
     */
    public boolean loadPage(HashMap<String, String> user, int id, Bundle args) {
        Class<? extends Fragment> fragmentClass;
        if (id == R.id.nav_logout) {
            drawer.closeDrawer(GravityCompat.START);
            confirmLogout();
            return true;
        } else if (id == R.id.nav_create_order) {
            fragmentClass = CreateOrderRTFragment.class;
        } else if (id == R.id.nav_order) {
            fragmentClass = OrderRTFragment.class;
        } else if (id == R.id.nav_view_order) {
            fragmentClass = ViewOrderSMFragment.class;
        } else if (id == R.id.nav_customer_order) {
            fragmentClass = CustomerOrderFragment.class;
        } else if (id == R.id.nav_payment_notification || id == R.id.nav_payment_plan) {
            fragmentClass = PaymentPlanFragment.class;
        } else {
            fragmentClass = DashboardRTFragment.class;
        }
        boolean listPage = fragmentClass == DashboardRTFragment.class || fragmentClass == OrderRTFragment.class;
        if (listPage) {
            fab.show();
        } else {
            fab.hide();
        }
        appBarLayout.setExpanded(listPage, true);
        try {
            Fragment fragment = fragmentClass.newInstance();
            fragment.setArguments(args);
            FragmentManager fragmentManager = getSupportFragmentManager();
            String fragmentTag = fragmentClass.getName();
            if (id == R.id.nav_dashboard) {
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fragmentManager.beginTransaction().replace(R.id.fragmentContent, fragment, fragmentTag)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
            } else {
                fragmentManager.beginTransaction().replace(R.id.fragmentContent, fragment, fragmentTag)
                        .addToBackStack(fragmentTag).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
            }
            drawer.closeDrawer(GravityCompat.START);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The plus gate: without access these pages are replaced by the payment page.
        if (id == R.id.nav_supplier || id == R.id.nav_customer_order) {
            CommonFunction.checkPlusUserFromServer(this, this, getApplicationContext(), TAG, requestQueue, user.get("Id"), user.get("userType"), id);
        }
        return true;
    }

    @Override
    public void onLoadPage(int pageId, Bundle args) {
        loadPage(session.getUserDetails(), pageId, args);
    }

    /** Detail pages go back one step; other pages go back to the dashboard. */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (fm.getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            String tag = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
            if (ViewOrderSMFragment.class.getName().equals(tag) || CustomerViewOrderRTFragment.class.getName().equals(tag)) {
                fm.popBackStack();
            } else {
                onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_dashboard));
            }
        }
    }

    private void confirmLogout() {
        new AlertDialog.Builder(this).setMessage("Account Will Be logout. Are you sure?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new DBHelper(getApplicationContext()).deleteAllData();
                        session.logoutUser(MainRetailerActivity.this, getApplicationContext(), TAG, requestQueue, session.getUserDetails());
                    }
                })
                .setNegativeButton("No", null).show();
    }

    @Override
    public void onListFragmentInteraction(String item) {
    }

    @Override
    public void onListFragmentInteraction(Product item) {
    }

    @Override
    public void onListFragmentInteraction(Order item) {
    }

    @Override
    public void onListFragmentInteraction(Stockist item) {
    }

    @Override
    public void onListFragmentInteraction(Search item) {
    }

    @Override
    public void onListFragmentInteraction(Uri uri) {
    }
}
