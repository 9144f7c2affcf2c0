package com.talrivik.appsdertom.ui.view;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.talrivik.appsdertom.AvitoApp;
import com.talrivik.appsdertom.R;
import com.talrivik.appsdertom.service.UpdateCallback;
import com.talrivik.appsdertom.ui.adapter.SlidingMenuAdapter;
import com.talrivik.appsdertom.util.LocationPreferences;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.lang.ref.WeakReference;

/**
 * This class represents custom action bar
 * You can use two approaches.
 * First of all you can call constructor with full configuration
 * AvitoActionBarConfig config = AvitoActionBarConfig.create().withLogo(...)
 * Or you can pass null config, then AvitoActionBarConfig will be created by default
 * Later you can setup AvitoActionBarConfig by getConfig() method
 * */
public class AvitoActionBar implements View.OnClickListener, UpdateCallback {

	/**
	 * Held weakly so the action bar does not keep a finished activity alive.
	 */
	private WeakReference<Activity> activityRef;

	private ImageView iconView;
	private TextView titleView;

	/**
	 *  The main part of this action bar - sliding menu.
	 *  Contains menu list and bottom controls
	 */
	SlidingMenu slidingMenu;

	/**
	 * Adapter for sliding menu.
	 * Handle count of adverts for favorites and save search
	 */
	SlidingMenuAdapter menuAdapter;

	/**
	 * View to deal with current location name
	 */
	TextView locationView;

	/**
	 * ABS instance
	 */
	private ActionBar actionBar;

	/**
	 * Listener to notify host activity about user actions
	 */
	ActionBarCallbacks listener;

	/**
	 * This instance of AvitoActionBarConfig specifies how AvitoActionBar is configured
	 * You can setup it twice:
	 * 1. By constructor
	 * 2. By getConfig() method
	 * */
	private AvitoActionBarConfig config;

	/**
	 * Creates a new instance of AvitoActionBar
	 */
	public AvitoActionBar(Activity activity, AvitoActionBarConfig config) {

		// Create default config
		if (config == null) {
			// A null config becomes all defaults: title, logo, menu and back arrow all off.
			config = AvitoActionBarConfig.create();
		}

		// Store bar config
		this.config = config;
		
		if (activity == null) {
			// Thrown before anything touches the activity.
			throw new NullPointerException();
		}

		// The support action bar can only be obtained from these three activity types.
		if (!(activity instanceof SherlockActivity)
				&& !(activity instanceof SherlockListActivity)
				&& !(activity instanceof SherlockPreferenceActivity)) {
			throw new IllegalArgumentException("Activity should be Sherlocked");
		}

		activityRef = new WeakReference<Activity>(activity);

		if (activity instanceof SherlockActivity) {
			this.actionBar = ((SherlockActivity) activity).getSupportActionBar();

		} else if (activity instanceof SherlockListActivity) {
			this.actionBar = ((SherlockListActivity) activity).getSupportActionBar();

		} else if (activity instanceof SherlockPreferenceActivity) {
			this.actionBar = ((SherlockPreferenceActivity) activity).getSupportActionBar();
		}

		// The icon and title views are looked up inside this custom layout, so it must contain
		// action_bar_icon and action_bar_title.
		this.actionBar.setCustomView(R.layout.custom_action_bar);
		this.iconView = (ImageView) this.actionBar.getCustomView().findViewById(R.id.action_bar_icon);
		this.iconView.setBackgroundResource(R.drawable.abs__list_selector_holo_light);

        // Setup sliding menu if it allow to do this
        if (config.isMenuShown()){
            // Only with the menu enabled does the icon open the menu; without it the icon is a
            // permanent back arrow.
            setupSlidingMenu(activity);
            this.iconView.setImageResource(R.drawable.ic_sliding_menu);
        } else {
            this.iconView.setImageResource(R.drawable.ic_back);
        }

		this.iconView.setOnClickListener(this);

		this.titleView = (TextView) this.actionBar.getCustomView().findViewById(R.id.action_bar_title);

		// Setup title and its appearance
		setTitle(config.getTitle());
	}

	private void setupSlidingMenu(final Activity activity) {
		this.slidingMenu = new SlidingMenu(activity);
		this.slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// Leaves one action button width of the content visible while the menu is open.
		this.slidingMenu.setBehindOffsetRes(R.dimen.abs__action_button_min_width);
		this.slidingMenu.setFadeDegree(0.35f);
		this.slidingMenu.setMenu(R.layout.sliding_menu);
		this.slidingMenu.attachToActivity(activity, SlidingMenu.SLIDING_WINDOW);

		this.slidingMenu.setOnOpenListener(new AvitoActionBarTitleListener(this));

		// One gesture detector is shared by the menu container and its list, so a fling is
		// recognised on either.
		GestureDetector mGestureDetector = new GestureDetector(activity, new SlidingMenuFlingListener(this.slidingMenu));
		View menuView = this.slidingMenu.getMenu();
		menuView.setOnTouchListener(new ActionBarTouchListener(this, mGestureDetector));

		ListView menuList = (ListView) menuView.findViewById(R.id.sliding_menu_list);
		menuList.setOnTouchListener(new ActionBarGestureTouchListener(this, mGestureDetector));

		// Shared adapter, so counts and the selected row carry over between activities.
		menuAdapter = SlidingMenuAdapter.getInstance(activity);

		menuList.setAdapter(menuAdapter);
		menuList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Restores the row selected in the previous activity.
		menuList.setItemChecked(menuAdapter.getSelectedPosition(), true);

		menuList.setOnItemClickListener(new ActionBarItemClickListener(this));

		ActionBarClickListener menuClick = new ActionBarClickListener(this);
		menuView.findViewById(R.id.add_advert_btn).setOnClickListener(menuClick);
		menuView.findViewById(R.id.settings_btn).setOnClickListener(menuClick);
		this.locationView = ((TextView) menuView.findViewById(R.id.location_view));
		this.locationView.setOnClickListener(menuClick);
		this.locationView.setText(LocationPreferences.getLocationNameOrDefault(AvitoApp.getAppContext(), true));
	}

	/**
	 * Returns sliding menu instance
	 * */
	public SlidingMenu getSlidingMenu() {
		return this.slidingMenu;
	}

	/**
	 * Sets listener to deligate click actions from action bar to host activity
	 */
	public void setListener(ActionBarCallbacks listener) {
		this.listener = listener;
	}

	/**
	 * Sets a new title
	 */
	public void setTitle(String title) {
		// Always resets the icon to the menu icon when the menu is enabled, because assumesBack is
		// false here.
		setTitle(title, false);
	}

	/**
	 * Sets a new title
	 * Assumes to place back arrow
	 */
	public void setTitle(String title, boolean assumesBack) {
		if (config.isTitleEnabled()) {
			titleView.setText(title);
		} else {
			// With the title disabled the text is cleared, whatever title is passed.
			titleView.setText("");
		}

		if (config.isLogoShown()) {
			this.titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.logo_action_bar, 0, 0, 0);

			final int padding = AvitoApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.action_bar_logo_padding);
			this.titleView.setPadding(0, padding, 0, 0);
		} else {
			// Removes the logo drawable set on the other branch.
			this.titleView.setCompoundDrawables(null, null, null, null);
			this.titleView.setPadding(0, 0, 0, 0);
		}

		setBackArrow(assumesBack);
	}

	/**
	 * Gets title from action bar
	 */
	public CharSequence getTitle() {
		return this.titleView.getText();
	}

	/**
	 * Sets back arrow on up (Home) button
	 * Works only if the menu is shown
	 */
	public void setBackArrow(boolean assumesBack) {
        // Has no effect without a menu; the icon then stays the back arrow set in the constructor.
        if (config.isMenuShown()){
            config.setHomeBackEnabled(assumesBack);
            this.iconView.setImageResource(assumesBack ? R.drawable.ic_back : R.drawable.ic_sliding_menu);
        }
	}

	@Override
	public void onClick(View view) {
        // Show/hide sliding menu
        if (config.isMenuShown() && !config.isHomeBackEnabled()){
            slidingMenu.toggle();
        } else {

            // Notify host activity
            if (activityRef.get() != null){
                Activity activity = activityRef.get();

                HomeMenuItem fakeItem = new HomeMenuItem();
                if (activity instanceof SherlockActivity) {
                    ((SherlockActivity) activity).onOptionsItemSelected(fakeItem);

                } else if (activity instanceof SherlockListActivity) {
                    ((SherlockListActivity) activity).onOptionsItemSelected(fakeItem);

                } else if (activity instanceof SherlockPreferenceActivity) {
                    ((SherlockPreferenceActivity) activity).onOptionsItemSelected(fakeItem);
                }

            }
        }
	}

	@Override
	public void onUpdateFinished() {
		// Do nothing
	}

	public AvitoActionBarConfig getConfig() {
		return config;
	}

    /**
     * Stores action bar config
     *
     * Allows configure this parameters:
     * - Title enabled (Default: false)
     * - Logo image in action bar (Default: false)
     * - Menu shown (Default: false)
     * - Action bar Title
     * */
    public static final class AvitoActionBarConfig implements Parcelable {
        /**
         * All flags default to false and the title to null.
         */
        private boolean titleEnabled;
        private boolean logoShown;
        private boolean menuShown;
        private boolean homeBackEnabled;
        private String title;

        private AvitoActionBarConfig() {
        }

        /**
         * This method used to create new action bar config instance
         * */
        public static final AvitoActionBarConfig create() {
            return new AvitoActionBarConfig();
        }

        /**
         * Sets title in action bar
         * Pass blank title to disable it
         * */
        public AvitoActionBarConfig withTitle(String title) {
            // A null or empty title turns the title off and keeps any previous title value.
            if (!TextUtils.isEmpty(title)){
                this.titleEnabled = true;
                this.title = title;
            } else {
                this.titleEnabled = false;
            }

            return this;
        }

        /**
         * Enables or disables title in action bar
         * */
        public AvitoActionBarConfig withTitleEnabled(boolean titleEnabled) {
            this.titleEnabled = titleEnabled;
            return this;
        }

        /**
         * Enables or disables logo in action bar
         * */
        public AvitoActionBarConfig withLogo(boolean isLogoShown) {
            this.logoShown = isLogoShown;
            return this;
        }

        /**
         * Enables or disables menu in action bar
         * */
        public AvitoActionBarConfig withMenu(boolean isMenuShown) {
            this.menuShown = isMenuShown;
            return this;
        }

        /**
         * Returns true if logo is shown
         * */
        public boolean isLogoShown() {
            return logoShown;
        }

        /**
         * Returns true if title is shown
         * */
        public boolean isTitleEnabled() {
            return titleEnabled;
        }

        /**
         * Returns title of action bar
         * */
        public String getTitle() {
            return title;
        }

        /**
         * Returns true if menu is shown
         * */
        public boolean isMenuShown() {
            return menuShown;
        }

        /**
         * Sets true if back arrow is visible / false if menu is shown
         */
        public void setHomeBackEnabled(boolean homeBackEnabled) {
            this.homeBackEnabled = homeBackEnabled;
        }

        /**
         * Returns true if back arrow is visible / false if menu is shown
         * */
        public boolean isHomeBackEnabled() {
            return homeBackEnabled;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // The write order must match the read order in AvitoActionBarConfig(Parcel): four
            // booleans as bytes, then the title.
            dest.writeByte((byte) (this.titleEnabled ? 1 : 0));
            dest.writeByte((byte) (this.logoShown ? 1 : 0));
            dest.writeByte((byte) (this.menuShown ? 1 : 0));
            dest.writeByte((byte) (this.homeBackEnabled ? 1 : 0));
            dest.writeString(this.title);
        }

        public static final Creator CREATOR = new ActionBarConfigCreator();

        AvitoActionBarConfig(Parcel parcel) {
            // Reads the fields in the same order writeToParcel wrote them.
            titleEnabled = parcel.readByte() > 0;
            logoShown = parcel.readByte() > 0;
            menuShown = parcel.readByte() > 0;
            homeBackEnabled = parcel.readByte() > 0;
            title = parcel.readString();
        }
    }
}
