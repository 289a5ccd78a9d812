/*
 * Narrows the currency list to favorites. getItems reads favorites from the DAO and tells the host
 * whether the list is empty, and onCreateView wires the adapter, keyboard, swipe and drag
 * handlers. Tapping a row scrolls it into view if the keyboard is hidden, then opens the keyboard.
 * Each typed value is stored and the rows are redrawn through reload. Ending input or swiping the
 * keyboard down runs clearSelection, which keeps or restores the input, redraws the rows and
 * unselects them, and then hides the keyboard. One CameraFragment is created per instance; its
 * recognized value comes back through updateKeyboardTextView.
 */
package com.calmera.anycurrencyconverter.ui.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calmera.DataModel.Currency;
import com.calmera.DataModel.DatabaseHelperFactory;
import com.calmera.anycurrencyconverter.App;
import com.calmera.anycurrencyconverter.ui.activities.MainActivity;
import com.calmera.anycurrencyconverter.ui.fragments.Callback.FavoriteCurrencyCallBack;
import com.calmera.anycurrencyconverter.ui.fragments.Callback.KeyboardCurrencyCallBack;
import com.calmera.anycurrencyconverter.ui.fragments.camera.CameraFragment;
import com.calmera.anycurrencyconverter.ui.helpers.SimpleItemTouchHelperCallback;
import com.calmera.anycurrencyconverter.ui.view.KeyboardView;
import com.calmera.anycurrencyconverter.utils.PermissionHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing the list of favorite currencies.
 * <p/>
 * Events are reported through {@link CurrencyFragment.CurrencyListCallback}.
 */
public class FavoriteCurrencyFragment extends CurrencyFragment
        implements CameraFragment.CameraInteractionListener
{

    private FavoriteCurrencyRecyclerViewAdapter recycleViewAdapter;
    /**
     * The same camera fragment is passed to the host for every start and hide.
     */
    private CameraFragment cameraFragment = new CameraFragment();

    // Tracker
    private Tracker tracker() {
        return App.getDefaultTracker();
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FavoriteCurrencyFragment() {
    }


    /**
     * Called on every reload, so the host learns about emptiness each time the rows are redrawn.
     */
    @Override
    protected List<Currency> getItems() {

        List<Currency> allCurrencies = new ArrayList<Currency> ();

        try {
            allCurrencies = DatabaseHelperFactory.getHelper().getCurrencyDAO().getFavoriteCurrencies();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        // Call back to Activity
        if (currencyListCallback != null)
            currencyListCallback.currencyListIsEmpty(allCurrencies.isEmpty());

        return allCurrencies;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The listener is set in onCreate, before the camera can be started from the keyboard.
        cameraFragment.mCallback = this;
    }

    @Override
    public void onResume() {

        super.onResume();
        // Set screen name.
        // Where path is a String representing the screen name.
        tracker().setScreenName("FavoriteCurrencyFragment");

        // Send a screen view.
        tracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // The base class sets up recyclerView, swipeRefreshLayout and keyboardView, and the code
        // below relies on them.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Set the adapter (Выполняется один раз)
        recycleViewAdapter = new FavoriteCurrencyRecyclerViewAdapter(getItems());
        recycleViewAdapter.setFavoriteCallBack(new FavoriteCurrencyCallBack() {

            @Override
            public void onItemClick(Currency mItem, int position) {

                setSelected(mItem, position);
            }

            @Override
            public void onItemDelete(Currency mItem, int position) {

                // скрываем клавиатуру чтобы не работала с другим объектом
                if (keyboardView.getVisibility() ==  View.VISIBLE)
                    hideKeyboard();

                // The host must set currencyListCallback before rows are used, because these
                // handlers call it without a null check.
                currencyListCallback.onItemDidDelete();
            }

            @Override
            public void onListEmpty(boolean flag) {
                currencyListCallback.currencyListIsEmpty(flag);
            }

            @Override
            public void onItemSetMain(int position) {
                currencyListCallback.onItemDidSetMain();
            }

            @Override
            public void onShareClick() {
                // On API 23 and above, sharing goes ahead only if requestStoragePermissions
                // returns true. Below that it goes ahead directly. In both cases it needs a
                // MainActivity host.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if ( PermissionHelper.requestStoragePermissions(App.getContext(),
                                    getActivity()) )
                    {
                        if (getActivity() instanceof MainActivity) {
                            MainActivity activity = (MainActivity)getActivity();
                            activity.shareHTML();
                        }
                    }
                }
                else {
                    if (getActivity() instanceof MainActivity) {
                        MainActivity activity = (MainActivity) getActivity();
                        activity.shareHTML();
                    }
                }

            }
        });
        recyclerView.setAdapter(recycleViewAdapter);

        // This replaces the base layout manager with a linear one whatever the column count;
        // setSelected casts it to LinearLayoutManager.
        LinearLayoutManager layoutManager = new LinearLayoutManager(App.getContext());
        recyclerView.setLayoutManager(layoutManager);

        // ВВедено новое значение. Нужно пересчитать данные в таблице!!!
        keyboardView.setKeyboardCallBack(new KeyboardCurrencyCallBack() {

            @Override
            public void onChangeValue(BigDecimal newValue) {

                // сохраняем введенное значение
                valueChange(newValue);

                // The rows are redrawn with the value that valueChange has just stored.
                reload();
            }


            @Override
            public void onCameraStart() {
                currencyListCallback.onStartCamera(cameraFragment);
            }

            @Override
            public void onEndEditing() {

                // The input is kept or restored before the keyboard starts to hide.
                clearSelection();
                hideKeyboard();

            }
        });

        // Скрывтаь клавиатуру если свайпнули вниз
        keyboardView.setSwipeCallbackListener(new KeyboardView.KeyboardSwipeListener() {
            @Override
            public void onSwipedDown() {

                clearSelection();
                hideKeyboard();
            }
        });

        // *********************** Перетаскивание строк ***********************
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(recycleViewAdapter);
        // Drag and swipe events on rows go to the adapter through SimpleItemTouchHelperCallback.
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

        return view;
    }

    @Override
    public void reload() {
        // The base call stops the spinner; then the favorites are read again from the DAO so the
        // rows match what is stored.
        super.reload();
        // прорисовываем новую таблицу

        try {
            recycleViewAdapter.setCurrenciesList(getItems());
            recycleViewAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.v("MainActivity onResume", e.getLocalizedMessage());
        }

    }

    // Функция стирает выделение если оно есть
    @Override
    public void clearSelection() {

        // Разбираем текущее значение введенное в клавиатуре
        // Если оно не было введено то не надо сохранять
        endEditing();
        // Redraws the rows with the values endEditing kept or restored
        reload();
        // Снимаем выделение в таблице
        recycleViewAdapter.clearSelection();
    }

    // Функция выделяет строку и показывает клавиатуру
    private void setSelected(Currency mItem, int position) {

        // Если клавиатура не скрыта то при показе позиция элемента не должна меняться
        // поэтому клавиатуру мы не скрываем
        if (keyboardView.getVisibility() != View.VISIBLE)
        {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // This scrolls the tapped row to 20 px from the top of the list. It is skipped while
            // the keyboard is already showing, so the row keeps its place.
            layoutManager.scrollToPositionWithOffset(position, 20);
        }

        // показываем клавиатуру
        showKeyboard(mItem);
    }

    /**
     * Positions outside the current favorites list are ignored. The row is highlighted at once,
     * and the keyboard opens 500 ms later through a Handler on the calling thread's looper.
     */
    public void selectPosition(final int position)
    {
        List<Currency> currenciesList = getItems();
        if (position < 0 || position >= currenciesList.size())
        {
            return;
        }
        final Currency mItem = currenciesList.get(position);

        // Set fone color
        recycleViewAdapter.setSelected(position);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
        // обновляем клавариту
                setSelected(mItem, position);
            }
        }, 500);

    }


    private String getApplicationName(Context context) {

        // Looks up the app label through its resource id.
        int stringId = context.getApplicationInfo().labelRes;
        return context.getString(stringId);
    }


    // Called by the camera fragment with the recognized value
    @Override
    public void updateKeyboardTextView(String newValue) {

        // An empty recognized value leaves the keyboard as it is, but the camera is hidden either
        // way.
        if (!newValue.isEmpty())
            keyboardView.setValue(newValue);

        currencyListCallback.onHideCamera(cameraFragment);
    }
}
