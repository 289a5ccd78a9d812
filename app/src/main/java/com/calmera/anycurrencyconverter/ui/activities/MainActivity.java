/*
 * Runs the main converter screen. The toolbar text field doubles as a search box, a side drawer
 * holds the menu, and the content frame swaps between a favorites list, a search list, an about
 * page and a camera fragment. Lifecycle methods wire in ad-removal billing, a wearable sync
 * manager, the database helper and the home-screen widget. onResume acts once on the launching
 * intent, and onStop pushes updates out and releases the database helper. The isSearchMode flag
 * drives which fragment and toolbar layout are shown, and fragments report back through
 * CurrencyListCallback. shareHTML exports the favorites as an HTML file with embedded flag images
 * and shares it.
 */
package com.calmera.anycurrencyconverter.ui.activities;

import android.app.AlertDialog;
import android.app.Fragment;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calmera.DataModel.Currency;
import com.calmera.DataModel.DatabaseHelperFactory;
import com.calmera.WearSyncManager;
import com.calmera.anycurrencyconverter.App;
import com.calmera.anycurrencyconverter.CurrencyAppWidget;
import com.calmera.anycurrencyconverter.R;
import com.calmera.anycurrencyconverter.ui.fragments.AboutFragment;
import com.calmera.anycurrencyconverter.ui.fragments.CurrencyFragment;
import com.calmera.anycurrencyconverter.ui.fragments.FavoriteCurrencyFragment;
import com.calmera.anycurrencyconverter.ui.fragments.SearchCurrencyFragment;
import com.calmera.anycurrencyconverter.utils.IntentHelper;
import com.calmera.anycurrencyconverter.utils.PermissionHelper;

import hotchemi.android.rate.AppRate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class MainActivity extends BaseActivity implements BillingProcessor.IBillingHandler, CurrencyFragment.CurrencyListCallback {
  /**
   * Passed to AppRate.setRemindInterval when the delayed rate prompt is set up in onStart.
   */
  private static final int REMIND_INTERVAL = 2; // days

  /**
   * These must match the drawer item positions, because the drawer click listener switches on the
   * tapped position; items above MENU_INDEX_ABOUT run actions rather than showing a screen.
   */
  public static final int MENU_INDEX_LIST = 0;
  public static final int MENU_INDEX_ABOUT = 1;
  public static final int MENU_INDEX_MORE_APPS = 2;
  public static final int MENU_INDEX_SHARE_LINK = 3;
  public static final int MENU_INDEX_WRITE_TO_US = 4;
  public static final int MENU_INDEX_WEBSITE = 5;
  public static final int MENU_INDEX_RESTORE_PURCHASES = 6;
  public static final int MENU_INDEX_REMOVE_ADS = 7;

  /**
   * Product id used for purchasing in buyAD and for every isPurchased check that decides whether
   * the banner is shown or removed.
   */
  static final String REMOVE_ADS_BILLING_ID = "com.calmera.removeads";
  /**
   * Resolved when the class is initialized, so App.getContext() must already return a context by
   * the time MainActivity is first loaded.
   */
  static final String PUBLIC_BILLING_KEY = App.getContext().getResources().getString(R.string.public_billing_key);

  /**
   * Created in onCreate and released in onDestroy; it also gets first look at every activity
   * result.
   */
  BillingProcessor billingProcessor;
  /**
   * Request code for the get-started screen; its result still passes through
   * billingProcessor.handleActivityResult before reaching the superclass.
   */
  private static final int GETSTARTED_ACTIVITY_INTENT = 41;
  /**
   * Launch intent captured at the end of onCreate and consumed by the next onResume, which then
   * clears it, so a widget selection or notification dialog is not repeated on later resumes.
   */
  private Intent initialIntent = null;
  private Button cancelButton;
  private EditText searchEdit;
  private RelativeLayout emptyListView;
  private WearSyncManager mWearManager;
  private Toolbar mToolbar;
  /**
   * Last keyboard state reported by a fragment, kept so onConfigurationChanged can recompute
   * banner visibility after a rotation.
   */
  private Boolean isKeyboardVisibled = false;

  private Tracker tracker() {
    return App.getDefaultTracker();
  }

  /**
   * One instance of each list fragment lives for the activity's lifetime and is swapped in and
   * out, so their state and callback survive mode changes.
   */
  private final FavoriteCurrencyFragment favoriteCurrencyFragment = new FavoriteCurrencyFragment();
  private final SearchCurrencyFragment searchCurrencyFragment = new SearchCurrencyFragment();
  /**
   * True while the search list is shown; setIsSearchMode is the usual way to change it, but the
   * drawer's List and About items write it directly.
   */
  private boolean isSearchMode;
  /**
   * Fragment whose camera start is waiting on permission; onRequestPermissionsResult retries
   * onStartCamera with it once permission is granted.
   */
  private Fragment cameraFragment = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    mToolbar = (Toolbar)findViewById(R.id.toolbar);
    setSupportActionBar(mToolbar);
    billingProcessor = new BillingProcessor(this, PUBLIC_BILLING_KEY, this);

    // Both list fragments report empty lists, keyboard changes, edits and camera requests back to
    // this activity.
    searchCurrencyFragment.currencyListCallback = this;
    favoriteCurrencyFragment.currencyListCallback = this;
    // The order matters: emptyListView, cancelButton, searchEdit and mWearManager must all be
    // assigned before setIsSearchMode, which touches each of them.
    initializeUI();
    initializeDrawerList();

    mWearManager = WearSyncManager.getInstance(this);
    createCustomActionBar();
    setIsSearchMode(false);

    // When the billing service is unavailable, neither branch runs and the ad layout stays as
    // inflated.
    if (BillingProcessor.isIabServiceAvailable(this)) {
      if (!billingProcessor.isPurchased(REMOVE_ADS_BILLING_ID)) {
        loadBanner();
      } else {
        removeBanner();
      }
    }

    initialIntent = getIntent();
  }

  @Override
  public void onResume() {
    super.onResume();
    // A stored language that differs from the current locale language, including the empty default
    // when nothing is stored, restarts through SplashActivity.
    String language = Locale.getDefault().getLanguage();
    String lastLaunchLanquage = App.getContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getString("LAST_LAUNCH_LANGUAGE", "");

    if (language.compareToIgnoreCase(lastLaunchLanquage) != 0) {
      Intent splashIntent = new Intent(this, SplashActivity.class);
      startActivity(splashIntent);
      finish();
    }

    // Paired with releaseHelper in onStop, so the helper is set up on each resume before the
    // current list reloads.
    DatabaseHelperFactory.setHelper();
    // Both calls only act when the current fragment is a CurrencyFragment; refreshData passes
    // false to the fragment.
    this.reloadData();
    this.refreshData();

    if (initialIntent != null && initialIntent.getAction() != null) {
      // Widget launch: the extra is a row position in the favorites list, with -1 meaning absent,
      // and it is only applied when favorites is the current fragment.
      if (initialIntent.getAction().compareTo("com.calmera.anycurrencyconverter.WIDGET_IDENTIFIER") == 0) {
        int position = initialIntent.getIntExtra("com.calmera.anycurrencyconverter.EXTRA_ITEM", -1);
        if (position != -1 && currentFragment instanceof FavoriteCurrencyFragment) {
          favoriteCurrencyFragment.selectPosition(position);
        }
      } else if (initialIntent.getAction().compareTo("com.calmera.anycurrencyconverter.LOCATION_NOTIFICATION") == 0 || initialIntent.getAction().compareTo("com.calmera.anycurrencyconverter.COMMON_NOTIFICATION") == 0) {
        final String currencyCode = initialIntent.getStringExtra("code");
        final String currencyCodeDescription = initialIntent.getStringExtra("codeDescription");
        final String countryString = initialIntent.getStringExtra("country");

        if (currencyCode != null && currencyCodeDescription != null && countryString != null) {
          String title = String.format(getResources().getString(R.string.welcome_new_country_title), countryString);
          // A common-notification Ok makes the currency the common one, while a
          // location-notification Ok only adds it to favorites.
          final Boolean isCommonAction = initialIntent.getAction().compareTo("com.calmera.anycurrencyconverter.COMMON_NOTIFICATION") == 0;
          String description;
          if (isCommonAction) {
            description = String.format(getResources().getString(R.string.welcome_new_country_description_common), currencyCodeDescription);
          } else {
            description = String.format(getResources().getString(R.string.welcome_new_country_description), currencyCodeDescription);
          }

          AlertDialog.Builder builder;
          // The Material light alert theme exists only from Lollipop on; older versions use the
          // default dialog theme.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
          } else {
            builder = new AlertDialog.Builder(this);
          }
          builder.setTitle(title);
          builder.setMessage(description);
          builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              dialog.cancel();
              try {
                // Looks the currency up by its code and uses the first match; any database
                // exception is printed, and the reload and wear update below still run.
                List<Currency> itemsList = DatabaseHelperFactory.getHelper().getCurrencyDAO().getCurrencyByName(currencyCode);
                if (itemsList != null & itemsList.size() > 0) {
                  Currency item = itemsList.get(0);
                  if (isCommonAction) {
                    try {
                      // Clears isCommon on every currency the DAO reports as common before setting
                      // it on this one, so the chosen currency ends up the only common one among
                      // those returned.
                      List<Currency> commonCurrencies = DatabaseHelperFactory.getHelper().getCurrencyDAO().getCommonCurrencies();
                      for (Currency value : commonCurrencies) {
                        value.setIsCommon(false);
                        DatabaseHelperFactory.getHelper().getCurrencyDAO().update(value);
                      }
                    } catch (Exception e) {
                      e.printStackTrace();
                    }
                    item.setIsCommon(true);
                  } else {
                    item.setIsFavorite(true);
                  }
                  try {
                    DatabaseHelperFactory.getHelper().getCurrencyDAO().update(item);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
              // Refreshes the visible list and the wearable copy after the database writes.
              MainActivity.this.reloadData();
              MainActivity.this.mWearManager.updateWear();
            }
          });
          builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              dialog.cancel();
            }
          });
          builder.show();
        }
      }
    }

    initialIntent = null;
  }


  @Override
  public void onStart() {
    super.onStart();
    // Calls onConfigurationChanged directly so that the orientation-dependent margin and the
    // banner visibility match the current configuration on every start.
    onConfigurationChanged(getResources().getConfiguration());
    // Connects the wear client if needed; onStop disconnects it again.
    if (!mWearManager.getGoogleClient().isConnected()) {
      mWearManager.getGoogleClient().connect();
    }

    SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

    // Until the default preferences record isGetStartedShowed, every start opens the get-started
    // screen with NEW_TASK and CLEAR_TASK, which clears the current task.
    Boolean isGetStartedShowed = defaultPreferences.getBoolean("isGetStartedShowed", false);

    if (!isGetStartedShowed) {
      Log.d("DebugLog MainActivity", "GetStartedNotShowed");
      Intent intent = new Intent(this, GetStartedActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivityForResult(intent, GETSTARTED_ACTIVITY_INTENT);
    } else {
      Log.d("DebugLog MainActivity", "ShowAppRate");
      // Otherwise the rate prompt is configured 10 seconds later on the main thread, and AppRate
      // shows the dialog only once its install-day, launch-count and remind-interval conditions
      // are met.
      final Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          AppRate.with(MainActivity.this)
            .setMessage(R.string.rate_message)
            .setInstallDays(7)
            .setLaunchTimes(4)
            .setRemindInterval(REMIND_INTERVAL)
            .setShowLaterButton(true)
            .monitor();
          AppRate.showRateDialogIfMeetsConditions(MainActivity.this);
        }
      }, 1 * 10 * 1000); // 10 seconds
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // The widget broadcast and the wear update happen before the wear client is disconnected.
    updateWidget();
    mWearManager.updateWear();
    if (mWearManager.getGoogleClient() != null && mWearManager.getGoogleClient().isConnected()) {
      mWearManager.getGoogleClient().disconnect();
    }

    // Releases the helper that onResume set up.
    DatabaseHelperFactory.releaseHelper();
  }

  @Override
  public void onDestroy() {
    if (billingProcessor != null) {
      billingProcessor.release();
    }
    super.onDestroy();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Billing results are consumed by the billing processor; only other request codes reach the
    // superclass.
    if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onBackPressed() {
    // Back works through a priority order: close the drawer, leave search mode, hide the keyboard
    // on a currency list, and only otherwise fall back to default back handling.
    if (isMenuOpened) {
      closeMenu();
    } else if (isSearchMode) {
      setIsSearchMode(false);
    } else if (currentFragment instanceof CurrencyFragment && ((CurrencyFragment) currentFragment).isKeyboardVisible()) {
      // The keyboard check is made on the current fragment, but clearing and hiding are done
      // through the favorites fragment.
      favoriteCurrencyFragment.clearSelection();
      favoriteCurrencyFragment.hideKeyboard();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // Sets the top margin of the empty-list title in pixels: 30 in landscape and 200 in portrait,
    // while any other orientation keeps the existing margin.
    TextView newCurrencyTextView = (TextView) findViewById(R.id.add_new_currency_title);
    ViewGroup.LayoutParams lp = newCurrencyTextView.getLayoutParams();
    if (lp instanceof ViewGroup.MarginLayoutParams) {
      if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        ((ViewGroup.MarginLayoutParams) lp).topMargin = 30;
      } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        ((ViewGroup.MarginLayoutParams) lp).topMargin = 200;
      }
    }
    // Reuses the last reported keyboard state, because a rotation can change which visibility rule
    // applies.
    checkBannerVisibility(isKeyboardVisibled);
  }

  protected void loadBanner() {
    // The content frame starts with the actionbar_non_height bottom margin and switches to
    // actionbar_height only after an ad has loaded.
    updateBanner((int) getResources().getDimension(R.dimen.actionbar_non_height));
    final AdView mAdView = (AdView) findViewById(R.id.adView);

    AdRequest adRequest = new AdRequest.Builder().build();

    mAdView.loadAd(adRequest);

    mAdView.setAdListener(new AdListener() {
      @Override
      public void onAdLoaded() {
        updateBanner((int) getResources().getDimension(R.dimen.actionbar_height));
      }
    });
  }

  /**
   * Replaces the content frame's layout params with fresh MATCH_PARENT params, so only the bottom
   * margin carries over and no other layout rule does.
   */
  private void updateBanner(int bottomMargin) {
    FrameLayout contentFrame = (FrameLayout) findViewById(R.id.content_frame);
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    layoutParams.bottomMargin = bottomMargin;
    contentFrame.setLayoutParams(layoutParams);
  }

  /**
   * Rules: with the keyboard up in landscape the ads are hidden; with the keyboard up in portrait
   * they are shown if not purchased and otherwise left as they are; with no keyboard they are
   * shown unless purchased. INVISIBLE keeps the container's space.
   */
  protected void checkBannerVisibility(Boolean isKeyboardVisible) {
    Configuration configuration = getResources().getConfiguration();
    RelativeLayout adscontainer = (RelativeLayout) findViewById(R.id.ad_layout);
    if (isKeyboardVisible) {
      if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        adscontainer.setVisibility(View.INVISIBLE);
      } else {
        if (!billingProcessor.isPurchased(MainActivity.REMOVE_ADS_BILLING_ID)) {
          adscontainer.setVisibility(View.VISIBLE);
        }
      }
    } else {
      if (!billingProcessor.isPurchased(MainActivity.REMOVE_ADS_BILLING_ID)) {
        adscontainer.setVisibility(View.VISIBLE);
      } else {
        adscontainer.setVisibility(View.INVISIBLE);
      }
    }
  }

  /**
   * Removes the ad view and restores the smaller bottom margin; it can be called from several
   * billing callbacks, and any exception is printed instead of thrown.
   */
  protected void removeBanner() {
    try {
      RelativeLayout adscontainer = (RelativeLayout) findViewById(R.id.ad_layout);
      AdView mAdView = (AdView) findViewById(R.id.adView);
      adscontainer.removeView(mAdView);

      FrameLayout contentFrame = (FrameLayout) findViewById(R.id.content_frame);
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
      layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.actionbar_non_height);
      contentFrame.setLayoutParams(layoutParams);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Replaces the toolbar title with the search field, the menu icon and the cancel button, then
   * applies the current search mode through customizeUI.
   */
  protected void createCustomActionBar() {
    getSupportActionBar().setDisplayShowTitleEnabled(false);

    ImageView menuImageView = (ImageView) findViewById(R.id.menu_imageView);

    menuImageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opening the drawer also drops focus from the search field, which resets its text.
        toogleMenu();
        removeFocus();
      }
    });

    searchEdit = (EditText) findViewById(R.id.title_text);

    searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus switches modes; losing focus leaves search mode on until cancel, back
        // or a menu choice.
        if (hasFocus)
          setIsSearchMode(hasFocus);
      }
    });

    searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves the IME action to the default handling.
        return false;
      }
    });

    searchEdit.addTextChangedListener(new TextWatcher() {
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      public void afterTextChanged(Editable s) {
        // Runs after every edit, including the setText calls in removeFocus and the drawer
        // handler; updateSearchQuery ignores it unless the search fragment is showing.
        updateSearchQuery(s.toString());
      }
    });

    cancelButton = (Button) findViewById(R.id.cancel_button);
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        setIsSearchMode(false);
      }
    });

    customizeUI();
  }

  @Override
  public void removeFocus() {
    // With About selected the field shows the about title instead of being empty.
    if (selectedPosition == MENU_INDEX_ABOUT) {
      searchEdit.setText(R.string.about_app);
    } else {
      searchEdit.setText("");
    }
    super.removeFocus();
  }

  /**
   * Order matters: the flag is stored first because customizeUI reads it, and the text is cleared
   * through removeFocus before the favorites list is put back.
   */
  public void setIsSearchMode(final boolean isSearchMode) {
    this.isSearchMode = isSearchMode;
    emptyListView.setVisibility(View.GONE);
    if (!isSearchMode)
      removeFocus();
    customizeUI();
    mWearManager.updateWear();
  }

  protected void initializeUI() {
    // The placeholder shown when the favorites list is empty; its button enters search mode.
    emptyListView = (RelativeLayout) findViewById(R.id.add_new_currency_view);

    Button addNewBtn = (Button) findViewById(R.id.add_btn);
    addNewBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setIsSearchMode(true);
      }
    });
  }

  protected void customizeUI() {
    customizeActionBar();

    // Search mode closes the drawer and shows the search list; otherwise the favorites callback is
    // reattached, favorites is shown and the current text is forwarded.
    if (isSearchMode) {
      closeMenu();
      updateFragment(searchCurrencyFragment);
    } else {
      favoriteCurrencyFragment.currencyListCallback = this;
      updateFragment(favoriteCurrencyFragment);
      updateSearchQuery(searchEdit.getText().toString());
    }
  }

  protected void customizeActionBar() {
    cancelButton.setVisibility(isSearchMode ? View.VISIBLE : View.INVISIBLE);
    RelativeLayout.LayoutParams searchEditLP = ((RelativeLayout.LayoutParams) searchEdit.getLayoutParams());

    if (isSearchMode) {
      // In search mode the field is laid out to the left and start of the cancel button; otherwise
      // both rules are removed and the field spans the bar.
      searchEditLP.addRule(RelativeLayout.LEFT_OF, R.id.cancel_button);
      searchEditLP.addRule(RelativeLayout.START_OF, R.id.cancel_button);
    } else {
      searchEditLP.removeRule(RelativeLayout.LEFT_OF);
      searchEditLP.removeRule(RelativeLayout.START_OF);
    }
    searchEdit.setLayoutParams(searchEditLP);
  }

  @Override
  protected void initializeDrawerList() {
    super.initializeDrawerList();
    mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mDrawerList.setItemChecked(-1, true);

        // Action items always run when tapped, while List and About run only when the selection
        // changes, or for List when favorites is not the current fragment, for example after the
        // camera or search. Tapping About twice only closes the drawer the second time.
        boolean needUpdateFragment = position > MENU_INDEX_ABOUT || selectedPosition != position || (position == MENU_INDEX_LIST && currentFragment != favoriteCurrencyFragment);
        if (needUpdateFragment) {
          switch (position) {
            case MENU_INDEX_LIST:
              tracker().send(new HitBuilders.EventBuilder().setCategory("Menu").setAction("LIST").build());
              // Switches to favorites without going through setIsSearchMode, so removeFocus and
              // the wear update do not run here.
              selectedPosition = position;
              searchEdit.setFocusableInTouchMode(true);
              searchEdit.setText("");
              isSearchMode = false;
              updateFragment(favoriteCurrencyFragment);
              break;
            case MENU_INDEX_ABOUT:
              tracker().send(new HitBuilders.EventBuilder().setCategory("Menu").setAction("ABOUT").build());
              selectedPosition = position;
              // The field is made non-focusable and shows the about title, and a new AboutFragment
              // is created on each selection.
              searchEdit.setFocusableInTouchMode(false);
              emptyListView.setVisibility(View.GONE);
              isSearchMode = false;
              updateFragment(new AboutFragment());
              searchEdit.setText(R.string.about_app);
              break;
            case MENU_INDEX_MORE_APPS:
              tracker().send(new HitBuilders.EventBuilder().setCategory("Menu").setAction("MORE_APPS").build());
              // The remaining items leave selectedPosition unchanged, so the current screen stays
              // underneath.
              startActivity(IntentHelper.OpenMoreApps());
              break;
            case MENU_INDEX_SHARE_LINK:
              tracker().send(new HitBuilders.EventBuilder().setCategory("Menu").setAction("SHARE_LINK").build());
              startActivity(Intent.createChooser(IntentHelper.OpenShareFriends(), getResources().getString(R.string.share_action)));
              break;
            case MENU_INDEX_WRITE_TO_US:
              tracker().send(new HitBuilders.EventBuilder().setCategory("Menu").setAction("WRITE_TO_US").build());
              startActivity(Intent.createChooser(IntentHelper.OpenEmail(), getResources().getString(R.string.send_email)));
              break;
            case MENU_INDEX_WEBSITE:
              tracker().send(new HitBuilders.EventBuilder().setCategory("Menu").setAction("WEBSITE").build());
              startActivity(IntentHelper.OpenWebsite());
              break;
            case MENU_INDEX_RESTORE_PURCHASES:
              tracker().send(new HitBuilders.EventBuilder().setCategory("Menu").setAction("RESTORE_PURCHASES").build());
              restorePurchases();
              break;
            case MENU_INDEX_REMOVE_ADS:
              tracker().send(new HitBuilders.EventBuilder().setCategory("Menu").setAction("REMOVE_ADS").build());
              buyAD();
              break;
          }
        }
        // The drawer closes for every tap, whether or not anything ran.
        mDrawerLayout.closeDrawer(mDrawerList);
      }
    });

    initializeDrawerListener();
  }

  @Override
  protected void initializeDrawerListener() {
    mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

    // The toggle gets no toolbar, and its callbacks keep isMenuOpened in step for onBackPressed
    // and hide the cancel button while the drawer covers the search list.
    mDrawerToggle = new ActionBarDrawerToggle(this,
      mDrawerLayout,
      null,
      R.string.drawer_open,   /* For opening desc */
      R.string.drawer_close   /* For closing desc */
    ) {
      public void onDrawerClosed(View view) {
        if (currentFragment instanceof SearchCurrencyFragment) {
          cancelButton.setVisibility(View.VISIBLE);
        }
        isMenuOpened = false;
      }

      public void onDrawerOpened(View drawerView) {
        if (currentFragment instanceof SearchCurrencyFragment) {
          cancelButton.setVisibility(View.GONE);
        }
        isMenuOpened = true;
      }
    };

    mDrawerLayout.setDrawerListener(mDrawerToggle);
  }

  @Override
  protected void updateFragment(final Fragment fragment) {
    // The search field is enabled only when the new fragment is a CurrencyFragment, and cancel
    // shows only for the search list; both are set before the superclass swaps the fragment.
    searchEdit.setEnabled(fragment instanceof CurrencyFragment);
    boolean isSearchFragment = fragment instanceof SearchCurrencyFragment;
    cancelButton.setVisibility(isSearchFragment ? View.VISIBLE : View.GONE);
    super.updateFragment(fragment);
  }

  public void updateSearchQuery(String query) {
    // Queries are dropped when the search list is not current.
    if (currentFragment instanceof SearchCurrencyFragment) {
      SearchCurrencyFragment fragment = (SearchCurrencyFragment) currentFragment;
      fragment.setQuery(query);
    }
  }

  public void refreshData() {
    if (currentFragment instanceof CurrencyFragment) {
      CurrencyFragment currencyFragment = (CurrencyFragment) currentFragment;
      // Passes false to the fragment's refresh; nothing happens for a non-currency fragment.
      currencyFragment.refreshData(false);
    }
  }

  public void reloadData() {
    if (currentFragment instanceof CurrencyFragment) {
      CurrencyFragment currencyFragment = (CurrencyFragment) currentFragment;
      currencyFragment.reload();
    }
  }

  public void restorePurchases() {
    // Does nothing when the billing service is unavailable.
    if (BillingProcessor.isIabServiceAvailable(this)) {
      billingProcessor.loadOwnedPurchasesFromGoogle();
    }
  }

  public void buyAD() {
    if (BillingProcessor.isIabServiceAvailable(this)) {
      // The purchase result comes back through onActivityResult, where handleActivityResult passes
      // it to the billing callbacks below.
      billingProcessor.purchase(this, REMOVE_ADS_BILLING_ID);
    }
  }

  @Override
  public void currencyListIsEmpty(boolean empty) {
    // Only the favorites list shows the empty placeholder; an empty search result leaves it as it
    // is.
    if (currentFragment instanceof FavoriteCurrencyFragment) {
      emptyListView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }
  }

  @Override
  public void onShowKeyboard() {
    // The value is stored so that a later rotation can reapply the same banner rule.
    isKeyboardVisibled = true;
    checkBannerVisibility(true);
  }

  @Override
  public void onHideKeyboard() {
    isKeyboardVisibled = false;
    checkBannerVisibility(false);
  }

  @Override
  public void onItemDidDelete() {
    // Every list change the fragments report is pushed to the wearable.
    mWearManager.updateWear();
  }

  @Override
  public void onItemDidSetMain() {
    mWearManager.updateWear();
  }

  @Override
  public void onDidUpdateCurrencies() {
    mWearManager.updateWear();
  }

  @Override
  public void onStartCamera(Fragment fragment) {
    if (fragment != null) {
      // With permission, the camera fragment is added over the content and the toolbar is hidden;
      // without it, the fragment is kept and permission is requested, and the result handler
      // retries.
      if (PermissionHelper.checkCameraPermissions(this)) {
        super.addFragment(fragment);
        mToolbar.setVisibility(View.GONE);
      } else {
        cameraFragment = fragment;
        PermissionHelper.requestCameraPermissions(App.getContext(), this);
      }
    }
  }

  @Override
  public void onHideCamera(Fragment fragment) {
    if (fragment != null) {
      mToolbar.setVisibility(View.VISIBLE);
      // commitAllowingStateLoss lets the removal go through even after the state has been saved;
      // it is skipped when the activity is destroyed.
      if (!isDestroyed()) {
        getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
      }
      // Only the reference is reset to favorites; the favorites fragment itself is not touched
      // here.
      currentFragment = favoriteCurrencyFragment;
    }
  }

  @Override
  public void onBillingInitialized() {
    // Every billing event, errors included, re-checks the purchase, but the check can only remove
    // the banner and never adds it back.
    checkADsPurchase();
  }

  @Override
  public void onProductPurchased(String productId, TransactionDetails details) {
    checkADsPurchase();
  }

  @Override
  public void onBillingError(int errorCode, Throwable error) {
    checkADsPurchase();
  }

  @Override
  public void onPurchaseHistoryRestored() {
    checkADsPurchase();
  }

  private void checkADsPurchase() {
    if (billingProcessor.isPurchased(REMOVE_ADS_BILLING_ID)) {
      removeBanner();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    // storage permission request
    if (requestCode == PermissionHelper.PERMISSION_STORAGE_REQUEST_CODE) {
      // Permission is rechecked directly rather than read from grantResults; once storage is
      // granted, the pending share runs.
      if (PermissionHelper.checkStoragePermissions(this)) {
        shareHTML();
      } else {
        showDialogWithMessage("Without permission to use your storage, you won't be able to share");
      }
    }

    // camera permission request
    if (requestCode == PermissionHelper.PERMISSION_CAMERA_REQUEST_CODE) {
      if (PermissionHelper.checkCameraPermissions(this)) {
        // Retries only when a camera request was actually waiting.
        if (cameraFragment != null) {
          onStartCamera(cameraFragment);
        }
      } else {
        showDialogWithMessage("Without permission to use your camera, you won't to start camera");
      }
    }
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  public void shareHTML() {
    List<Currency> resultList = null;
    Double userValue = 0.0;
    Double defaultFactor = 0.0;
    String userCode = null;

    File file = null;
    Double common_percentDiffrence = 0.0;

    try {
      // Reads the favorites and the stored conversion state, where missing amounts parse as 0; if
      // several favorites are common, the last one's change becomes the baseline.
      resultList = DatabaseHelperFactory.getHelper().getCurrencyDAO().getFavoriteCurrencies();
      SharedPreferences preferences = App.getContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
      userValue = Double.parseDouble(preferences.getString("userValue", "0"));
      defaultFactor = Double.parseDouble(preferences.getString("userFactor", "0"));
      userCode = preferences.getString("userCode", "");
      // The percentages are measured against the starred favorite's own change.
      for (Currency currency : resultList) {
        if (currency.isCommon()) {
          common_percentDiffrence = currency.percentDiffrence();
        }
      }

      // The temp file goes in the external storage root; any failure nulls both the list and the
      // file, so nothing is shared.
      file = File.createTempFile("Any Currency Converter_", ".html", Environment.getExternalStorageDirectory());
      file.createNewFile();
    } catch (Exception ex) {
      resultList = null;
      file = null;
      ex.printStackTrace();
    }

    if (resultList != null && file != null && resultList.size() > 0) {
      try {
        OutputStream os = new FileOutputStream(file);
        PrintWriter pw = new PrintWriter(new OutputStreamWriter(os, "UTF-8"));

        String contentString = App.getContext().getResources().getString(R.string.share_html_header);
        pw.print(contentString);

        contentString = App.getContext().getResources().getString(R.string.share_html_main_document_top);
        pw.print(contentString);

        for (int i = 0; i < resultList.size(); i++) {

          Currency currencyObject = resultList.get(i);

          Double value = currencyObject.factor();

          // With a stored code, that currency shows the entered amount and the others are scaled
          // from it: userValue 100, userFactor 0.5 and factor 2.0 give 400. With no stored code,
          // each currency's raw factor is shown.
          if (!"".equals(userCode)) {
            if (currencyObject.code.equals(userCode)) {
              value = userValue;
            } else {
              value = (userValue / defaultFactor * value);
            }
          }

          // Formats in the resources' locale with 2 to 4 decimals, rounding half up: 3.1 becomes
          // 3.10 and 1234.56789 becomes 1,234.5679 in an English locale.
          NumberFormat formatter = NumberFormat.getInstance(App.getContext().getResources().getConfiguration().locale);
          formatter.setMaximumFractionDigits(4);
          formatter.setMinimumFractionDigits(2);
          formatter.setRoundingMode(RoundingMode.HALF_UP);

          String outputValue = formatter.format(value);
          // The common currency gets a star before its code and no percentage; the others show
          // their change relative to it, so an own change of 1.50 against a common change of 0.25
          // prints as 1.25 %.
          String codeValue = "*" + currencyObject.code;
          Double persentValue = currencyObject.percentDiffrence();

          String percentString = "";
          if (!currencyObject.isCommon()) {
            persentValue = currencyObject.percentDiffrence() - common_percentDiffrence;
            codeValue = currencyObject.code;
            percentString = String.format("%1.2f", persentValue) + " %";
          }

          String rowString = "\n" +
            "            <div class=\"boxTitleItem\">\n" +
            "                <div class=\"boxTitleItem__wrap\">\n" +
            "                    <div class=\"boxTitleItem__box\">\n" +
            "                        <div class=\"boxTitleItem__images\">\n" +
            "                            <img src=\"data:image/jpeg;base64,";

          // Each flag is embedded as a base64 JPEG data URI, so the shared file needs no separate
          // images.
          rowString += convertToBase64Image(currencyObject.code);
          rowString += "\" alt=\"\">\n" +
            "                        </div>\n" +
            "                        <div class=\"boxTitleItem__title\">\n" +
            "                            <span>";

          rowString += currencyObject.codeDescription;
          rowString += "</span>\n" +
            "                            <span>";
          rowString += codeValue;

          rowString += "</span>\n" +
            "                        </div>\n" +
            "                    </div>\n" +
            "\n" +
            "                    <div class=\"boxTitleItem__box right\">\n" +
            "                        <div class=\"boxTitleItem__big\">";

          rowString += outputValue;

          rowString += "</div>\n" +
            "                        <div class=\"boxTitleItem__small ";
          // The colour class follows the sign of the value; for the common row that is its own raw
          // change, even though no text is shown.
          if (persentValue >= 0) {
            rowString += "green\">";
          } else {
            rowString += "red\">";
          }

          rowString += percentString;
          rowString += "</div>\n" +
            "                    </div>\n" +
            "                </div>\n" +
            "            </div>\n";


          pw.print(rowString);
        }


        pw.print("        </div>");

        contentString = App.getContext().getResources().getString(R.string.share_html_main_document_bottom);
        pw.print(contentString);

        // The file is completed before the share intent is built; a write exception nulls the
        // file, so nothing is sent.
        pw.flush();
        pw.close();

      } catch (Exception ex) {
        file = null;
        ex.printStackTrace();
      }

      if (file != null) {
        // Shares the file's URI through a chooser.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        startActivity(Intent.createChooser(intent, "Share"));
      }
    }
  }

  private String convertToBase64Image(String code) {
    // Maps a code to a drawable named code_ plus the lower-cased code, so USD looks up code_usd.
    int resID = App.getContext().getResources().getIdentifier("code_" + code.toLowerCase(), "drawable", App.getContext().getPackageName());
    Bitmap bm = BitmapFactory.decodeResource(App.getContext().getResources(), resID, null);

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // Compresses at JPEG quality 100; Base64.DEFAULT inserts line breaks into the encoded text.
    bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
    return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
  }

  private void showDialogWithMessage(String message) {
    AlertDialog.Builder builder;
    // Uses the same theme choice as the notification dialog, with a single OK button that only
    // dismisses it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
    } else {
      builder = new AlertDialog.Builder(this);
    }
    builder.setMessage(message);
    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
      }
    });
    builder.show();
  }

  private void updateWidget() {
    Intent intent = new Intent(this, CurrencyAppWidget.class);
    intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
    // Sends the update broadcast straight to the widget provider with the ids of all its placed
    // widgets; onStop calls this so the widgets reflect changes made in the app.
    int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), CurrencyAppWidget.class));
    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
    sendBroadcast(intent);
  }
}
