/*
 * Runs the home screen fragment: a banner carousel above four category tiles, where tapping a tile
 * either starts a request directly or slides the other tiles away to show that category's services
 * in a list. Banner bitmaps come first from files in app storage and, when those are absent or a
 * new version is flagged, from the network through Picasso; they are then saved and the new
 * version is recorded. Category, service and banner data are read from static fields on
 * MainActivity, and results go back to the host through MainActivityCallback. The host must
 * implement that callback before the view is created, and onResume must build the list adapter
 * before any tile opens a list.
 */
package vn.belvelin.android.viecnha.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vn.belvelin.android.viecnha.R;
import vn.belvelin.android.viecnha.api.Category;
import vn.belvelin.android.viecnha.api.Service;
import vn.belvelin.android.viecnha.database.AppDataHelper;
import vn.belvelin.android.viecnha.database.DatabaseUtil;
import vn.belvelin.android.viecnha.utils.BannerImageAdapter;
import vn.belvelin.android.viecnha.utils.CustomServiceListAdapter;
import vn.belvelin.android.viecnha.utils.ServiceItem;

public class ServiceFragment extends Fragment {

	/**
	 * Compared with the chosen category's ID to set isHomeworkService, which is passed on to
	 * beginTransaction.
	 */
	private static final int CATEGORY_ID_HOMEWORK = 18;

	/**
	 * Vertical distance between two tile rows, the unit for every slide distance; zero means it
	 * has not been measured yet, and the first accepted click measures it.
	 */
	float delta = 0;
	/**
	 * Next banner page picked by loopBanner.
	 */
	private int itemPosition = 0;
	/**
	 * Banner count set by showBanner, used as the upper bound for auto-advance and edge
	 * wraparound.
	 */
	private int BANNER_IMAGE_NUMBER;
	// Create a timer.
	final Handler timer = new Handler();
	/**
	 * Runs the 500 ms retry in initBanner; kept apart from timer so that onDestroyView can clear
	 * each queue.
	 */
	Handler bannerHandler = new Handler();
	/**
	 * Created afresh by LoadLocalBannerTask, then filled either from saved files or by
	 * BannerTarget callbacks; it backs the banner adapter.
	 */
	private ArrayList<Bitmap> bannerImages;
	BannerImageAdapter bannerAdapter;
	private CustomServiceListAdapter adapter;

	private Category category;
	private boolean isHomeworkService = false;
	/**
	 * Picasso holds its targets weakly, so these arrays keep the targets reachable until loading
	 * finishes; the length is also the number of images expected.
	 */
	private BannerTarget[] bannerTargets;
	private PicassoTarget[] picassoTaget;
	private ListView expandedListView;
	private TextView labelService1;
	private TextView labelService2;
	private TextView labelService3;
	private TextView labelService4;
	private View layoutService1;
	private View layoutService2;
	private View layoutService3;
	private View layoutService4;
	private View indicator_service1;
	private View indicator_service2;
	private View indicator_service3;
	private View indicator_service4;
	private LinearLayout layoutService1Close;
	private LinearLayout layoutService2Close;
	private LinearLayout layoutService3Close;
	private LinearLayout layoutService4Close;
	/**
	 * Flipped by both the click handler and closeListview, so it must match what is on screen.
	 */
	private boolean isListExpanded;
	ViewPager viewPager = null;
	private ArrayList<ServiceItem> mListData;
	private View listViewParent;
	PageIndicator mIndicator;
	private long lastClickTime = 0;
	/**
	 * One-based index of the opened tile, read by closeListview to pick the icon to rotate back;
	 * at 0 closeListview only restores the indicators.
	 */
	private int categoryPosition = 0;
	/**
	 * Derived from the first label's height times 3/3.5; a 70 px label gives 70*3 = 210, and
	 * 210/3.5 = 60.
	 */
	public static int serviceItemHeight = 0;
	/**
	 * Category bitmaps keyed by category ID; it lives on the fragment, so a recreated view can
	 * reuse it instead of downloading again.
	 */
	private HashMap<Integer, Bitmap> categoryBitmap = new HashMap<>();
	private View rootView;
	TextView lblSkip;
	ImageView imgswitch;
	/**
	 * Last two scroll states seen while on an edge banner page.
	 */
	int previousState;
	int currentState;
	int positionmain;
	private MainActivityCallback activityCallback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement MainActivityCallback, or this cast throws; onAttach
		// runs before onCreateView, so the callback exists for its error path.
		activityCallback = (MainActivityCallback) activity;
	}

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		// wrap around when a drag on the first or last page ends without moving
		@Override
		public void onPageScrollStateChanged(int state) {
			// A drag that moves the pager passes through the settling state (2) before idle, so
			// only a drag that ends where it started records the pair 1 then 0. With three images,
			// dragging past page 2 without moving jumps to page 0. With one image, both ends are
			// page 0, so the jump changes nothing.
			int currentPage = viewPager.getCurrentItem();
			// When a drag on the first or last page ends with the pager back at rest (state 1
			// then 0) the pager jumps to the opposite end, giving a wraparound swipe.
			if (currentPage == BANNER_IMAGE_NUMBER - 1 || currentPage == 0) {
				previousState = currentState;
				currentState = state;
				if (previousState == 1 && currentState == 0) {
					viewPager.setCurrentItem(currentPage != 0 ? 0 : BANNER_IMAGE_NUMBER - 1);
				}
			}
		}
	};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_service, container, false);
		rootView.setVisibility(View.GONE);
		// A new view starts with all tiles collapsed.
		isListExpanded = false;
		
		// Any exception during setup, for example fewer than four categories, is reported to the
		// host and no view is returned.
		try {
			init();
		} catch (Exception e) {
			activityCallback.onError();
			return null;
		}

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The banner loops start again with the next view.
		timer.removeCallbacksAndMessages(null);
		bannerHandler.removeCallbacksAndMessages(null);
	}

	public void loopBanner() {
		// Each run moves one page and schedules the next run 5 seconds later, wrapping at the end:
		// with three images, page 2 gives 3, which equals the count and becomes 0. The chain runs
		// until onDestroyView clears the handler.
		timer.postDelayed(new Runnable() {
			public void run() {
				itemPosition = viewPager.getCurrentItem() + 1;
				if (itemPosition == BANNER_IMAGE_NUMBER) {
					itemPosition = 0;
				}
				viewPager.setCurrentItem(itemPosition);
				loopBanner();
			}
		}, 5000);
	}

	public void initBanner() {
		// Polls every 500 ms until MainActivity has banner info. All targets are created before
		// any load starts, so the length of bannerTargets is the final count when the callbacks
		// compare against it.
		bannerHandler.postDelayed(new Runnable() {
			public void run() {
				int imageNumber = MainActivity.bannerImageList.size();
				if (imageNumber > 0) {
					// BannerTarget array
					bannerTargets = new BannerTarget[imageNumber];
					for (int i = 0; i < imageNumber; i++) {
						bannerTargets[i] = new BannerTarget(i);
					}
					// start loading banner image
					for (int i = 0; i < imageNumber; i++) {
						String bannerImagePath = MainActivity.bannerImageList.get(i).getImageUrl();
						Log.e("initBanner", bannerImagePath);
						// Each banner is fetched at screen width by half the screen height, center
						// cropped.
						Picasso.with(getActivity()).load(bannerImagePath).resize(MainActivity.SCREEN_WITDH, MainActivity.SCREEN_HEIGHT / 2).centerCrop().into(bannerTargets[i]);
					}
				} else {
					Log.d("ViecNha", "--initBanner--");
					// banner image info is not ready yet
					initBanner();
				}
			}
		}, 500);

	}

	public void init() {
		rootView.setVisibility(View.VISIBLE);
		// The saved banners are read in the background while the tiles are set up below.
		new LoadLocalBannerTask().execute();
		labelService1 = (TextView) rootView.findViewById(R.id.labelService1);
		// The listener removes itself on its first call, so the height is taken once, after the
		// first layout has given the label a real size.
		labelService1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
			 @SuppressWarnings("deprecation")
			 @Override
			    public void onGlobalLayout(){
			        labelService1.getViewTreeObserver().removeGlobalOnLayoutListener(this);

			        serviceItemHeight=(int) (labelService1.getHeight()*3/3.5);
			    }
			});
		labelService2 = (TextView) rootView.findViewById(R.id.labelService2);
		labelService3 = (TextView) rootView.findViewById(R.id.labelService3);
		labelService4 = (TextView) rootView.findViewById(R.id.labelService4);
		// Each tile's layout is its label's parent; these are the views that showAnimation slides.
		layoutService1 = (View) labelService1.getParent();
		layoutService2 = (View) labelService2.getParent();
		layoutService3 = (View) labelService3.getParent();
		layoutService4 = (View) labelService4.getParent();

		indicator_service1 = rootView.findViewById(R.id.indicator_service1);
		indicator_service2 = rootView.findViewById(R.id.indicator_service2);
		indicator_service3 = rootView.findViewById(R.id.indicator_service3);
		indicator_service4 = rootView.findViewById(R.id.indicator_service4);

		layoutService1Close = (LinearLayout) rootView.findViewById(R.id.layoutService1Close);
		layoutService2Close = (LinearLayout) rootView.findViewById(R.id.layoutService2Close);
		layoutService3Close = (LinearLayout) rootView.findViewById(R.id.layoutService3Close);
		layoutService4Close = (LinearLayout) rootView.findViewById(R.id.layoutService4Close);

		// The first four categories fill the four tiles in order, so the list needs at least four
		// entries.
		String serviceName1 = MainActivity.categoryList.get(0).getServiceName();
		String serviceName2 = MainActivity.categoryList.get(1).getServiceName();
		String serviceName3 = MainActivity.categoryList.get(2).getServiceName();
		String serviceName4 = MainActivity.categoryList.get(3).getServiceName();
		labelService1.setText(serviceName1.toUpperCase());
		labelService2.setText(serviceName2.toUpperCase());
		labelService3.setText(serviceName3.toUpperCase());
		labelService4.setText(serviceName4.toUpperCase());

		// One listener serves all four labels and chooses the tile by view ID.
		labelService1.setOnClickListener(btnListener);
		labelService2.setOnClickListener(btnListener);
		labelService3.setOnClickListener(btnListener);
		labelService4.setOnClickListener(btnListener);

		expandedListView = (ListView) rootView.findViewById(R.id.expandedListView);

		mListData = new ArrayList<>();

		// init target
		int targetNumber = MainActivity.categoryList.size();
		picassoTaget = new PicassoTarget[targetNumber];
		for (int i = 0; i < targetNumber; i++) {
			picassoTaget[i] = new PicassoTarget(MainActivity.categoryList.get(i).getID(), i);
		}
		// With fewer than four cached bitmaps every image is fetched again; otherwise the cached
		// bitmaps are applied straight away. The cache is keyed by ID, so duplicate IDs count
		// once.
		if (categoryBitmap.size() < 4) {
			for (int i = 0; i < MainActivity.categoryList.size(); i++) {
				Category category = MainActivity.categoryList.get(i);
				Picasso.with(getActivity()).load(category.getImageUrl()).resize(MainActivity.SCREEN_WITDH, MainActivity.SCREEN_HEIGHT / 8).centerCrop().into(picassoTaget[i]);
			}
		} else {
			for (int i = 0; i < MainActivity.categoryList.size(); i++) {
				int categoryId = MainActivity.categoryList.get(i).getID();
				setCategoryLayout(i, categoryBitmap.get(categoryId));
				Log.d("ViecNha", "284 - ServiceFragment");
			}
		}
		// Rows whose ID is -1 start nothing; any other row starts a request for the category
		// opened last.
		expandedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ServiceItem item = adapter.getItem(position);
				int serviceId = item.getID();
				if (serviceId != -1) {
					String serviceName = item.getServiceName();
					String txtTitle = item.getTextTitle();
					String txtPlaceHolder = item.getTextPlaceHolder();
					activityCallback.beginTransaction(String.valueOf(category.getID()), String.valueOf(serviceId), serviceName, txtTitle, txtPlaceHolder, isHomeworkService, item.getPhotographEnable());
				}
			}
		});

		// The list's parent is the view shown when a tile opens.
		listViewParent = (View) expandedListView.getParent();
	}

	/**
	 * Positions 0 to 2 pick tiles 1 to 3, and any other value picks tile 4. Each applies the image
	 * as the tile background and turns the indicator, label and close icon white to sit on it.
	 */
	public void setCategoryLayout(int position, Bitmap image) {
		if (position == 0) {
			ImageView imbckground = (ImageView) layoutService1.findViewById(R.id.iv_background_1);
			imbckground.setImageBitmap(image);
			layoutService1.findViewById(R.id.indicator_service1).setBackgroundColor(Color.parseColor("#FFFFFF"));
			labelService1.setTextColor(Color.parseColor("#FFFFFF"));
			ImageView imgCloseService1 = (ImageView) layoutService1Close.getChildAt(0);
			imgCloseService1.setImageResource(R.drawable.ic_clear_white);

		} else if (position == 1) {
			ImageView imbckground = (ImageView) layoutService2.findViewById(R.id.iv_background_2);
			imbckground.setImageBitmap(image);
			layoutService2.findViewById(R.id.indicator_service2).setBackgroundColor(Color.parseColor("#FFFFFF"));
			labelService2.setTextColor(Color.parseColor("#FFFFFF"));
			ImageView imgCloseService2 = (ImageView) layoutService2Close.getChildAt(0);
			imgCloseService2.setImageResource(R.drawable.ic_clear_white);

		} else if (position == 2) {
			ImageView imbckground = (ImageView) layoutService3.findViewById(R.id.iv_background_3);
			imbckground.setImageBitmap(image);
			layoutService3.findViewById(R.id.indicator_service3).setBackgroundColor(Color.parseColor("#FFFFFF"));
			labelService3.setTextColor(Color.parseColor("#FFFFFF"));
			ImageView imgCloseService3 = (ImageView) layoutService3Close.getChildAt(0);
			imgCloseService3.setImageResource(R.drawable.ic_clear_white);

		} else {
			ImageView imbckground = (ImageView) layoutService4.findViewById(R.id.iv_background_4);
			imbckground.setImageBitmap(image);
			layoutService4.findViewById(R.id.indicator_service4).setBackgroundColor(Color.parseColor("#FFFFFF"));
			labelService4.setTextColor(Color.parseColor("#FFFFFF"));
			ImageView imgCloseService4 = (ImageView) layoutService4Close.getChildAt(0);
			imgCloseService4.setImageResource(R.drawable.ic_clear_white);

		}
	}

	/**
	 * Saves each downloaded banner under its index and adds it to bannerImages in arrival order,
	 * which may differ from index order.
	 */
	class BannerTarget implements Target {

		private int location;

		public BannerTarget(int index) {
			location = index;
		}

		@Override
		public void onBitmapLoaded(Bitmap image, Picasso.LoadedFrom from) {

			// The file name carries the target's index, matching the names LoadLocalBannerTask
			// reads.
			saveImage(image, "bannerImage" + location + ".png");
			bannerImages.add(image);
			// Runs once the last expected image has arrived. Clearing newVersionI lets the next
			// LoadLocalBannerTask use the saved files again.
			if (bannerImages.size() >= bannerTargets.length) {
				showBanner();
				// all banner images are loaded, so store the new banner version
				DatabaseUtil databaseUtil = new DatabaseUtil(getActivity());
				int newVersion = MainActivity.updateVersionMap.get(AppDataHelper.ID_SLIDE_BANNER).getVersion();
				databaseUtil.updateVersion(AppDataHelper.ID_SLIDE_BANNER, newVersion);
				MainActivity.newVersionI = 0;

				Log.e("updateVersion", "updateVersion " + newVersion);
				// delete leftover image files of an older, larger banner set
				for (int i = bannerImages.size(); i < 10; i++) {
					Log.e("delete", "bannerImage" + i + ".png");

					if (!getActivity().deleteFile("bannerImage" + i + ".png")) {
						break;
					}
				}
			}
			Log.e("onBitmapLoaded", "bannerImage" + location + ".png");
		}

		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
		}

		/**
		 * Returns true only when compress and close finish without an exception; a failure is
		 * swallowed, and the caller ignores the result.
		 */
		private boolean saveImage(Bitmap image, String name) {
			boolean saved = false;
			FileOutputStream fos = null;
			try {
				// Use the compress method on the BitMap object to write image to the OutputStream
				Context context = getActivity();
				fos = context.openFileOutput(name, Context.MODE_PRIVATE);

				// Writing the bitmap to the output stream
				image.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
				saved = true;

			} catch (Exception e) {
				// do nothing
			}
			return saved;
		}
	}

	/**
	 * id is the cache key in categoryBitmap, and position is the tile index for setCategoryLayout.
	 */
	class PicassoTarget implements Target {

		private int id;
		private int position;

		public PicassoTarget(int id, int pos) {
			this.id = id;
			this.position = pos;
		}

		@Override
		public void onBitmapLoaded(Bitmap image, Picasso.LoadedFrom from) {
			// Draws the tile first, then caches the bitmap so a recreated view can skip the
			// download.
			setCategoryLayout(position, image);
			saveCategoryBitmap(id, image);

		}

		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
		}
	}

	public void saveCategoryBitmap(int id, Bitmap bitmap) {
		categoryBitmap.put(id, bitmap);
	}

	public View.OnClickListener btnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tapped tile's layout, which is slid up when tile 2, 3 or 4 is opened.
			View parent = (View) v.getParent();
			// Taps within 300 ms of the last accepted tap are dropped; lastClickTime is updated
			// only for accepted taps.
			if (SystemClock.elapsedRealtime() - lastClickTime < 300) {
				return;
			}
			// Measured here because layout has finished by the time the user taps: tile tops at 0
			// and 120 give delta 120.
			if (delta == 0)
			{
				View parent1 = (View) labelService1.getParent();
			    View parent2 = (View) labelService2.getParent();
				delta =  parent2.getTop() -(float) parent1.getTop();
			}
			lastClickTime = SystemClock.elapsedRealtime();
			String txtTitle = "";
			String txtPlaceHolder = "";
			switch (v.getId()) {
			case R.id.labelService1:
				// While a list is open, a tap on any tile closes it.
				if (isListExpanded) {
					closeListview();
				} else {
					category = MainActivity.categoryList.get(0);
					isHomeworkService = category.getID() == CATEGORY_ID_HOMEWORK;
					List<Service> serviceList = MainActivity.serviceHashMap.get(category.getID());

					// A category without services starts a request at once, using the category's
					// own ID as the service ID.
					if (serviceList.size() == 0) {
						int serviceId = category.getID();
						txtTitle = category.getTextTitle();
						txtPlaceHolder = category.getTextPlaceHolder();
						String serviceName = category.getServiceName();
						activityCallback.beginTransaction(String.valueOf(category.getID()), String.valueOf(serviceId), serviceName, txtTitle, txtPlaceHolder, isHomeworkService,
								category.getPhotographEnable());

					} else {
						if (isListExpanded) {
							closeListview();
						} else {
							setListData(serviceList);
							expandedListView.setSelection(0);
							startOpenAnimation(layoutService1Close.getChildAt(0));
							// Tiles sit at 0, d, 2d and 3d, so shifting tiles 2 to 4 by 3d, 2d and
							// d puts all three at 4d, below the space the list fills under tile 1.
							showAnimation(layoutService2, delta * 3);
							showAnimation(layoutService3, delta * 2);
							showAnimation(layoutService4, delta);
							listViewParent.setVisibility(View.VISIBLE);
							indicator_service2.setVisibility(View.GONE);
							indicator_service3.setVisibility(View.GONE);
							indicator_service4.setVisibility(View.GONE);
							// Tells closeListview which close icon to rotate back.
							categoryPosition = 1;
						}
						// Here the flag becomes true, since the list was just opened.
						isListExpanded = !isListExpanded;
					}
				}
				break;
			case R.id.labelService2:
				if (isListExpanded) {
					closeListview();
				} else {
					category = MainActivity.categoryList.get(1);
					isHomeworkService = category.getID() == CATEGORY_ID_HOMEWORK;
					List<Service> serviceList = MainActivity.serviceHashMap.get(category.getID());
					if (serviceList.size() == 0) {
						int serviceId = category.getID();
						txtTitle = category.getTextTitle();
						txtPlaceHolder = category.getTextPlaceHolder();
						String serviceName = category.getServiceName();
						activityCallback.beginTransaction(String.valueOf(category.getID()), String.valueOf(serviceId), serviceName, txtTitle, txtPlaceHolder, isHomeworkService,
								category.getPhotographEnable());

					} else {
						if (isListExpanded) {
							closeListview();
						} else {
							setListData(serviceList);
							expandedListView.setSelection(0);
							startOpenAnimation(layoutService2Close.getChildAt(0));
							// Tile 2 moves up onto the first row while tiles 3 and 4 drop to 4d;
							// the same pattern holds for tiles 3 and 4: the chosen tile and those
							// above it end at the top, those below it at the bottom.
							showAnimation(parent, -delta);
							showAnimation(layoutService3, delta*2);
							showAnimation(layoutService4, delta);
							listViewParent.setVisibility(View.VISIBLE);
							indicator_service1.setVisibility(View.GONE);
							indicator_service3.setVisibility(View.GONE);
							indicator_service4.setVisibility(View.GONE);
							categoryPosition = 2;
						}
						isListExpanded = !isListExpanded;
					}
				}
				break;
			case R.id.labelService3:
				if (isListExpanded) {
					closeListview();
				} else {
					category = MainActivity.categoryList.get(2);
					isHomeworkService = category.getID() == CATEGORY_ID_HOMEWORK;
					List<Service> serviceList = MainActivity.serviceHashMap.get(category.getID());
					if (serviceList.size() == 0) {
						int serviceId = category.getID();
						txtTitle = category.getTextTitle();
						txtPlaceHolder = category.getTextPlaceHolder();
						String serviceName = category.getServiceName();
						activityCallback.beginTransaction(String.valueOf(category.getID()), String.valueOf(serviceId), serviceName, txtTitle, txtPlaceHolder, isHomeworkService,
								category.getPhotographEnable());

					} else {
						if (isListExpanded) {
							closeListview();
						} else {
							setListData(serviceList);
							expandedListView.setSelection(0);
							startOpenAnimation(layoutService3Close.getChildAt(0));
							showAnimation(parent, -delta * 2);
							showAnimation(layoutService2, -delta);
							showAnimation(layoutService4, delta);
							listViewParent.setVisibility(View.VISIBLE);
							indicator_service1.setVisibility(View.GONE);
							indicator_service2.setVisibility(View.GONE);
							indicator_service4.setVisibility(View.GONE);
							categoryPosition = 3;
						}
						isListExpanded = !isListExpanded;
					}
				}
				break;
			case R.id.labelService4:
				if (isListExpanded) {
					closeListview();
				} else {
					category = MainActivity.categoryList.get(3);
					isHomeworkService = category.getID() == CATEGORY_ID_HOMEWORK;
					List<Service> serviceList = MainActivity.serviceHashMap.get(category.getID());
					if (serviceList.size() == 0) {
						int serviceId = category.getID();
						txtTitle = category.getTextTitle();
						txtPlaceHolder = category.getTextPlaceHolder();
						String serviceName = category.getServiceName();
						activityCallback.beginTransaction(String.valueOf(category.getID()), String.valueOf(serviceId), serviceName, txtTitle, txtPlaceHolder, isHomeworkService,
								category.getPhotographEnable());

					} else {
						if (isListExpanded) {
							closeListview();
						} else {
							setListData(serviceList);
							expandedListView.setSelection(0);
							startOpenAnimation(layoutService4Close.getChildAt(0));
							showAnimation(parent, -delta * 3);
							showAnimation(layoutService2, -delta);
							showAnimation(layoutService3, -delta * 2);
							listViewParent.setVisibility(View.VISIBLE);
							indicator_service1.setVisibility(View.GONE);
							indicator_service2.setVisibility(View.GONE);
							indicator_service3.setVisibility(View.GONE);
							categoryPosition = 4;
						}
						isListExpanded = !isListExpanded;
					}
				}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Appends blank Service rows to the given list until it has three rows: one service gives two
	 * blanks, five services give none. The items are then copied into mListData.
	 */
	public void setListData(List<Service> serviceList) {
		mListData.clear();
		int tmpSize = serviceList.size();
		int itemCount = 3;
		if (tmpSize < itemCount) {
			for (int i = tmpSize; i < itemCount; i++) {
				serviceList.add(new Service());
			}
		}
		ServiceItem item;
		for (Service s : serviceList) {
			item = new ServiceItem();
			item.setID(s.getID());
			item.setServiceName(s.getServiceName());
			item.setTextTitle(s.getTextTile());
			item.setTextPlaceHolder(s.getTextPlaceHolder());
			item.setPhotographEnable(s.getPhotographEnable());
			mListData.add(item);
		}
		// The adapter is created in onResume over mListData, so refilling that same list and
		// notifying it updates the visible rows.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Initialize the fragment conditions here
			serviceItemHeight=(int) (labelService1.getHeight()*3/3.5);
			// The adapter is rebuilt over the same mListData on each resume.
			adapter = new CustomServiceListAdapter(getActivity(), R.layout.service_list_item, mListData);
			expandedListView.setAdapter(adapter);
			// Returning to the fragment with a list open shows the tiles collapsed again.
			if (isListExpanded == true) {
				closeListview();
			}
		} catch (Exception e) {
			activityCallback.onError();
		}
	}

	/**
	 * Rotates the open tile's icon back and returns tiles 2 to 4 to their rest position; tile 1
	 * never moves. The flag is toggled rather than set, so this should only be called while a list
	 * is open.
	 */
	public void closeListview() {
		if (categoryPosition == 1) {
			startCloseAnimation(layoutService1Close.getChildAt(0));
			showAnimation(layoutService2, 0);
			showAnimation(layoutService3, 0);
			showAnimation(layoutService4, 0);
		} else if (categoryPosition == 2) {
			startCloseAnimation(layoutService2Close.getChildAt(0));
			showAnimation(layoutService2, 0);
			showAnimation(layoutService3, 0);
			showAnimation(layoutService4, 0);
		} else if (categoryPosition == 3) {
			startCloseAnimation(layoutService3Close.getChildAt(0));
			showAnimation(layoutService3, 0);
			showAnimation(layoutService2, 0);
			showAnimation(layoutService4, 0);
		} else if (categoryPosition == 4) {
			startCloseAnimation(layoutService4Close.getChildAt(0));
			showAnimation(layoutService2, 0);
			showAnimation(layoutService3, 0);
			showAnimation(layoutService4, 0);
		}
		indicator_service1.setVisibility(View.VISIBLE);
		indicator_service2.setVisibility(View.VISIBLE);
		indicator_service3.setVisibility(View.VISIBLE);
		indicator_service4.setVisibility(View.VISIBLE);

		isListExpanded = !isListExpanded;
	}

	/**
	 * Reads up to ten saved banners in order and stops at the first that cannot be read; when
	 * newVersionI is 1 it reads none, so onPostExecute downloads the banners again.
	 */
	class LoadLocalBannerTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			Log.e("LoadLocalBannerTask", "doInBackground");
			// Created here before any read, so onPostExecute always finds a list, even an empty
			// one.
			bannerImages = new ArrayList<>();
			if (MainActivity.newVersionI == 1) {
				Log.e("doInBackground", "return null");
				return null;
			}
			for (int i = 0; i < 10; i++) {
				Bitmap bitmap = readImage("bannerImage" + i + ".png");
				if (bitmap == null) {
					return null;
				}
				Log.e("ViecNha", "readimage : " + i);
				bannerImages.add(bitmap);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {

			// Any saved image is enough to show the carousel; otherwise the banners are
			// downloaded.
			if (bannerImages.size() > 0) {
				showBanner();
				Log.e("onPostExecute", "showBanner");
			} else {
				Log.e("onPostExecute", "initBanner");
				initBanner();
			}
		}

		/**
		 * Returns null when the file is missing or cannot be decoded, since exceptions are
		 * swallowed and decodeStream returns null for data it cannot read.
		 */
		public Bitmap readImage(String name) {
			Bitmap thumbnail = null;
			if (thumbnail == null) {
				try {
					File filePath = getActivity().getFileStreamPath(name);
					FileInputStream fi = new FileInputStream(filePath);
					thumbnail = BitmapFactory.decodeStream(fi);
				} catch (Exception ex) {
				}
			}
			return thumbnail;
		}
	}

	/**
	 * Builds the carousel from the current bannerImages and starts auto-advance; it runs after the
	 * saved-file read or after the last download.
	 */
	public void showBanner() {
		// init banner ui
		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager_banner);
		viewPager.setAdapter(bannerAdapter = new BannerImageAdapter(getActivity(), bannerImages));
		CirclePageIndicator circleIndicator = (CirclePageIndicator) rootView.findViewById(R.id.circlePageIndicator);
		mIndicator = circleIndicator;
		circleIndicator.setViewPager(viewPager);
		// The page listener is registered through the indicator after it is bound to the pager.
		mIndicator.setOnPageChangeListener(pageChangeListener);
		// One image needs no page dots.
		if (bannerImages.size() == 1) {
			circleIndicator.setVisibility(View.GONE);
		}
		// enable/disable default banner and banner layout
		rootView.findViewById(R.id.rllDefaultBanner).setVisibility(View.GONE);
		rootView.findViewById(R.id.layout_banner).setVisibility(View.VISIBLE);
		// loop banner
		BANNER_IMAGE_NUMBER = bannerImages.size();
		loopBanner();
	}


	/**
	 * Animates to an absolute offset, adding one pixel per row beyond the first in the direction
	 * of travel. With delta 120: 360 gives 3 rows and 362, -240 gives -2 rows and -241, 120 gives
	 * 120, and 0 gives 0.
	 */
	public void showAnimation(View v, float value) {

		// shift the offset by the number of rows moved
		int rows = (int) (value / delta);
		float x = value;
		if(rows!=0)
		{	if(rows<0)
				x =  value + rows+1;
			else
				x = value + rows -1;
		}
		ObjectAnimator animator = ObjectAnimator.ofFloat(v, "translationY", x);
		animator.setDuration(350);
		animator.start();
	}

	/**
	 * Turns the tile's close icon 45 degrees as its list opens; startCloseAnimation turns it back.
	 */
	public void startOpenAnimation(View v) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(v, "rotation", 0f, 45f);
		animator.setDuration(500);
		animator.start();
	}

	public void startCloseAnimation(View v) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(v, "rotation", 45f, 0f);
		animator.setDuration(500);
		animator.start();
	}
}
