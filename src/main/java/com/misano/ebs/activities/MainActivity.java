/*
 * Hosts the app's main screen: a toolbar with a navigation drawer, a swipeable tab pager, a bottom
 * navigation bar and a container for single overlay fragments. On creation it builds the tabs from
 * CMS data held by the application object, starts a registration service, reads the login state
 * and requests postal codes and restaurant details from the REST API. The reply fills the fields
 * that later drive the order flow and the map, contact and imprint screens, and it is also
 * broadcast as sticky EventBus events for fragments. Fragments call back through FragmentListener
 * to open overlays, hide the app bar, clear overlays or start an order. The activity is registered
 * with EventBus only between onStart and onStop, and startOrder depends on prepareDialog having
 * built the postal code dialog and its list.
 */
package com.misano.ebs.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationAdapter;
import com.github.kayvannj.permission_utils.Func;
import com.github.kayvannj.permission_utils.PermissionUtil;
import com.google.gson.Gson;
import com.elnoro.varel.R;
import com.misano.ebs.CartHistoryActivity;
import com.misano.ebs.CartLocalStorage;
import com.misano.ebs.CategoriesActivity;
import com.misano.ebs.ChangePasswordActivity;
import com.misano.ebs.ContactActivity;
import com.misano.ebs.EditProfileActivity;
import com.misano.ebs.EventBus.CMSListEvent;
import com.misano.ebs.EventBus.HomeTimeDetailsEvent;
import com.misano.ebs.EventBus.HomeTimeTitleEvent;
import com.misano.ebs.EventBus.PostalCodeListEvent;
import com.misano.ebs.EventBus.SetFragmentEvent;
import com.misano.ebs.EventBus.ShopStatusEvent;
import com.misano.ebs.ImpressumActivity;
import com.misano.ebs.MapsActivity;
import com.misano.ebs.ServerAuthentication;
import com.misano.ebs.adopters.PostalCodeAdopter;
import com.misano.ebs.application.MyApplication;
import com.misano.ebs.fcm.RegistrationIntentService;
import com.misano.ebs.fragments.ExtraTabsFragment;
import com.misano.ebs.fragments.HomeFragment;
import com.misano.ebs.fragments.LoginFragment;
import com.misano.ebs.fragments.NotificationInboxFragment;
import com.misano.ebs.fragments.RegistrationFragment;
import com.misano.ebs.rest.ApiClient;
import com.misano.ebs.rest.ApiInterface;
import com.misano.ebs.rest.models.CMS;
import com.misano.ebs.rest.models.PostalCode;
import com.misano.ebs.rest.models.PostalCodeModel;
import com.misano.ebs.rest.models.Restaurant;
import com.misano.ebs.utils.FragmentListener;
import com.misano.ebs.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Serves as the FragmentListener for its fragments, the drawer's item listener and the dismiss
 * listener of the postal code dialog, so all three kinds of callback work on the same fields.
 */
public class MainActivity extends AppCompatActivity implements FragmentListener, NavigationView.OnNavigationItemSelectedListener, DialogInterface.OnDismissListener {


    /**
     * Name of the private SharedPreferences file that holds the isLogin flag and the keys pcodeid,
     * area and levelmin read in startOrder.
     */
    public static final String MY_PREFS = "SharedPreferences";
    private NavigationView mNavigationView;
    private AppBarLayout appBar;
    private ViewPager mViewPager;
    /**
     * List inside the postal code dialog; assigned in prepareDialog and given a new
     * PostalCodeAdopter on each startOrder call.
     */
    private ListView listview;
    private AHBottomNavigation mBottomNavigation;
    /**
     * Mirrored from preferences by checkUserLogin and set by fragments through setLogin;
     * startOrder uses it to choose between the pickup or delivery choice and the postal code
     * dialog.
     */
    private boolean isLogin  = false;
    private PrefsUtils mPrefs;
    /**
     * CMS pages taken from the application object in onCreate; each entry becomes one extra pager
     * tab after the Start tab.
     */
    private List<CMS> mainContentList = new ArrayList<>();
    /**
     * Postal code dialog built by prepareDialog; startOrder shows it to users who are not logged
     * in.
     */
    public Dialog mDialog = null;
    /**
     * True for two seconds after the first back press on the Start tab; a second press within that
     * window closes the app.
     */
    boolean isDoubleTapped = false;
    private String token;
    /**
     * Replaced by the postal code response; until then it is an empty list, so the dialog list has
     * no rows.
     */
    private List<PostalCode> mPostalCodesData = new ArrayList<>();
    private List<Restaurant> mRestaurantData = new ArrayList<>();
    private ApiInterface mApiInterface;
    private String email;
    private  String phone;
    /**
     * Restaurant status from the API, compared with "Open" and "Closed". It is null until the
     * response arrives, and in that case startOrder falls through to the general toast.
     */
    private String shop_status;
    private String lat;
    private String lng;
    /**
     * JSON of the restaurant's timings (impressum) and of the whole first restaurant record
     * (impressum0), both passed as string extras to the imprint screen.
     */
    private String impressum;
    private String impressum0;
    /**
     * Parsed from the restaurant record; startOrder lets orders through only when it equals 1, and
     * it is 0 before the response.
     */
    private int active;
    /**
     * Parsed from the restaurant record; a value of 1 allows ordering while the status is
     * "Closed".
     */
    private int preOrder;
    /**
     * Overlay fragments placed in the fragment container by setFragment; while the list is
     * non-empty, back press clears the overlays instead of moving tabs or leaving.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Pending location permission request, kept so that onRequestPermissionsResult can hand the
     * result back to it.
     */
    private PermissionUtil.PermissionRequestObject mMapPermissionRequest;
    private String uuid;

    @Override
    public void onStart() {
        // Registering here delivers sticky events that are already posted, such as a pending
        // SetFragmentEvent, as soon as the activity starts; onStop undoes the registration.
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mPrefs = new PrefsUtils(this);

        // Starts the FCM registration service each time this activity is created.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);

        // The API interface must exist before initBackgroundTasks issues the postal code request.
        mApiInterface = ApiClient.getClient().create(ApiInterface.class);
        MyApplication app = (MyApplication) getApplicationContext();
        // The tab count comes from this list, so it has to be loaded before setupViewPager runs.
        mainContentList = app.getData();

        // Access token read from preferences and sent with the postal code request.
        token = mPrefs.getString("AccessToken");
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        mNavigationView = findViewById(R.id.nav_view);
        mNavigationView.setNavigationItemSelectedListener(this);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mBottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);

        if (mViewPager != null) {
            // Creates one Start tab plus one tab per CMS entry.
            setupViewPager(mViewPager, mainContentList.size());
        }

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The tab strip takes its labels from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(mViewPager);
        appBar = findViewById(R.id.appBarLayout);

        // Runs after all views are found, because checkUserLogin and prepareDialog touch the
        // navigation view, the bottom bar and the window.
        initBackgroundTasks();

    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(CMSListEvent event) {

    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(SetFragmentEvent event) {
        // Opens the requested overlay, then removes the sticky copy so that a later onStart
        // registration does not deliver it again and reopen the same fragment.
        setFragment(event.fragment, event.number);
        SetFragmentEvent stickyEvent = EventBus.getDefault().getStickyEvent(SetFragmentEvent.class);
        if (stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
    }

    public void initBackgroundTasks() {
        // Each step needs the views from onCreate. The postal code request is asynchronous, so its
        // fields may still be empty when the user first taps order.
        checkUserLogin();
        getPostalCodes();
        prepareDialog();
    }

    /**
     * Loads postal codes and restaurant details. The toast on failure (also for a reply without
     * postal codes) is the only feedback, and restaurant fields stay null until a response arrives.
     */
    private void getPostalCodes() {

        // Request parameters: the method name, the restaurant id from a string resource and the
        // saved access token.
        Map<String, String> mValues = new HashMap<>();
        mValues.put("Method", "GetPcodeByResId");
        mValues.put("ResId", getResources().getText(R.string.ResId).toString());
        mValues.put("access_token", token);

        Call<PostalCodeModel> call = mApiInterface.getPostalCodes(mValues);
        // On Android, Retrofit's enqueue runs the request off the main thread and delivers the
        // callbacks on the main thread, so the handlers can touch views and fields directly.
        call.enqueue(new Callback<PostalCodeModel>() {
            @Override
            public void onResponse(Call<PostalCodeModel> call, Response<PostalCodeModel> response) {
                // A missing body or a missing postal code list is passed to onFailure wrapped in
                // an HttpException, so it gets the same toast as a network error.
                if (response.body() == null || response.body().getPostalCodes() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                mPostalCodesData = response.body().getPostalCodes();
                mRestaurantData = response.body().getRestaurant();
                // performActions runs before the event is posted, so the restaurant fields are
                // already set when subscribers react.
                performActions(mPostalCodesData, mRestaurantData);
                // Posted sticky so that fragments which register later still receive the list.
                EventBus.getDefault().postSticky(new PostalCodeListEvent(mPostalCodesData));
            }

            @Override
            public void onFailure(Call<PostalCodeModel> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(MainActivity.this, "NETWORK FEHLER", Toast.LENGTH_SHORT).show();
            }


        });
    }

    /**
     * Applies a postal code response. It stores the pickup minimum, copies the first restaurant
     * record into the fields used by ordering, the map, contact and imprint screens, and posts
     * status and opening time events. It expects at least one restaurant, and only the first one
     * is read.
     */
    private void performActions(List<PostalCode> postalCodes, List<Restaurant> restaurants) {

        // Each postal code whose area is "Abholen" writes its minimum under "min"; if several
        // match, the last one wins.
        for (int i = 0; i < postalCodes.size(); i++) {

            if (postalCodes.get(i).getArea().equals("Abholen")) {
                PrefsUtils prefs = new PrefsUtils(this);
                prefs.putString("min", postalCodes.get(i).getMin());
            }
        }
        shop_status = restaurants.get(0).getStatus();

        final String time = restaurants.get(0).getTime();


        // Turns the raw time into display text: "->" between two ranges becomes a line break, an
        // ampersand and another line break, and " - " becomes " bis ". For example, "11:00 -
        // 14:00->17:00 - 22:00" becomes "11:00 bis 14:00", a line with "&", and "17:00 bis 22:00".
        String timing=time.replace("->", " \n      &\n").replace(" - ", " bis ");

        // For "11:00 - 14:00->" the text ends in "&\n", so its index equals the length minus 2 and
        // the ampersand is removed. An empty time gives an index of -1 against -2, so nothing
        // changes.
        String subString="&\n";
        // drop the separator when the second time range is empty
        if (timing.length()-2==timing.indexOf(subString)) {
            timing= timing.replace("&", "");
        }
        // The status event carries whether the status is exactly "Open", the restaurant message
        // and the formatted timing.
        EventBus.getDefault().postSticky( new ShopStatusEvent(shop_status.equals("Open"), restaurants.get(0).getMessage(),   timing));

        // The literal "00:00->00:00" marks a rest day for the title event, while an empty time
        // string triggers the details event; both events carry the same text.
        if(time.equals("00:00->00:00")){
            EventBus.getDefault().postSticky( new HomeTimeTitleEvent("Heute ist Ruhetag"));

        }
        if(time.equals("")){
            EventBus.getDefault().postSticky( new HomeTimeDetailsEvent("Heute ist Ruhetag"));
        }


        email = restaurants.get(0).getEmail();
        phone = restaurants.get(0).getPhone();
        lat = restaurants.get(0).getLat();
        lng = restaurants.get(0).getLng();
        // Both flags are parsed as integers; startOrder compares active with 1 and preOrder with 1
        // and 0.
        active = Integer.parseInt(restaurants.get(0).getActive());
        preOrder = Integer.parseInt(restaurants.get(0).getPreorder());


        // Serialised with Gson so the records can travel as string extras to the imprint screen.
        impressum0= new Gson().toJson(restaurants.get(0));
        impressum= new Gson().toJson(restaurants.get(0).getTimings());
    }

    /**
     * Puts HomeFragment, titled "Start", at index 0, then one ExtraTabsFragment per CMS entry with
     * the entry's page description as its PAGE_DESC argument and its page title as the tab title.
     * With three CMS entries the pager has four tabs, indexes 0 to 3. totalTabs must not exceed
     * the size of mainContentList.
     */
    private void setupViewPager(ViewPager viewPager, int totalTabs) {
        FragmentAdapter mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager());
        mFragmentAdapter.addFragment(new HomeFragment(), "Start");
        for (int i = 0; i < totalTabs; i++) {
            Fragment fragment = new ExtraTabsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("PAGE_DESC", mainContentList.get(i).getPageDesc());
            fragment.setArguments(bundle);
            mFragmentAdapter.addFragment(fragment, mainContentList.get(i).getPageTitle());
        }
        viewPager.setAdapter(mFragmentAdapter);
    }

    /**
     * True when an active network exists and is connected or connecting; startOrder does nothing
     * at all when this is false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }


    @Override
    public void checkUserLogin() {
        isLogin = getSharedPreferences(MY_PREFS, MODE_PRIVATE)
                .getBoolean("isLogin", false);
        mNavigationView.getMenu().setGroupVisible(R.id.group_login, isLogin);
        updateBottomNavigationItems(isLogin);
    }

    @Override
    public void hideAppBar(boolean hide) {
        // INVISIBLE keeps the app bar's space in the layout instead of removing it.
        if (hide) {
            appBar.setVisibility(View.INVISIBLE);
        } else {
            appBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Swaps the bottom bar between the logged-in and logged-out menus and installs a listener
     * whose position mapping depends on the same flag, so each menu resource and its switch below
     * must be kept in step.
     */
    public void updateBottomNavigationItems(final boolean addItems) {
        int[] tabColors = getApplicationContext().getResources().getIntArray(R.array.tab_colors);

        if (addItems) {
            AHBottomNavigationAdapter mNavigationAdapter = new AHBottomNavigationAdapter(this, R.menu.bottom_bar_login);
            mNavigationAdapter.setupWithBottomNavigation(mBottomNavigation, tabColors);
        } else {
            AHBottomNavigationAdapter mNavigationAdapter = new AHBottomNavigationAdapter(this, R.menu.bottom_bar);
            mNavigationAdapter.setupWithBottomNavigation(mBottomNavigation, tabColors);
        }

        mBottomNavigation.setColored(true);
        mBottomNavigation.setBehaviorTranslationEnabled(true);

        mBottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                // Logged-in menu: 0 returns to the Start tab and clears overlays, 1 starts an
                // order and 2 opens the notification inbox. Logged-out menu: 0 home, 1 login, 2
                // registration, 3 order and 4 inbox.
                if (addItems) {
                    switch (position) {
                        case 0:
                            mViewPager.setCurrentItem(0);
                            clearBackStack();
                            break;
                        case 1:
                            startOrder();
                            break;
                        case 2:
                            setFragment(new NotificationInboxFragment(),4);
                            break;
                    }
                } else {
                    switch (position) {
                        case 0:
                            mViewPager.setCurrentItem(0);
                            clearBackStack();
                            break;
                        case 1:
                            setFragment(new LoginFragment(),1);
                            break;
                        case 2:
                            setFragment(new RegistrationFragment(),2);
                            break;
                        case 3:
                            startOrder();
                            break;
                        case 4:
                            setFragment(new NotificationInboxFragment(),4);
                            break;
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void clearBackStack() {
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                fragments = new ArrayList<>();
                mBottomNavigation.setCurrentItem(0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back press is handled in this order: close an open drawer, otherwise clear any overlays,
        // otherwise move from another tab to the Start tab, otherwise arm or trigger the
        // double-tap exit.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (fragments.size() == 0) {
                if (mViewPager.getCurrentItem() > 0) {
                    mViewPager.setCurrentItem(0);
                } else {
                    handleBackPress();
                }
            }else{
                clearBackStack();
            }

        }
    }

    /**
     * The first press sets isDoubleTapped, shows a hint and schedules a reset after 2000 ms. A
     * second press before the reset calls finishAffinity, which finishes this activity and those
     * below it in the task.
     */
    private void handleBackPress() {
        if (isDoubleTapped) {
            finishAffinity();
        } else {
            isDoubleTapped = true;
            Toast.makeText(this, "Press Back again to Exit", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isDoubleTapped = false;
                }
            }, 2000);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        checkUserLogin();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the map permission request is tracked; forwarding the result lets PermissionUtil
        // run the granted callback.
        if (mMapPermissionRequest != null) {
            mMapPermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();


        switch (id) {
            case R.id.location_onmap:
                // Asks for fine and coarse location with request code 2. The map opens only when
                // both are granted, and it receives lat and lng, which are null if the postal code
                // response has not arrived yet.
                mMapPermissionRequest = PermissionUtil.with(this).request(Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION).onAllGranted(
                        new Func() {
                            @Override
                            protected void call() {
                                Intent intent = new Intent(MainActivity.this, MapsActivity.class);
                                Bundle dataBundle = new Bundle();
                                dataBundle.putString("lat", lat);
                                dataBundle.putString("lng", lng);
                                intent.putExtras(dataBundle);
                                MainActivity.this.startActivity(intent);
                                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                            }
                        }
                ).ask(2);
                break;


            case R.id.location_call:

                 // The contact screen receives the email and phone copied from the restaurant
                 // record.
                 Intent intent = new Intent(this, ContactActivity.class);
                 Bundle dataBundle = new Bundle();
                dataBundle.putString("email",email);
                dataBundle.putString("phone",phone);

                intent.putExtras(dataBundle);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

                break;


            case R.id.nav_cart:
                Intent intentCart = new Intent(this, CartHistoryActivity.class);
                startActivity(intentCart);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                break;


            case R.id.location_impressum:

                 // The imprint screen receives both JSON strings built in performActions.
                 Intent   intentLocation = new Intent(this, ImpressumActivity.class);
                Bundle dataBundle2 = new Bundle();
                dataBundle2.putString("impressum",impressum);
                dataBundle2.putString("impressum0",impressum0);


                intentLocation.putExtras(dataBundle2);
                startActivity(intentLocation);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                break;


            case R.id.nav_edit_profile:
                Intent intentProfile = new Intent(this, EditProfileActivity.class);
                startActivity(intentProfile);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

                break;


            case R.id.nav_change_pass:
                Intent intentPass = new Intent(this, ChangePasswordActivity.class);
                startActivity(intentPass);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

                break;


            case R.id.nav_logout:
                // Logout clears the saved flag and the local cart, calls addCop with an empty
                // string, then rebuilds the drawer and the bottom bar for a logged-out user.
                SharedPreferences sharePref = getSharedPreferences(MY_PREFS,
                        MODE_PRIVATE);
                SharedPreferences.Editor editor = sharePref.edit();
                editor.putBoolean("isLogin", false);
                editor.apply();
                isLogin = false;
                CartLocalStorage ca = new CartLocalStorage(this);
                ca.clearCart();
              final  ServerAuthentication sa = new ServerAuthentication();
                sa.addCop(this,"");
                checkUserLogin();
                break;

        }
        // The drawer closes after every selection, including ids not handled above.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }



    @Override
    public void startOrder() {
        // Refreshes the dialog list with the current postal codes; listview comes from
        // prepareDialog, so that method must have run first.
        listview.setAdapter(new PostalCodeAdopter(this, mPostalCodesData));

        if (isOnline()) {
            if ("Open".equals(shop_status)  || ("Closed".equals(shop_status) && preOrder == 1)) {
                if (active == 1) {
                    if ("Closed".equals(shop_status) && preOrder == 1) {
                        LayoutInflater li = LayoutInflater.from(this);
                        View promptsView = li.inflate(R.layout.preorder_dialog, null);
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                        alertDialogBuilder.setView(promptsView);
                        // Not cancelable, so the user has to answer Ja or Nein.
                        alertDialogBuilder.setCancelable(false)
                                .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        if (isLogin) {
                                            CartLocalStorage ca = new CartLocalStorage(MainActivity.this);

                                            // Only an empty cart brings up the pickup or delivery
                                            // choice; otherwise the categories screen opens
                                            // directly.
                                            if (ca.getCountItems() == 0) {
                                                final ServerAuthentication sa = new ServerAuthentication();
                                                LayoutInflater li = LayoutInflater.from(MainActivity.this);
                                                View promptsView = li.inflate(R.layout.message_dialog_delivery, null);
                                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                                                alertDialogBuilder.setView(promptsView);
                                                alertDialogBuilder.setCancelable(false)
                                                        .setPositiveButton("Abholen", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                // Records in the application object that the user
                                                                // picked pickup or delivery.
                                                                setHasUserInteracted();
                                                                SharedPreferences prefs = getSharedPreferences(MY_PREFS, MODE_PRIVATE);
                                                                // Pickup stores the pcode "|", the area "Abholen"
                                                                // and the minimum saved under "min", which defaults
                                                                // to "10".
                                                                sa.addPcode(MainActivity.this, "|");
                                                                sa.addArea(MainActivity.this, "Abholen");
                                                                sa.addMin(MainActivity.this, prefs.getString("min", "10"));
                                                                Intent intent = new Intent(MainActivity.this, CategoriesActivity.class);
                                                                MainActivity.this.startActivity(intent);
                                                                dialog.cancel();
                                                            }
                                                        })
                                                        .setNegativeButton("Lieferung", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                setHasUserInteracted();
                                                                SharedPreferences prefs = getSharedPreferences(MY_PREFS, MODE_PRIVATE);
                                                                // Delivery copies the saved pcodeid, area and
                                                                // levelmin; a missing levelmin becomes the string
                                                                // "0".
                                                                sa.addPcode(MainActivity.this, prefs.getString("pcodeid", ""));
                                                                sa.addArea(MainActivity.this, prefs.getString("area", ""));
                                                                sa.addMin(MainActivity.this, "" + prefs.getInt("levelmin", 0));
                                                                Intent intent = new Intent(MainActivity.this, CategoriesActivity.class);
                                                                MainActivity.this.startActivity(intent);
                                                                dialog.cancel();
                                                            }
                                                        });
                                                final AlertDialog alertDialog = alertDialogBuilder.create();
                                                alertDialog.show();

                                                return;
                                            }

                                            Intent intent = new Intent(MainActivity.this, CategoriesActivity.class);
                                            MainActivity.this.startActivity(intent);
                                        } else {
                                            // When not logged in, shows the postal code dialog and
                                            // closes the confirmation.
                                            mDialog.show();
                                            dialog.cancel();
                                        }
                                    }
                                })
                                .setNegativeButton("Nein", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        final AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    } else {
                        if (isLogin) {
                            CartLocalStorage ca = new CartLocalStorage(this);

                            if (ca.getCountItems() == 0) {
                                final ServerAuthentication sa = new ServerAuthentication();
                                LayoutInflater li = LayoutInflater.from(this);
                                View promptsView = li.inflate(R.layout.message_dialog_delivery, null);
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                                alertDialogBuilder.setView(promptsView);
                                alertDialogBuilder.setCancelable(false)
                                        .setPositiveButton("Abholen", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                setHasUserInteracted();
                                                SharedPreferences prefs = getSharedPreferences(MY_PREFS, MODE_PRIVATE);
                                                sa.addPcode(MainActivity.this, "|");
                                                sa.addArea(MainActivity.this, "Abholen");
                                                sa.addMin(MainActivity.this, prefs.getString("min", "10"));
                                                Intent intent = new Intent(MainActivity.this, CategoriesActivity.class);
                                                MainActivity.this.startActivity(intent);
                                                dialog.cancel();
                                            }
                                        })
                                        .setNegativeButton("Lieferung", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                setHasUserInteracted();
                                                SharedPreferences prefs = getSharedPreferences(MY_PREFS, MODE_PRIVATE);
                                                sa.addPcode(MainActivity.this, prefs.getString("pcodeid", ""));
                                                sa.addArea(MainActivity.this, prefs.getString("area", ""));
                                                sa.addMin(MainActivity.this, "" + prefs.getInt("levelmin", 0));
                                                Intent intent = new Intent(MainActivity.this, CategoriesActivity.class);
                                                MainActivity.this.startActivity(intent);
                                                dialog.cancel();
                                            }
                                        });
                                final AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();

                                return;
                            }

                            Intent intent = new Intent(this, CategoriesActivity.class);
                            startActivity(intent);
                        } else {
                            mDialog.show();
                        }
                    }
                } else {
                    // Reached when the status allows ordering but active is not 1.
                    Toast.makeText(this, "Das Gesch\u0434ft ist momentan au\u042fer betrieb...", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Separates a closed, active shop without pre-order from every other case. Those
                // other cases, such as a null status before the response, get the general toast.
                if ("Closed".equals(shop_status) && preOrder == 0 && active == 1) {
                    Toast.makeText(MainActivity.this, "Eine Vorbestellung ist leider nicht m\u0446glich...", Toast.LENGTH_SHORT).show();

                } else
                    Toast.makeText(MainActivity.this, "Das Gesch\u0434ft ist momentan au\u042fer betrieb...", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void setLogin(boolean isUserLoggedIn) {
        this.isLogin = isUserLoggedIn;

    }



    /**
     * Builds the borderless, untitled postal code dialog once per activity: transparent
     * background, custom animation, a close image that dismisses it, and a window as wide as the
     * screen and 20 pixels shorter, offset by -170 and 100. On a 1080 by 1920 screen the window is
     * 1080 by 1900.
     */
    private void prepareDialog() {

        mDialog = new Dialog(this, R.style.Dialog_No_Border);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Dialog window features must be requested before setContentView, which is why this comes
        // first.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // set disappear and appear animation of dialog
        mDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;

        View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.round, null);

        dialogView.findViewById(R.id.imageView1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mDialog.setContentView(dialogView);
        // Kept so that startOrder can fill the list with postal codes.
        listview = (ListView)dialogView.findViewById(R.id.list);
        final Display display = getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        final int width = size.x;
        final int h = size.y;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copies the current attributes first, so that only the size and offset change.
        lp.copyFrom(mDialog.getWindow().getAttributes());
        lp.width = width;
        lp.height = h-20;
        lp.x = -170;
        lp.y = 100;
        mDialog.getWindow().setAttributes(lp);
        mDialog.setOnDismissListener(this); //call when dialog finishes

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        mBottomNavigation.setCurrentItem(0);
        mViewPager.setCurrentItem(0);
    }


    @Override
    public void onStop() {
        // Pairs with the registration in onStart; events posted while the activity is stopped are
        // not delivered, except sticky ones on the next start.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


    @Override
    public void setFragment(Fragment fragment, int position) {
        fragments.add(fragment);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, "overlay").commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private boolean isUserInteracted(){
        MyApplication app = (MyApplication) getApplicationContext();
        return app.isHasUserInteracted();
    }

    /**
     * Sets the application-wide flag that the user picked pickup or delivery.
     */
    private void setHasUserInteracted(){
        MyApplication app = (MyApplication) getApplicationContext();
        app.setHasUserInteracted(true);
    }

    /**
     * Pager adapter backed by two parallel lists, where the fragment at index i pairs with the
     * title at index i. All fragments must be added before the adapter is set on the pager.
     * FragmentPagerAdapter keeps created fragments in the fragment manager, so getItem is only
     * called when a page is first needed.
     */
    private static class FragmentAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }
}
