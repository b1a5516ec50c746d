/*
 * Lets the user pick an audio file and set it as a system ringtone, alarm or notification sound,
 * or as one contact's ringtone. Two AudioListFragment pages, built with sources 1001 and 1002,
 * list the choices. A pick arrives in onFileSelected, which stores the Uri and enables the confirm
 * views, and a confirm tap runs setRingtone. Search mode swaps the main toolbar for a search
 * toolbar, locks paging and filters the file page. onCreate must read the intent, build the
 * toolbars, restore the contact and only then build the pager, because the fragments are created
 * with the ringtoneType and sysDefault that restoreContact may replace.
 */
package com.torsavia.videotomp3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.torsavia.videotomp3.application.BaseActivity;
import com.torsavia.videotomp3.bean.ContactBean;
import com.torsavia.videotomp3.utils.widget.ClearEditText;
import com.torsavia.videotomp3.utils.widget.MyViewPager;

import java.util.Locale;

import ringtone.maker.mp3.cutter.audio.R;

import unnamed.AnalyticsLogger;
import unnamed.AudioListFragment;
import unnamed.BaseFragmentPagerAdapter;
import unnamed.CacheDirs;
import unnamed.ContactRingtones;
import unnamed.ContactsPickerUtils;
import unnamed.DisplayUtils;
import unnamed.Prefs;
import unnamed.RingtoneSettings;
import unnamed.ToastUtils;
import unnamed.UriPaths;

public class AudioActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener, View.OnClickListener, ViewPager.OnPageChangeListener {

	private Toolbar mainToolbar;

	private Toolbar searchToolbar;

	private ClearEditText searchInput;

	private MyViewPager viewPager;

	private TabLayout tabLayout;

	private AudioListFragment fileFragment;

	private AudioListFragment systemFragment;

	private TextView mainActionView;

	private TextView searchActionView;

	/**
	 * Index of the visible pager page, kept by onPageSelected and used by refreshCurrentFragment.
	 */
	private int currentPage;

	/**
	 * Uri applied on confirm; while it is null the confirm tap does nothing.
	 */
	private Uri selectedUri;

	private ContactBean contact;

	private String sysDefault;

	private boolean searching;

	/**
	 * Stays -1 when the start intent lacks the type extra; restoreContact sets 3 when a contact is
	 * present.
	 */
	private int ringtoneType = -1;

	/**
	 * Source id last given to onFileSelected; setRingtone logs an analytics event only when it is
	 * 1002.
	 */
	private int sourceType;

	private final int defaultMode = 0;

	static {
		// Runs once when the class loads, before any layout of this activity is inflated, so
		// vector drawables from resources can be used.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	/**
	 * Swiping is disabled and the tabs hidden so the user stays on the file page while the filter
	 * applies to it.
	 */
	private void enterSearchMode() {
		searching = true;

		mainToolbar.setVisibility(View.GONE);
		searchToolbar.setVisibility(View.VISIBLE);
		searchInput.requestFocus();
		DisplayUtils.setSoftInputVisible(searchInput, true);

		if (viewPager != null) {
			viewPager.setSlideEnable(false);
		}
		if (tabLayout != null) {
			DisplayUtils.setVisible(tabLayout, false);
		}
	}

	/**
	 * Clearing the text fires SearchWatcher with an empty string, which removes the filter from
	 * the file page. It also runs from onPause, so views must already be set up by then.
	 */
	private void exitSearchMode() {
		searching = false;

		searchInput.setText("");
		DisplayUtils.setSoftInputVisible(searchInput, false);

		mainToolbar.setVisibility(View.VISIBLE);
		searchToolbar.setVisibility(View.GONE);

		if (viewPager != null) {
			viewPager.setSlideEnable(true);
		}
		if (tabLayout != null) {
			DisplayUtils.setVisible(tabLayout, true);
		}
	}

	/**
	 * Saved state, when present, replaces the intent extras as the source. A contact switches the
	 * screen to type 3 and preselects that contact's current ringtone, whose path becomes the
	 * default passed to both fragments.
	 */
	private void restoreContact(Bundle savedInstanceState) {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		if (savedInstanceState != null) {
			bundle = savedInstanceState;
		}

		if (bundle != null) {
            contact = bundle.getParcelable("contact");

            if (contact != null) {
				ringtoneType = 3;
				selectedUri = contact.getRingtoneUri();
				sysDefault = contact.getRingtonePath();
            }
		}
	}

	/**
	 * Must run after restoreContact, since both fragments are created here with the current
	 * sysDefault and ringtoneType.
	 */
	private void setupViewPager() {
		viewPager = (MyViewPager) findViewById(R.id.a4w);
		tabLayout = (TabLayout) findViewById(R.id.xz);
		tabLayout.setupWithViewPager(viewPager);

		fileFragment = AudioListFragment.newInstance(sysDefault, ringtoneType, 1001);
		systemFragment = AudioListFragment.newInstance(sysDefault, ringtoneType, 1002);

		// A limit of 2 keeps both pages alive, so the fragment fields always refer to live
		// instances.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(
				           new BaseFragmentPagerAdapter(getSupportFragmentManager()) {

					           // Page 0 is the 1001 list and page 1 the 1002 list; onPageSelected
					           // and refreshCurrentFragment rely on this order.
					           @Override
					           public Fragment getItem(int position) {
						           switch (position) {
							           case 0:
								           return fileFragment;

							           case 1:
								           return systemFragment;
						           }

						           return null;
					           }

					           @Override
					           public int getCount() {
						           return 2;
					           }

					           @Override
					           public CharSequence getPageTitle(int position) {
						           switch (position) {
							           case 0:
								           return getString(R.string.hs);

							           case 1:
								           return getString(R.string.p5);
						           }

						           return "";
					           }

					           // POSITION_NONE makes the pager re-fetch every page whenever the
					           // adapter's data set changes.
					           @Override
					           public int getItemPosition(Object object) {
						           return POSITION_NONE;
					           }
						           });
		viewPager.addOnPageChangeListener(this);
	}

	/**
	 * Both toolbars give their confirm item the same id w6, with a text view s7 inside; onClick
	 * handles s7 for both. setActionsEnabled needs both action views, so it must come after both
	 * are found.
	 */
	private void setupToolbars() {
		mainToolbar = (Toolbar) findViewById(R.id.zv);

		mainToolbar.inflateMenu(R.menu.l);
		mainToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mainToolbar.setOnMenuItemClickListener(this);

		View actionLayout = mainToolbar.getMenu().findItem(R.id.w6).getActionView();
		mainActionView = (TextView) actionLayout.findViewById(R.id.s7);
		mainActionView.setOnClickListener(this);

		searchToolbar = (Toolbar) findViewById(R.id.vn);
		searchToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitSearchMode();
			}
		});
		searchToolbar.inflateMenu(R.menu.n);
		searchToolbar.setOnMenuItemClickListener(this);

		actionLayout = searchToolbar.getMenu().findItem(R.id.w6).getActionView();
		searchActionView = (TextView) actionLayout.findViewById(R.id.s7);
		searchActionView.setOnClickListener(this);

		setActionsEnabled(false);

		searchInput = (ClearEditText) findViewById(R.id.h_);
		searchInput.addTextChangedListener(new SearchWatcher());
	}

	/**
	 * Clears the selection on the page that is not visible, e.g. page 0 resets the system list, so
	 * only one page shows a selected item.
	 */
	private void refreshCurrentFragment() {
		switch (currentPage) {
			case 0:
				if (systemFragment != null) {
					systemFragment.resetSelection();
				}
				break;

			case 1:
				if (fileFragment != null) {
					fileFragment.resetSelection();
				}
				break;
		}
	}

	/**
	 * The contact goes in under the key "contact", which restoreContact reads back.
	 */
	public static void start(Context context, ContactBean contact) {
		Intent intent = new Intent(context, AudioActivity.class);

		Bundle bundle = new Bundle();
		bundle.putParcelable("contact", contact);

		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * Without a contact id, the Uri becomes the device default for ringtoneType. With one, only
	 * that contact's ringtone changes. The default path finishes only on success and stays open
	 * with an error toast on any exception, while the contact path finishes whether or not the
	 * change went through.
	 */
	private void setRingtone(Uri uri) {
		if (contact == null || contact.getContactId() == null) {
			try {
				RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneSettings.getInstance().toSystemType(ringtoneType), uri);

				RingtoneSettings.setDefault(ringtoneType, false);

				// Only types 0, 1 and 2 have an event name; any other type leaves it empty and
				// nothing is logged.
				if (sourceType == 1002) {
					String event = "";
					if (ringtoneType == 0) {
						event = "Ringtone_System";
					} else if (ringtoneType == 1) {
						event = "Alarm_System";
					} else if (ringtoneType == 2) {
						event = "Notification_System";
					}

					if (!TextUtils.isEmpty(event)) {
						AnalyticsLogger.logEvent("RingtoneManage", event);
					}
				}

				// Counts every successful set in the preferences, starting from 0.
				int successCount = Prefs.getInt("setRingtoneSuccess", 0);
				Prefs.putInt("setRingtoneSuccess", successCount + 1);

				ToastUtils.show(R.string.oc);
				finish();

			} catch (Exception e) {
				ToastUtils.show(R.string.o_);
				e.printStackTrace();
			}
		} else {
			if (ContactRingtones.setCustomRingtone(this, contact.getContactId(), uri)) {
				RingtoneSettings.setDefault(3, false);

				int successCount = Prefs.getInt("setRingtoneSuccess", 0);
				Prefs.putInt("setRingtoneSuccess", successCount + 1);

				ToastUtils.show(R.string.oc);
			}

			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only results for request code 0 are handled here.
		if (requestCode != 0) {
			return;
		}

		if (resultCode != Activity.RESULT_OK
				    || data == null) {
			return;
		}

		Uri result = data.getData();
		if (result == null) {
			ToastUtils.show(R.string.o_);
		}

		String audioPath = UriPaths.getPath(this, result, true);
		if (TextUtils.isEmpty(audioPath)) {
			return;
		}

		// A media Uri found for the resolved path, built by CacheDirs with 3, is preferred, and
		// the returned Uri is the fallback.
		Uri ringtoneUri = CacheDirs.getMediaUri(this, audioPath, 3);
		setRingtone(ringtoneUri != null ? ringtoneUri : result);
	}

	/**
	 * The request code equals ringtoneType, so the calling activity can tell from onActivityResult
	 * which type the screen was opened for.
	 */
	public static void startForResult(Activity activity, String sysDefault, int ringtoneType) {
		Intent intent = new Intent(activity, AudioActivity.class);
		intent.putExtra("x12bfd8a8", ringtoneType);
		intent.putExtra("sys_default", sysDefault);
		activity.startActivityForResult(intent, ringtoneType);
	}

	/**
	 * Enabling the actions and clearing the other page's selection make this pick the one
	 * confirmed by the next tap.
	 */
	public void onFileSelected(Uri uri, int sourceType) {
		this.sourceType = sourceType;
		selectedUri = uri;

		setActionsEnabled(true);

		refreshCurrentFragment();
	}

	@Override
	public void onBackPressed() {
		// Back leaves search mode first; only a second back closes the screen.
		if (searching) {
			exitSearchMode();
		} else {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.a2);

		ringtoneType = getIntent().getIntExtra("x12bfd8a8", -1);

		sysDefault = getIntent().getStringExtra("sys_default");

		setupToolbars();

		restoreContact(savedInstanceState);

		setupViewPager();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Refreshes the adapter of the page just shown. The search item vl is visible only on page 0,
	 * the only page SearchWatcher filters.
	 */
	@Override
	public void onPageSelected(int position) {
		currentPage = position;

		switch (position) {
			case 0:
				systemFragment.refreshAdapter();
				break;

			case 1:
				fileFragment.refreshAdapter();
				break;
		}

		if (mainToolbar != null) {
			mainToolbar.getMenu().findItem(R.id.vl).setVisible(position == 0);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Leaves search so the keyboard is hidden and the filter cleared when the screen goes to
		// the background.
		exitSearchMode();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Restores the contact in restoreContact after recreation, since saved state takes
		// precedence over the intent.
		outState.putParcelable("contact", contact);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Clicks that arrive while finishing are ignored, so setRingtone cannot run twice.
		if (isFinishing()) {
			return false;
		}

		switch (item.getItemId()) {
			case R.id.w6:
				if (selectedUri != null) {
					setRingtone(selectedUri);
				}
				break;

			case R.id.vl:
				enterSearchMode();
				break;

			case R.id.um:
				ContactsPickerUtils.openPicker(this, defaultMode);
				break;
		}

		// True is returned for any id, including ones not listed.
		return true;
	}

	/**
	 * Both action views always get the same state; the search view's inverted conditions give the
	 * same drawable and color as the main view's.
	 */
	public void setActionsEnabled(boolean enabled) {
		mainActionView.setEnabled(enabled);
		mainActionView.setBackgroundResource(
				enabled ? R.drawable.ey : R.drawable.fz
		);
		mainActionView.setTextColor(getResources().getColor(enabled ? R.color.fh : R.color.br));
		searchActionView.setEnabled(enabled);
		searchActionView.setBackgroundResource(
				!enabled ? R.drawable.fz : R.drawable.ey
		);
		searchActionView.setTextColor(getResources().getColor(!enabled ? R.color.br : R.color.fh));
	}

	@Override
	public void onClick(View v) {
		if (isFinishing()) {
			return;
		}

		if (v.getId() == R.id.s7) {
			if (selectedUri != null) {
				setRingtone(selectedUri);
			}
		}
	}

	/**
	 * Filters the file page as the search text changes; the other page is not filtered.
	 */
	class SearchWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (isFinishing()) {
                return;
            }

            // Detached while filtering so any change filterItems makes to the text does not call
            // this watcher again.
            searchInput.removeTextChangedListener(this);

            if (fileFragment != null) {
                // The query drops all whitespace and is lowercased in English, e.g. "My Song "
                // becomes "mysong".
                fileFragment.filterItems(
					        s.toString()
						        .replaceAll("\\s", "")
						        .toLowerCase(Locale.ENGLISH)
				        );
            }

            searchInput.addTextChangedListener(this);
        }
    }
}
