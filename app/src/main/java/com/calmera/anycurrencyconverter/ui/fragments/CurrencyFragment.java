/*
 * Base fragment for a currency list with a pull-to-refresh container and a custom numeric
 * keyboard. onCreateView sets up the RecyclerView and hooks the swipe gesture to refreshData,
 * which asks APIClient for fresh rates. When the result comes back, the UI work is posted to the
 * main thread: reload stops the spinner, a toast shows the outcome and the host callback is told.
 * showKeyboard records the tapped currency, slides the keyboard in and shrinks the list;
 * hideKeyboard does the reverse, and the animation listener keeps isKeyboardVisible in step. The
 * user's input (code, value, factor) is stored in the "MyPreferences" store, and endEditing either
 * keeps the new input or writes back the values read when the keyboard opened.
 */
package com.calmera.anycurrencyconverter.ui.fragments;

import android.animation.Animator;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calmera.APIClient.APIClient;
import com.calmera.APIClient.Callback.APIDataCallback;
import com.calmera.DataModel.Currency;
import com.calmera.DataModel.DatabaseHelperFactory;
import com.calmera.anycurrencyconverter.App;
import com.calmera.anycurrencyconverter.R;
import com.calmera.anycurrencyconverter.ui.view.KeyboardView;
import com.calmera.anycurrencyconverter.utils.AnimationChecking;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Events are reported through {@link CurrencyListCallback}.
 */
public class CurrencyFragment extends Fragment {

    /**
     * Minimum gap between automatic refreshes: 3,600,000 ms, one hour. Manual refreshes ignore it.
     */
    private long autoRefreshInterval = 3600 * 1000; // 1 час

    /**
     * The fragment argument representing the column count for a list
     */
    private static final String ARG_COLUMN_COUNT = "column-count";

    // List of currencies
    private int mColumnCount = 1;

    // Last User Action
    private String previousUserCode = "";
    /**
     * Read from preferences each time the keyboard opens, so endEditing can write them back when
     * nothing was typed.
     */
    private Double previousUserValue = 0.0;
    private Double previousDefaultFactor = 0.0;

    // Current Input action
    protected String userCode = "";
    /**
     * showKeyboard resets userValue to 0.0, so a value of zero means nothing has been entered yet.
     */
    protected Double userValue = 0.0;
    protected Double defaultFactor = 0.0;
    /**
     * Changed only by the keyboard animation listener, when an animation ends or is cancelled.
     */
    protected boolean isKeyboardVisible = false;

    // UI objects
    private SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView recyclerView;
    protected KeyboardView keyboardView;

    /**
     * Set by the host. It may be null, so calls made from this class check it first.
     */
    public CurrencyListCallback currencyListCallback;

    // Tracker
    private Tracker tracker() {
        return App.getDefaultTracker();
    }

    /**
     * Events this list reports to its host: keyboard shown or hidden, list empty, row deleted or
     * set as main, rates updated, and camera start or hide.
     */
    public interface CurrencyListCallback {
        void onShowKeyboard();

        void onHideKeyboard();

        void currencyListIsEmpty(boolean flag);

        void onItemDidDelete();

        void onItemDidSetMain();

        void onDidUpdateCurrencies();

        void onStartCamera(Fragment cameraFragment);

        void onHideCamera(Fragment cameraFragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the list stays single-column.
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_currency_list, container, false);

        // Set the layout manager
        Context context = view.getContext();
        recyclerView = (RecyclerView) view.findViewById(R.id.list);

        // A column count of 1 or less gives a vertical list; anything larger gives a grid.
        if (mColumnCount <= 1) {

            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
        }

        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Pull-to-refresh passes manual=true, which skips the hourly limit.
                refreshData(true);
            }
        });


        // Keyboard
        keyboardView = (KeyboardView) view.findViewById(R.id.keyboard);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        // необходимо освободить ресурсы объекта анимации
        keyboardView.clearAnimation();
        // The animation is cancelled only where AnimationChecking allows it. clearAnimation above
        // runs in every case.
        if (AnimationChecking.isCanCancelAnimation()) {
            keyboardView.animate().cancel();
        }

        super.onDestroyView();
    }

    /**
     * Reads every currency from the DAO. If the lookup throws, the empty list created first is
     * returned instead.
     */
    protected List<Currency> getItems() {

        List<Currency> allCurrencies = new ArrayList<Currency> ();

        try {
            allCurrencies = DatabaseHelperFactory.getHelper().getCurrencyDAO().getAllCurrencies();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return allCurrencies;
    }

    /**
     * This base version only stops the refresh spinner. FavoriteCurrencyFragment extends it to
     * redraw the rows.
     */
    public void reload () {
        swipeRefreshLayout.setRefreshing(false);
    }

    // MainThread
    public void refreshData(Boolean manual) {

        // *************** Если прошло меньше часа после последнего обновления то обновление не делаем
        long previousUpdate = App.getContext().getSharedPreferences("LocalPreference", Context.MODE_PRIVATE)
                .getLong("lastUpdateTime",0);
        // With nothing stored, previousUpdate is 0, so diff is about the current epoch time and an
        // automatic refresh runs. Math.abs treats a stored time in the future like one in the
        // past.
        long currentDate = new Date().getTime();
        long diff =  Math.abs(previousUpdate - currentDate);
        // Example: a call at 10:40 after an update at 10:00 gives diff = 2,400,000 < 3,600,000, so
        // it returns early when manual is false.
        if (!manual && diff < autoRefreshInterval)
            {
            return;
        }

        // An automatic call turns the spinner on here; a swipe has already turned it on.
        if (!swipeRefreshLayout.isRefreshing())
        {
            swipeRefreshLayout.setRefreshing(true);
        }

        // ********************  Обновляем из интернета
        try {
            // ************* Get last currencies value from internet
            APIClient.getInstance().getLastCurrencyValues( new APIDataCallback<Currency>() {
                @Override
                public void onSuccess(List<Currency> listData) {

                    // The UI work is posted to the main looper, so the callback thread does not
                    // matter.
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            reload();

                            // A successful result also stores lastUpdateTime, which the hourly
                            // check above reads.
                            showRefreshResult(true);

                            // Trigger the listener notifying the user that the data has been updated
                            if (currencyListCallback !=null) {
                                currencyListCallback.onDidUpdateCurrencies();
                            }
                        }
                    });

                }

                @Override
                public void onFailure(String errorDescription, Throwable throwable) {
                    final Handler handler = new Handler(Looper.getMainLooper());

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            reload();

                             showRefreshResult(false);
                        }
                    });
                }
            });
        } catch (Exception e) {
            // If the request throws right away, it is handled like onFailure.
            Log.v("MainActivity onResume", String.valueOf(e.getLocalizedMessage()));
            reload();
            showRefreshResult(false);
        }
    }

    /**
     * Only a successful update writes lastUpdateTime. A failure shows the last successful time, or
     * a no-updates message if the stored time is 0.
     */
    private void showRefreshResult(boolean successfulUpdate)
    {
        // getString needs an attached fragment. This early return also skips storing the
        // timestamp, so a success that arrives while detached records nothing.
        if (!isAdded())
        {
            Log.d("showRefreshResult", "fragment not added to activity");
            return;
        }

        Date currentDate = new Date();
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat
                .LONG, DateFormat.MEDIUM);
        String strDate = "";
        SharedPreferences settings =  App.getContext().getSharedPreferences("LocalPreference", Context.MODE_PRIVATE);

        if (successfulUpdate)
        {
            strDate = getString(R.string.successful_update) + "\n" + dateFormat.format(currentDate);
            // commit writes synchronously, so the next refreshData check sees the new time.
            settings.edit().putLong("lastUpdateTime", currentDate.getTime()).commit();
        }
        else
        {
            currentDate.setTime(settings.getLong("lastUpdateTime", 0));
            strDate = getString(R.string.failure_update) + "\n";
            if (currentDate.getTime() == 0)
            {
                strDate += getString(R.string.no_updates);
            }
            else strDate += getString(R.string.last_successful_update) + "\n"
                            + dateFormat.format(currentDate);
        }

        Toast toast =  Toast.makeText(App.getContext(), strDate, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Every value change is stored at once, so the stored value follows the keyboard keystroke by
     * keystroke.
     */
    protected void valueChange(BigDecimal value) {
        userValue = value.doubleValue();
        saveUserValues();
    }

    /**
     * Exactly 0.0 counts as nothing entered. In that case the values read in showKeyboard are
     * written back, which undoes the code and factor saved by saveUserValues calls during this
     * edit.
     */
    protected void endEditing() {
        // Save information about current user Action
        // Если выбора не было то не сохраняем
        if (userValue != 0)
            saveUserValues();
        else
            // присваиваем старые значения
            savePreviousValues();
    }

    /**
     * The values are stored as strings. If parsing fails, the fields from the failing one onward
     * keep their earlier values.
     */
    private void reloadPreviousValues() {
        // Read last using valus
        SharedPreferences sharedPref = App.getContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        try {
            previousUserCode = sharedPref.getString("userCode", "");
            previousUserValue = Double.parseDouble(sharedPref.getString("userValue", "0"));
            previousDefaultFactor = Double.parseDouble(sharedPref.getString("userFactor", "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes back the snapshot taken by reloadPreviousValues in showKeyboard.
     */
    private void savePreviousValues() {

        // Нужно восстановить старые значения
        SharedPreferences sharedPref = App.getContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString("userCode", previousUserCode);
        editor.putString("userValue",previousUserValue.toString());
        editor.putString("userFactor", previousDefaultFactor.toString());


        editor.commit(); // Very important to save the preference
    }

    /**
     * Stores the current code, value and factor as strings under the same keys that
     * reloadPreviousValues reads.
     */
    protected void saveUserValues() {
        // Нужно запомнить куда ввели, что ввели и базовую валюту
        // Чтобы при новом запуске отобрается то, что было
        SharedPreferences sharedPref = App.getContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString("userCode", userCode);
        editor.putString("userValue",userValue.toString());
        editor.putString("userFactor", defaultFactor.toString());


        editor.commit(); // Very important to save the preference
    }
    
    /**
     * The old stored values must be read before the fields below are overwritten, or endEditing
     * would have nothing to restore.
     */
    public void showKeyboard(Currency mItem) {
        // Read last using valus
        reloadPreviousValues();
        // Set Current values
        userCode = mItem.code;
        userValue = 0.0;
        // The factor of the tapped currency is kept as defaultFactor and stored with the input.
        defaultFactor = mItem.factor();

        if (currencyListCallback != null)
            currencyListCallback.onShowKeyboard();

        tracker().send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("SHOW_KEYBOARD")
                .setLabel(userCode)
                .build());

        // Important
        keyboardView.prepareToShow();
        // ********** Анимация появления и исчезновения *****************
        animateKeyboard(0, View.VISIBLE, View.VISIBLE);
    }

    public void hideKeyboard() {

        if (currencyListCallback != null)
            currencyListCallback.onHideKeyboard();

        // Moving the keyboard down by its own height takes it off its shown position of
        // translationY 0.
        animateKeyboard(keyboardView.getHeight(), View.VISIBLE, View.INVISIBLE);
    }

    /**
     * This base version does nothing; subclasses override it to finish input and unselect rows.
     */
    public void clearSelection() {
        // Nothing to clear here
    }

    public boolean isKeyboardVisible() {
        return isKeyboardVisible;
    }

    // ********** анимация двигает клавиатуру по вертикали и меняет размер списка ****************
    private void animateKeyboard(int yShift, final int startVisible, final int endVisible) {

        // Each call sets a new listener on the keyboard's shared ViewPropertyAnimator, which
        // replaces the one set by the previous call.
        keyboardView.animate().translationY(yShift).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

                // getResources and getView need an attached fragment, so a detached fragment
                // leaves the layout unchanged.
                if (!isAdded())
                    return;

                // ИЗмеенить размер RecyclerView
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) swipeRefreshLayout.getLayoutParams();
                // When hiding, the list goes back to full size as soon as the animation starts.
                if ( endVisible == View.INVISIBLE) {

                    // переместить таблицу в исходное положение на весь контейнер
                    RelativeLayout.LayoutParams fullSizeParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                    swipeRefreshLayout.setLayoutParams(fullSizeParams);
                }
                else
                {

                    // The height is 0 before the keyboard has been laid out, for example on the
                    // first show, so the dimension resource is used instead.
                    int heightOfKeyboards = keyboardView.getHeight();
                    if (heightOfKeyboards == 0) {
                        // size of virtual keyboard
                        heightOfKeyboards = (int)getResources().getDimension(R.dimen.keyboard_heght);
                    }

                    // Example: a 1000 px fragment view with a 400 px keyboard gives the list 600
                    // px.
                    params.height = getView().getHeight() - heightOfKeyboards;

                    swipeRefreshLayout.setLayoutParams(params);

                }

                // The keyboard is made visible at the start, so it can be seen while it slides in.
                keyboardView.setVisibility(startVisible);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                if (!isAdded())
                    return;

                keyboardView.setVisibility(endVisible);

                // The flag is true only after a show animation has finished.
                isKeyboardVisible = endVisible == View.VISIBLE;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

                if (!isAdded())
                    return;

                // A cancelled animation is treated as hidden, whichever direction it was moving.
                keyboardView.setVisibility(View.INVISIBLE);
                isKeyboardVisible = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
}
