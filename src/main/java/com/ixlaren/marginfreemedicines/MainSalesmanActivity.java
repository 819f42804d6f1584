/*
 * Runs the salesman's main screen: a navigation drawer, a collapsing app bar with an offer slider,
 * and one fragment container whose page is chosen by loadPage. onCreate builds a single Volley
 * queue and reads the user map from the session. It passes both to the helper calls, tagging
 * requests with TAG so onPause and onStop can cancel them. Drawer taps, both floating buttons, the
 * cart badge, the back button and fragment callbacks through onLoadPage all end in loadPage,
 * mostly through onNavigationItemSelected. Logout and app close go through confirmation dialogs
 * that share two listener fields. A connectivity listener registered in onResume shows a snackbar
 * only when the device is offline.
 */
package com.ixlaren.marginfreemedicines;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.github.ybq.android.spinkit.SpinKitView;
import com.glide.slider.library.SliderLayout;
import com.glide.slider.library.animations.DescriptionAnimation;
import com.glide.slider.library.tricks.ViewPagerEx;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.ixlaren.marginfreemedicines.custom.CommonFunction;
import com.ixlaren.marginfreemedicines.custom.DBHelper;
import com.ixlaren.marginfreemedicines.custom.OnFragmentInteractionListener;
import com.ixlaren.marginfreemedicines.custom.OnListFragmentInteractionListener;
import com.ixlaren.marginfreemedicines.custom.SalesmanCommonFunction;
import com.ixlaren.marginfreemedicines.fragment.AboutUsFragment;
import com.ixlaren.marginfreemedicines.fragment.CreateOrderSMFragment;
import com.ixlaren.marginfreemedicines.fragment.CreateOrderSMOfflineFragment;
import com.ixlaren.marginfreemedicines.fragment.DashboardSMFragment;
import com.ixlaren.marginfreemedicines.fragment.HelpFragment;
import com.ixlaren.marginfreemedicines.fragment.PendingOrderSMFragment;
import com.ixlaren.marginfreemedicines.fragment.PrivacyPolicyFragment;
import com.ixlaren.marginfreemedicines.fragment.ProfileFragment;
import com.ixlaren.marginfreemedicines.fragment.ProfileUpdateFragment;
import com.ixlaren.marginfreemedicines.fragment.RetailerSearchFragment;
import com.ixlaren.marginfreemedicines.fragment.ViewOrderSMFragment;
import com.ixlaren.marginfreemedicines.model.Order;
import com.ixlaren.marginfreemedicines.model.Product;
import com.ixlaren.marginfreemedicines.model.Search;
import com.ixlaren.marginfreemedicines.model.Stockist;
import com.ixlaren.marginfreemedicines.receiver.ConnectivityReceiver;
import com.ixlaren.marginfreemedicines.receiver.MyApplication;
import com.ixlaren.marginfreemedicines.receiver.NetworkSchedulerService;
import com.ixlaren.marginfreemedicines.session.SessionManager;
import com.ixlaren.marginfreemedicines.synchronize.SynchronizeSalesmanFragment;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class MainSalesmanActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, OnFragmentInteractionListener, OnListFragmentInteractionListener, ConnectivityReceiver.ConnectivityReceiverListener {
    /**
     * Volley matches tags by equality, and a plain Object is equal only to itself, so
     * cancelAll(TAG) removes exactly the requests that the helpers below were given with this tag.
     */
    private static final Object TAG = new Object();
    /**
     * Created once in onCreate and shared with every CommonFunction call and with logout, so
     * cancelling or stopping it here affects all of their requests.
     */
    private RequestQueue requestQueue;
    /**
     * Both search fields stay null until onCreateOptionsMenu runs, and are reassigned whenever the
     * menu is rebuilt.
     */
    private SearchView searchView;
    private MenuItem menuItem;
    /**
     * loadPage shows or hides these two buttons together, depending on which page it opens.
     */
    FloatingActionButton fab,fabQR;
    private SpinKitView sliderSpinKit;
    private SliderLayout mOfferSlider;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    SessionManager session;
    /**
     * Time in milliseconds of the last search submission that was accepted; onQueryTextSubmit
     * ignores any submit within 1000 ms of it.
     */
    long lastSearchTime=0;

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the service every time the activity becomes visible, in addition to the job
        // scheduled from onCreate.
        startService(new Intent(this, NetworkSchedulerService.class));

    }

    @Override
    protected void onStop() {
        // Drops queued or in-flight tagged requests, so their responses do not update a screen
        // that is no longer visible; onPause has already done the same, and a second cancel finds
        // nothing left.
        if(requestQueue!=null){
            requestQueue.cancelAll(TAG);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Each creation makes a new queue, whose dispatcher threads run until it is stopped.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The slider stops cycling while the activity is in the background, and onResume starts it
        // again.
        if (mOfferSlider != null) {
            mOfferSlider.stopAutoCycle();
        }
        if(requestQueue!=null){
            requestQueue.cancelAll(TAG);
        }
        super.onPause();
    }

    private void scheduleJob() {
        // This method will create the job and it will be sent to the JobSchedulerService if implemented  api level of 21 Lolipop
        ComponentName componentName = new ComponentName(this, NetworkSchedulerService.class);
        // The job id is fixed at 0, and scheduling a job with an id already in use replaces the
        // earlier job, so repeated onCreate calls keep one job. The job waits at least 1000 ms,
        // and the 2000 ms override deadline lets it run by then even if the charging and network
        // constraints are not met. Persisted jobs survive a reboot.
        JobInfo.Builder builder = new JobInfo.Builder(0, componentName)
                .setRequiresCharging(true)
                .setMinimumLatency(1000)
                .setOverrideDeadline(2000)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true);

        JobInfo jobInfo = builder.build();
        JobScheduler scheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
        scheduler.schedule(jobInfo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mOfferSlider != null) {
            mOfferSlider.startAutoCycle();
        }
        // register connection status listener
        MyApplication.getInstance().setConnectivityListener(MainSalesmanActivity.this);
        // Checks right after registering the listener, so an offline state shows at once rather
        // than only on the next network change.
        checkConnection();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_salesman);

        // Built on the application context, so the queue does not hold a reference to this
        // activity.
        requestQueue = Volley.newRequestQueue(getApplicationContext());

        //schedule the network job for background activities
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scheduleJob();
        }

        session = new SessionManager(this);
        // checkLogin runs before the user map is read. That map feeds the drawer header, loadPage
        // and the server helpers below, through the keys userName, userType, Id, offlineWork,
        // fcmRegistration and userLocation.
        session.checkLogin();
        HashMap<String, String> user = session.getUserDetails();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar is only non-null after setSupportActionBar, which is why the toolbar
        // is installed first.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fabQR = (FloatingActionButton) findViewById(R.id.fabQR);

        // Goes through onNavigationItemSelected instead of calling loadPage directly, so the
        // create-order drawer item is also checked and the title set, just as for a drawer tap.
        fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                //implements Item click
                NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view_salesman);
                Menu m = navigationView.getMenu();
                MenuItem createOrderItem = m.findItem(R.id.nav_create_order);
                onNavigationItemSelected(createOrderItem);
            }
        });

        fabQR.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The scanner screen is opened on top of this one; an intent carrying
                // isFromQRScreen and qrCodeData is handled in onCreate further down.
                Intent qrActivity = new Intent(MainSalesmanActivity.this, StartScanQRActivity.class);
                startActivity(qrActivity);
                overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
            }
        });


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout_salesman);
        // The toggle links the toolbar's menu icon to the drawer. syncState after
        // addDrawerListener makes the icon match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.white));
        toggle.syncState();

        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view_salesman);
        navigationView.setNavigationItemSelectedListener(this);

        View hView =  navigationView.getHeaderView(0);
        TextView userName = (TextView)hView.findViewById(R.id.sessionUserName);
        // The header reads index 0, the first header view of the navigation drawer, and shows the
        // session name and type.
        userName.setText(user.get("userName"));

        TextView userType = (TextView)hView.findViewById(R.id.sessionUserType);
        userType.setText(user.get("userType"));

        //page loading
        if(getIntent().getBooleanExtra("isFromQRScreen",false)){
            Bundle qrBundle = new Bundle();
            qrBundle.putBoolean("isFromQRScreen",true);
            qrBundle.putInt("qrCodeData",getIntent().getIntExtra("qrCodeData",0));

            // setCheckedItem only highlights the drawer entry; loadPage itself neither checks
            // items nor sets the title.
            navigationView.setCheckedItem(R.id.nav_create_order);
            loadPage(user,R.id.nav_create_order,qrBundle);
        }else{
            navigationView.setCheckedItem(R.id.nav_dashboard);
            loadPage(user,R.id.nav_dashboard,null);
        }

        //code for hide/unhide toolbar title
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = true;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The value -1 marks the range as not yet read; it is fetched on the first offset
                // callback and cached from then on.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 when expanded to minus the scroll range when
                // collapsed. With a range of 300, an offset of -300 sums to 0 and the title
                // appears only when fully collapsed. isShow keeps the title from being reset to
                // blank on every later scroll step.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbarLayout.setTitle("Margin Free Medicines");
                    isShow = true;
                } else if (isShow) {
                    collapsingToolbarLayout.setTitle(" ");
                    isShow = false;
                }
            }
        });

        sliderSpinKit = (SpinKitView)findViewById(R.id.slider_spin_kit);
        mOfferSlider = (SliderLayout) findViewById(R.id.slider);
        mOfferSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        mOfferSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mOfferSlider.setCustomAnimation(new DescriptionAnimation());
        // Each slide stays for 4000 ms before the accordion transition to the next one.
        mOfferSlider.setDuration(4000);
        mOfferSlider.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Asks for the options menu to be rebuilt, which reruns onCreateOptionsMenu and its
        // cart-count query.
        invalidateOptionsMenu();
        // Every helper gets the shared queue and TAG, so their requests are cancelled with this
        // activity's own in onPause and onStop.
        CommonFunction.getFCMDeviceId(this,getApplicationContext(),TAG,requestQueue,user.get("Id"),user.get("userType"),user.get("fcmRegistration"));

        //code for home slider load and call
        CommonFunction.loadSliderImages(this,getApplicationContext(),TAG,requestQueue,mOfferSlider,null,sliderSpinKit,user.get("Id"),"S",user.get("userLocation"));

        //check if work is enabled in offline mode
        checkOfflineWorkEnabled(user, navigationView);

        //check connection available or not
        checkConnection();

        //checking for server message for login user
        CommonFunction.checkForServerMessage(this, this.getApplicationContext(), TAG, requestQueue, user);
    }

    /**
     * parseBoolean gives false for null or for any text other than "true" in any case, so a
     * missing offlineWork value shows "Enable Fast Mode". The same flag decides in loadPage
     * between the offline and online create-order pages. onCreate ignores the returned value.
     */
    public boolean checkOfflineWorkEnabled(HashMap<String, String> user, NavigationView navigationView) {
        //check if work is enable in offline mode
        boolean offlineWork = Boolean.parseBoolean(user.get("offlineWork"));
        Menu m = navigationView.getMenu();
        MenuItem offlineWorkItem = m.findItem(R.id.nav_synchronize);
        try {
            if (offlineWork) {
                offlineWorkItem.setTitle("Disable Fast Mode");
            } else {
                offlineWorkItem.setTitle("Enable Fast Mode");
            }
        } catch (Exception e) {
            offlineWorkItem.setTitle("Enable Fast Mode");
        }
        return offlineWork;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);


        // Hides the generic search and notification actions and shows the cart and the salesman
        // search instead.
        MenuItem item = menu.findItem(R.id.action_search);
        item.setVisible(false);
        MenuItem notificationitem = menu.findItem(R.id.action_notification);
        notificationitem.setVisible(false);
        MenuItem cartItem = menu.findItem(R.id.action_cart);
        cartItem.setVisible(true);

        MenuItem searchItem = menu.findItem(R.id.action_search_salesman);
        searchItem.setVisible(true);

        // Search setup is wrapped on its own, so a failure there is logged and the cart badge
        // setup below still runs.
        try {
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            menuItem = menu.findItem(R.id.action_search_salesman);

            searchView = (SearchView) menuItem.getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));


            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String s) {

                    // Returning false leaves typing to the SearchView's default handling;
                    // searching happens only on submit.
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String s) {
                    // Throttles repeated submits. With lastSearchTime at 10000, a submit at 10600
                    // is ignored, while one at 11001 runs the search and moves lastSearchTime to
                    // 11001. Returning true in both cases marks the query as handled, so the
                    // SearchView does not launch its default search intent.
                    long currentTime = Calendar.getInstance().getTimeInMillis();
                    if(currentTime>lastSearchTime+1000) {
                        lastSearchTime = currentTime;
                        // The session is read again at each submit, so the search uses the stored
                        // Id as it is at that moment.
                        HashMap<String, String> login = session.getUserDetails();
                        SalesmanCommonFunction smFunction= new SalesmanCommonFunction();
                        smFunction.loadSalesManProductSearch(MainSalesmanActivity.this, getApplicationContext(), TAG, MainSalesmanActivity.this, s, login.get("Id"));
                    }
                    return true;
                }
            });

            // Returning true from both callbacks lets the search action view expand and collapse
            // normally.
            MenuItemCompat.setOnActionExpandListener(menuItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    return true;
                }

            });

        } catch (Exception e) {
            Log.e("search error", e.getMessage());
        }
        try {
            // The cart action view is a RelativeLayout whose child at index 1 is the count badge.
            // The count is the number of entries from getAllOrderGroupByRetailer, so 3 entries
            // show "3". A null or empty result, or a failure while filling the badge, hides it.
            RelativeLayout badgeLayout = (RelativeLayout) menu.findItem(R.id.action_cart).getActionView();

            DBHelper myDb = new DBHelper(this);
            List<?> pendingOrders = myDb.getAllOrderGroupByRetailer();
            if(pendingOrders!=null && pendingOrders.size()!=0){
                try {
                    badgeLayout.getChildAt(1).setVisibility(View.VISIBLE);
                    TextView tv = (TextView) badgeLayout.findViewById(R.id.cartCounter);
                    tv.setText(pendingOrders.size() + "");
                } catch (Exception e) {
                    badgeLayout.getChildAt(1).setVisibility(View.GONE);
                }
            }else{
                badgeLayout.getChildAt(1).setVisibility(View.GONE);
            }
            // Tapping the cart opens pending orders through onNavigationItemSelected, the same
            // path a drawer tap takes.
            badgeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //implements Item click
                    NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view_salesman);
                    Menu m = navigationView.getMenu();
                    MenuItem pendingOrderItem = m.findItem(R.id.nav_pending_order);
                    onNavigationItemSelected(pendingOrderItem);
                }
            });
        } catch (Exception e) {
            Log.e("onCreateOptionsMenu", e.getMessage());
        }

        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        if (id == R.id.action_logout) {
            // The toolbar logout uses the same confirmation text and listener as the drawer logout
            // item in loadPage.
            new AlertDialog.Builder(this).setMessage("Account Will Be logout. Are you sure?").setPositiveButton("Yes", logoutDialogClickListener)
                    .setNegativeButton("No", logoutDialogClickListener).show();
        } else if (id == R.id.action_share) {
            try {
                // A plain-text send intent whose text names the app's package. createChooser
                // always shows an app picker, even when a default app exists.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, "Margin Free Medicines");

// Add data to the intent, the receiving app will decide
// what to do with it.
                share.putExtra(Intent.EXTRA_TEXT, "\nPlease try using Margin Free Medicines for your Medicine Searches and Purchase from your nearby locations\n" +
                        "https://play.google.com/store/apps/details?id=" + "com.ixlaren.marginfreemedicines" + "\n" + "\n");

                startActivity(Intent.createChooser(share, "Choose one"));
            } catch (Exception e) {
                // this catch for no app found
            }
        }

        // Every item, including the two handled above, still goes to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        HashMap<String, String> user = session.getUserDetails();
        // loadPage always returns true, so the item is always checked and shown as selected, even
        // for logout.
        boolean pageLoaded = loadPage(user,item.getItemId(),null);

        item.setChecked(true);

        // Set action bar title
        setTitle(item.getTitle());
        return pageLoaded;
    }

    /**
     * Maps a drawer menu id to a fragment class, the floating buttons' visibility and the app
     * bar's expansion, then swaps the fragment into fragmentContent. An unknown id loads the
     * dashboard, but because the id is not nav_dashboard that copy goes onto the back stack.
     * Logout leaves fragmentClass null and only opens the confirmation dialog.
     */
    public boolean loadPage(HashMap<String, String> user,int id ,Bundle args) {
        Fragment fragment = null;
        Class fragmentClass = null;
        boolean isLogout = false;
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout_salesman);

        switch (id) {
            case R.id.nav_about_us:
                fab.hide();
                fabQR.hide();
                fragmentClass = AboutUsFragment.class;
                appBarLayout.setExpanded(false, true);
                break;
            case R.id.nav_create_order:
                fab.hide();
                fabQR.hide();
                // Fast mode chooses the offline create-order page; a missing or non-"true" value
                // chooses the online one.
                boolean offlineWork = Boolean.parseBoolean(user.get("offlineWork"));
                if (offlineWork) {
                    fragmentClass = CreateOrderSMOfflineFragment.class;
                } else {
                    fragmentClass = CreateOrderSMFragment.class;
                }
                appBarLayout.setExpanded(false, true);
                break;
            case R.id.nav_dashboard:
                fab.show();
                fabQR.show();
                fragmentClass = DashboardSMFragment.class;
                appBarLayout.setExpanded(true, true);
                break;
            case R.id.nav_help:
                fab.hide();
                fabQR.hide();
                fragmentClass = HelpFragment.class;
                appBarLayout.setExpanded(false, true);
                break;
            case R.id.nav_pending_order:
                fab.show();
                fabQR.show();
                fragmentClass = PendingOrderSMFragment.class;
                appBarLayout.setExpanded(true, true);
                break;
            case R.id.nav_privacy_policy:
                fab.hide();
                fabQR.hide();
                fragmentClass = PrivacyPolicyFragment.class;
                appBarLayout.setExpanded(false, true);
                break;
            case R.id.nav_logout:
                isLogout = true;
                break;
            case R.id.nav_profile:
                fab.hide();
                fabQR.hide();
                fragmentClass = ProfileFragment.class;
                appBarLayout.setExpanded(false, true);
                break;
            case R.id.nav_retailer:
                fab.show();
                fabQR.show();
                fragmentClass = RetailerSearchFragment.class;
                appBarLayout.setExpanded(true, true);
                break;
            case R.id.nav_synchronize:
                fab.show();
                fabQR.show();
                fragmentClass = SynchronizeSalesmanFragment.class;
                appBarLayout.setExpanded(false, true);
                break;
            default:
                fab.show();
                fabQR.show();
                fragmentClass = DashboardSMFragment.class;
                appBarLayout.setExpanded(true, true);
                break;
        }
        if(isLogout){
            // The drawer is closed before the dialog opens; the actual logout happens only in
            // logoutDialogClickListener on "Yes".
            drawer.closeDrawer(GravityCompat.START);
            new AlertDialog.Builder(this).setMessage("Account Will Be logout. Are you sure?").setPositiveButton("Yes", logoutDialogClickListener)
                    .setNegativeButton("No", logoutDialogClickListener).show();
        }else {
            try {
                // newInstance needs a public no-argument constructor. Any failure is printed and
                // the current page stays unchanged.
                fragment = (Fragment) fragmentClass.newInstance();
                // Arguments are attached only when given, such as the QR bundle from onCreate or
                // the args passed to onLoadPage.
                if(args!=null){
                    fragment.setArguments(args);
                }
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                if (id == R.id.nav_dashboard) {
                    //dashboard is selected so clear backstack and load mainpage
                    for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
                        fragmentManager.popBackStack();
                    }
                    transaction.replace(R.id.fragmentContent, fragment, fragment.getClass().getName());
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.commit();
                } else {
                    // The class name is used as both fragment tag and back stack name, and
                    // onBackPressed compares against those names.
                    String fragmentTag = fragment.getClass().getName();
                    transaction.replace(R.id.fragmentContent, fragment, fragmentTag);
                    transaction.addToBackStack(fragmentTag);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.commit();
                }
                // Close the navigation drawer
                drawer.closeDrawer(GravityCompat.START);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout_salesman);
        // An open drawer is closed first. With an empty stack, Back asks to close the app;
        // otherwise the name of the top entry decides where to go.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() == 0) {
                new AlertDialog.Builder(this).setMessage("Application Will Be Closed. Are you sure?").setPositiveButton("Yes", windowCloseDialogClickListener)
                        .setNegativeButton("No", windowCloseDialogClickListener).show();
            } else {
                try {
                    FragmentManager.BackStackEntry backEntry = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1);

                    String tag = backEntry.getName();
                    // Back from the profile update page reopens the profile page through
                    // navigation, which pushes a new entry. Back from the order view pops one
                    // entry. Back from any other page goes to the dashboard, which clears the
                    // stack.
                    if (ProfileUpdateFragment.class.getName().equals(tag)) {
                        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view_salesman);
                        Menu m = navigationView.getMenu();
                        MenuItem profileItem = m.findItem(R.id.nav_profile);
                        onNavigationItemSelected(profileItem);
                    }else if(ViewOrderSMFragment.class.getName().equals(tag)) {
                        fm.popBackStack();
                    } else {
                        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view_salesman);
                        Menu m = navigationView.getMenu();
                        MenuItem homeButton = m.findItem(R.id.nav_dashboard);
                        onNavigationItemSelected(homeButton);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * These list callbacks are required by the interface and do nothing on this screen.
     */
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

    // Method to manually check connection status
    private void checkConnection() {
        // Gets a one-off reading from the receiver's static check, for the times no change event
        // fires, such as at startup and on resume.
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
    }
    // Showing the status in Snackbar
    private void showSnack(boolean isConnected) {
        String message;
        int color;
        // Only the offline state shows a message; regaining a connection shows nothing.
        if (!isConnected) {
            message = "Sorry! Not connected to internet";
            color = Color.RED;

            // The snackbar is anchored on the fab view, and Snackbar finds a suitable parent
            // layout from it.
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.fab), message, Snackbar.LENGTH_LONG);

            // Changing message text color
            View sbView = snackbar.getView();
            // snackbar_text is the message view id inside the material Snackbar layout, which is
            // recoloured to red here.
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(color);

            snackbar.show();
        }
    }

    /**
     * Callback will be triggered when there is change in
     * network connection
    */
    @Override
    public void onNetworkConnectionChanged(Context context,boolean isConnected) {
        // Called through the listener that onResume registers with MyApplication.
        showSnack(isConnected);

    }

    DialogInterface.OnClickListener windowCloseDialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // "Yes" finishes this activity; "No" only cancels the dialog.
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    finish();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.cancel();
                    break;
            }
        }
    };
    DialogInterface.OnClickListener logoutDialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    // Local database data is deleted first, and then logoutUser is called with the
                    // shared queue, TAG and the user details from the activity's own session field
                    // rather than the new SessionManager.
                    DBHelper myDb = new DBHelper(getApplicationContext());
                    myDb.deleteAllData();
                    SessionManager session = new SessionManager(MainSalesmanActivity.this);
                    session.logoutUser(MainSalesmanActivity.this,getApplicationContext(),TAG,requestQueue,MainSalesmanActivity.this.session.getUserDetails());

                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.cancel();
                    break;
            }
        }
    };

    @Override
    public void onLoadPage(int pageId, Bundle args) {
        // Lets a fragment open another page by menu id with arguments. Unlike
        // onNavigationItemSelected, it neither checks the drawer item nor sets the title.
        HashMap<String, String> user = session.getUserDetails();
        loadPage(user,pageId,args);
    }


}
