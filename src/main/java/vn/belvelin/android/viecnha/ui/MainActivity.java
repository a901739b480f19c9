/*
 * Hosts the app's drawer navigation: showScreen maps a menu string id to a fragment swapped into
 * mainFrame, or to an activity or a logout. The drawer rows, the name label and the point label
 * are rebuilt from the "Account" preferences, so changeLoginState writes or clears those prefs
 * before it calls setTotalPoint, setProfileData and setDrawerItems. Static fields share reference
 * data, screen size and cross-screen flags with other classes. On create it flags a newer banner
 * set and, when online, fetches the banners and checks the app version in background tasks.
 */
package vn.belvelin.android.viecnha.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vn.belvelin.android.viecnha.R;
import vn.belvelin.android.viecnha.api.API;
import vn.belvelin.android.viecnha.api.Building;
import vn.belvelin.android.viecnha.api.Category;
import vn.belvelin.android.viecnha.api.CheckUpdateContent;
import vn.belvelin.android.viecnha.api.City;
import vn.belvelin.android.viecnha.api.Customer;
import vn.belvelin.android.viecnha.api.District;
import vn.belvelin.android.viecnha.api.Service;
import vn.belvelin.android.viecnha.api.SlideBanner;
import vn.belvelin.android.viecnha.database.AppDataHelper;
import vn.belvelin.android.viecnha.database.DatabaseUtil;
import vn.belvelin.android.viecnha.transactions.HomeworkTransactionActivity;
import vn.belvelin.android.viecnha.transactions.RepairTransactionActivity;
import vn.belvelin.android.viecnha.transactions.TransactionDetailHolder;
import vn.belvelin.android.viecnha.transactions.TransactionLoginFragment;
import vn.belvelin.android.viecnha.utils.APIErrorReportTask;
import vn.belvelin.android.viecnha.utils.ConnectionChecker;
import vn.belvelin.android.viecnha.utils.CustomDrawerAdapter;
import vn.belvelin.android.viecnha.utils.DrawerItem;
import vn.belvelin.android.viecnha.utils.LocalizeManager;
import vn.belvelin.android.viecnha.utils.PriceUtils;

/**
 * Main screen: a navigation drawer that switches the screens shown in mainFrame. The reference
 * data loaded by SplashScreenActivity is kept in the static fields below.
 */
public class MainActivity extends ActionBarActivity implements MainActivityCallback, UpdateDialogFragmentCallback,
		AuthenticationFragment.LoginStateListener, TransactionLoginFragment.LoginStateListener {

	public static List<City> cityList;
	public static HashMap<Integer, List<District>> districtHashMap;
	public static List<Category> categoryList;
	public static HashMap<Integer, List<Service>> serviceHashMap;
	public static List<Building> buildingList;
	/**
	 * Server versions keyed by AppDataHelper ID_ values; when the map is non-null, onCreate reads
	 * its ID_SLIDE_BANNER entry, so that entry must be present.
	 */
	public static HashMap<Integer, CheckUpdateContent> updateVersionMap;
	public static String HOTLINE;
	/**
	 * The customer's point total; setTotalPoint mirrors it into the "totalpoint" pref as text.
	 */
	public static double totalPoint;
	/**
	 * Display size in pixels, written in onCreate from the default display.
	 */
	public static int SCREEN_WITDH;
	public static int SCREEN_HEIGHT;
	/**
	 * Grows by appending each successful banner fetch and is never cleared in this class.
	 */
	public static List<SlideBanner> bannerImageList = new ArrayList<SlideBanner>();
	// 1 while the server has a newer banner set than the cached files
	public static int newVersionI = 0;
	/**
	 * When true and the notifications screen is showing, a successful login stays there;
	 * changeLoginState resets it to false on every call.
	 */
	public static boolean requireNotification;
	/**
	 * When true, a successful login opens the VIP screen instead of home and resets the flag.
	 */
	public static boolean requireLoadApplyCoupon;
	/**
	 * A non-zero order id makes onResume reset it to zero and open the history screen.
	 */
	public static int successOrderID;
	/**
	 * Shared instance handed out by getDatabase; null until the first call.
	 */
	private static DatabaseUtil database;

	DrawerLayout drawerLayout;
	ListView lvDrawer;
	List<DrawerItem> drawerItems = new ArrayList<DrawerItem>();
	CustomDrawerAdapter drawerAdapter;
	TextView lblActionBarTitle;
	TextView lblDrawerName;
	TextView lblDrawerPoint;
	SharedPreferences prefs;
	// the order started while logged out, begun once the customer has logged in
	Runnable pendingTransaction;

	public static DatabaseUtil getDatabase(Context context) {
		// The application context is used so that the static field does not keep the first
		// caller's activity alive.
		if (database == null)
			database = new DatabaseUtil(context.getApplicationContext());
		return database;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and before any layout is inflated.
		LocalizeManager.setLocale(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The system action bar is hidden; lblActionBarTitle in the layout acts as the title
		// instead.
		getSupportActionBar().hide();
		// Private "Account" prefs hold the login flag and the profile fields read throughout this
		// class.
		prefs = getSharedPreferences("Account", Context.MODE_PRIVATE);

		// screen size, needed by the fragments before they are added
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		SCREEN_WITDH = size.x;
		SCREEN_HEIGHT = size.y;

		lblActionBarTitle = (TextView) findViewById(R.id.lblActionBarTitle);
		lblDrawerName = (TextView) findViewById(R.id.lblDrawerName);
		lblDrawerPoint = (TextView) findViewById(R.id.lblDrawerPoint);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		lvDrawer = (ListView) findViewById(R.id.lvDrawer);
		findViewById(R.id.imgMenu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawerLayout.openDrawer(Gravity.LEFT);
			}
		});
		// The adapter wraps drawerItems itself, so setDrawerItems refills that list and notifies
		// instead of creating a new adapter.
		drawerAdapter = new CustomDrawerAdapter(this, R.layout.drawer_item, drawerItems);
		lvDrawer.setAdapter(drawerAdapter);
		lvDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each row's item name is a string resource id, which showScreen switches on.
				showScreen(drawerItems.get(position).getItemName());
			}
		});
		// The drawer rows and labels are built from the saved prefs before the first screen is
		// shown.
		setDrawerItems();
		setProfileData();
		setTotalPoint();

		// Compares the server banner version with the stored one; for example, server 3 against
		// stored 2 sets newVersionI to 1, while equal versions leave it at 0.
		if (updateVersionMap != null && updateVersionMap.get(AppDataHelper.ID_SLIDE_BANNER).getVersion()
				> getDatabase(this).getVersion(AppDataHelper.ID_SLIDE_BANNER))
			newVersionI = 1;
		// Both tasks need the network, so when offline the banners and the update check are
		// skipped.
		if (ConnectionChecker.isInternetConnected(this)) {
			new LoadBannerTask().execute();
			new CheckVersionTask().execute();
		}
		// The home screen is shown on every create, including after a configuration change.
		showScreen(R.string.menu_home);
	}

	// after an order is placed, its history shows
	@Override
	protected void onResume() {
		super.onResume();
		// Zero means no order was just placed; resetting it first stops later resumes from
		// redirecting again.
		if (successOrderID != 0) {
			successOrderID = 0;
			showScreen(R.string.menu_history);
		}
	}

	// the drawer rows depend on the login state
	public void setDrawerItems() {
		// Cleared first so that repeated calls replace the rows instead of appending to them.
		drawerItems.clear();
		// Logging in adds history, share, profile and logout and drops login; for example, logged
		// in gives 13 rows and logged out gives 10.
		int[] items = prefs.getBoolean("login", false)
				? new int[]{R.string.menu_home, R.string.menu_history, R.string.menu_notification, R.string.menu_tips,
						R.string.menu_media, R.string.menu_provider, R.string.menu_vip, R.string.menu_share,
						R.string.menu_contact, R.string.menu_about, R.string.menu_terms, R.string.menu_profile,
						R.string.menu_logout}
				: new int[]{R.string.menu_home, R.string.menu_notification, R.string.menu_tips, R.string.menu_media,
						R.string.menu_provider, R.string.menu_vip, R.string.menu_contact, R.string.menu_about,
						R.string.menu_terms, R.string.login};
		for (int item : items)
			drawerItems.add(new DrawerItem(item));
		drawerAdapter.notifyDataSetChanged();
	}

	/**
	 * Maps a drawer string id to a screen: most cases replace mainFrame, media opens an activity
	 * and returns, and logout hands off to changeLoginState and returns; any other id, including
	 * menu_home, falls to the services screen.
	 */
	public void showScreen(int item) {
		Fragment fragment;
		switch (item) {
			case R.string.login:
				fragment = new AuthenticationFragment();
				break;
			case R.string.menu_history:
				fragment = new HistoryFragment();
				break;
			case R.string.menu_notification:
				fragment = new NotificationFragment();
				break;
			case R.string.menu_tips:
				fragment = new TipCategoryFragment();
				break;
			case R.string.menu_media:
				drawerLayout.closeDrawers();
				// Media is a separate activity, so the title and the drawer selection are left
				// unchanged.
				startActivity(new Intent(this, MediaActivity.class));
				return;
			case R.string.menu_provider:
				fragment = new ProviderFragment();
				break;
			case R.string.menu_vip:
				fragment = new VipAccountFragment();
				break;
			case R.string.menu_share:
				fragment = new ShareFragment();
				break;
			case R.string.menu_contact:
				fragment = new ContactFragment();
				break;
			case R.string.menu_about:
				fragment = new AboutFragment();
				break;
			case R.string.menu_terms:
				fragment = new TermsFragment();
				break;
			case R.string.menu_profile:
				fragment = new CustomerProfileFragment();
				break;
			case R.string.menu_logout:
				// changeLoginState clears the account state, then redraws the drawer and shows
				// home itself.
				changeLoginState(false, false, new Customer());
				return;
			default:
				fragment = new ServiceFragment();
				break;
		}
		// Allowing state loss lets this run from callbacks after the state is saved, at the cost
		// that the change may not survive a restore.
		getSupportFragmentManager().beginTransaction().replace(R.id.mainFrame, fragment).commitAllowingStateLoss();
		// The title is the menu string upper-cased with the default locale.
		lblActionBarTitle.setText(getString(item).toUpperCase());
		// item is an int, so == compares values; if no row has that id, no row stays highlighted.
		for (DrawerItem drawerItem : drawerItems)
			drawerItem.isSelected = drawerItem.getItemName() == item;
		drawerAdapter.notifyDataSetChanged();
		drawerLayout.closeDrawers();
	}

	@Override
	public void createNewOrder() {
		showScreen(R.string.menu_home);
	}

	@Override
	public void backToLoginFragment() {
		showScreen(R.string.login);
	}

	@Override
	public void beginTransaction(String categoryId, String serviceId, String serviceName, String textTitle,
			String textPlaceHolder, boolean isHomeworkService, boolean photoEnabled) {
		// Logged-out users are sent to the in-flow login screen, and the same call is saved with
		// all its arguments so that changeLoginState can replay it after a successful login.
		if (!prefs.getBoolean("login", false)) {
			pendingTransaction = () -> beginTransaction(categoryId, serviceId, serviceName, textTitle, textPlaceHolder,
					isHomeworkService, photoEnabled);
			// Only the title is updated here; the drawer selection keeps its previous row.
			getSupportFragmentManager().beginTransaction().replace(R.id.mainFrame, new TransactionLoginFragment())
					.commitAllowingStateLoss();
			lblActionBarTitle.setText(getString(R.string.login).toUpperCase());
			return;
		}
		// init runs before the fields are assigned, so it cannot overwrite the values for this
		// order.
		TransactionDetailHolder.init();
		TransactionDetailHolder.categoryId = categoryId;
		TransactionDetailHolder.serviceId = serviceId;
		TransactionDetailHolder.serviceName = serviceName;
		TransactionDetailHolder.textTitle = textTitle;
		TransactionDetailHolder.textPlaceHolder = textPlaceHolder;
		TransactionDetailHolder.isHomeWorkService = isHomeworkService;
		TransactionDetailHolder.photoEnabled = photoEnabled;
		// Homework services and repair services open different order screens.
		startActivity(new Intent(this, isHomeworkService ? HomeworkTransactionActivity.class : RepairTransactionActivity.class));
	}

	/**
	 * Keeps the logged in customer in the "Account" prefs (written at once: callers read them
	 * right after), or clears them on logout.
	 */
	@Override
	public void changeLoginState(boolean status, boolean isFacebookLogin, Customer customer) {
		SharedPreferences.Editor editor = prefs.edit();
		if (status) {
			editor.putBoolean("login", true);
			// The id is stored as a string; the point total goes to the static field and is saved
			// by setTotalPoint.
			editor.putString("id", String.valueOf(customer.getID()));
			editor.putString("email", customer.getUserName());
			editor.putString("fullname", customer.getFullName());
			editor.putString("phone", customer.getPhone());
			editor.putString("strAddress", customer.getAddressStr());
			editor.putInt("cityId", customer.CityId);
			editor.putInt("districtId", customer.DistrictId);
			editor.putInt("buildingType", customer.BuildingType);
			editor.putInt("buildingId", customer.BuildingId);
			editor.putBoolean("loginFacebook", isFacebookLogin);
			editor.putString("accessKey", customer.getAccesskey());
			editor.commit();
			totalPoint = customer.getPointTotal();
		} else {
			// Removes each account, token and history timestamp key one by one, so other keys in
			// the file survive.
			for (String key : new String[]{"login", "id", "email", "fullname", "phone", "strAddress", "cityId",
					"districtId", "buildingType", "buildingId", "loginFacebook", "accessKey", "totalpoint",
					"fptAccessToken", "fptRefreshAccessToken", "notFinishedTimestamp", "finishedTimestamp"})
				editor.remove(key);
			editor.commit();
			// The cached order history belongs to the account, so it is dropped as well.
			getDatabase(this).deleteAllRows(AppDataHelper.TABLE_HISTORY);
			// Only an open Facebook session is closed, and its cached token information is
			// cleared.
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened())
				session.closeAndClearTokenInformation();
			totalPoint = 0;
		}
		// These three read the prefs again, so they must run after the commit above.
		setTotalPoint();
		setProfileData();
		setDrawerItems();
		// a login asked for by the notifications stays on them
		boolean stay = requireNotification
				&& getSupportFragmentManager().findFragmentById(R.id.mainFrame) instanceof NotificationFragment;
		requireNotification = false;
		// Priority after a login: pending coupon, then staying on the notifications screen, then a
		// pending order, otherwise home; a logout always lands on home.
		if (status && requireLoadApplyCoupon) {
			requireLoadApplyCoupon = false;
			showScreen(R.string.menu_vip);
		} else if (status && stay) {
		} else if (status && pendingTransaction != null) {
			// Cleared before it runs, so a later login cannot replay the same order again.
			Runnable transaction = pendingTransaction;
			pendingTransaction = null;
			// Home is placed in mainFrame first, so coming back from the order activity shows home
			// rather than the login screen.
			showScreen(R.string.menu_home);
			transaction.run();
		} else {
			showScreen(R.string.menu_home);
		}
	}

	@Override
	public void setTotalPoint() {
		// Stores the points as text, for example 1500.0 becomes "1500.0"; commit writes
		// synchronously.
		prefs.edit().putString("totalpoint", String.valueOf(totalPoint)).commit();
		// The label is empty when logged out, even if totalPoint is non-zero.
		lblDrawerPoint.setText(prefs.getBoolean("login", false)
				? getString(R.string.totalpoint) + ": " + PriceUtils.formatPrice(this, totalPoint) : "");
	}

	@Override
	public void setProfileData() {
		// When logged in, shows the name above the email; otherwise shows the app name.
		lblDrawerName.setText(prefs.getBoolean("login", false) ? prefs.getString("fullname", "") + "\n"
				+ prefs.getString("email", "") : getString(R.string.app_name));
	}

	// the reference data is gone (the process was restarted): load it again
	@Override
	public void onError() {
		// The splash screen loads the data again, and finishing here keeps this activity out of
		// the back stack.
		startActivity(new Intent(this, SplashScreenActivity.class));
		finish();
	}

	@Override
	public void exit() {
		finish();
	}

	@Override
	public void updateApp() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
	}

	/**
	 * Fetches the banner list off the main thread; the empty parameters map is reused for the
	 * error report.
	 */
	class LoadBannerTask extends AsyncTask<Void, Void, List<SlideBanner>> {
		HashMap<String, String> parameters = new HashMap<String, String>();

		@Override
		protected List<SlideBanner> doInBackground(Void... params) {
			try {
				String json = API.sendRequest(API.PATH_SLIDEBANNER_GET, parameters);
				// Gson needs a TypeToken subclass to keep the List element type at runtime.
				return new Gson().fromJson(json, new TypeToken<List<SlideBanner>>() {}.getType());
			} catch (Exception e) {
				// Any network or parse failure becomes null, and so does empty input to Gson;
				// onPostExecute then reports the error.
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<SlideBanner> banners) {
			// Appends to the shared static list on the main thread.
			if (banners != null)
				bannerImageList.addAll(banners);
			else
				new APIErrorReportTask(MainActivity.this, parameters).execute(API.PATH_SLIDEBANNER_GET, "MainActivity", "");
		}
	}

	/**
	 * Sends the installed versionCode; only a reply equal to API.RESULT_TRUE_CODE shows the update
	 * dialog.
	 */
	class CheckVersionTask extends AsyncTask<Void, Void, String> {
		HashMap<String, String> parameters = new HashMap<String, String>();

		@Override
		protected String doInBackground(Void... params) {
			try {
				parameters.put(API.PARAM_VERSION, String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode));
			} catch (Exception e) {
				// If the version lookup fails, the false code is returned, so no dialog is shown.
				return API.RESULT_FALSE_CODE;
			}
			return API.sendRequest(API.PATH_CHECK_VERSION, parameters);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals(API.RESULT_TRUE_CODE)) {
				CheckForUpdateDialog dialog = CheckForUpdateDialog.newInstaint(getString(R.string.update_message));
				// Not cancelable, so the back key or an outside tap cannot dismiss it.
				dialog.setCancelable(false);
				dialog.show(getSupportFragmentManager(), "UPDATE");
			}
		}
	}
}
