/*
 * Feeds an app widget's list with the user's favorite currencies from the database, one row per
 * currency showing its code, symbol and a value. getItems loads the list and, from the currency
 * marked common, derives a scale that getViewAt applies to each row's factor. onCreate and
 * onDataSetChanged both call it, so list and scale refresh together.
 */
package com.calmera.anycurrencyconverter.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.calmera.DataModel.Currency;
import com.calmera.DataModel.DatabaseHelperFactory;
import com.calmera.anycurrencyconverter.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class WidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context mContext;
    private int mAppWidgetId;
    private List<Currency> mWidgetItems;
    /**
     * Set by getItems: commonIncrement is 0 when no common currency exists, and commonFactor is
     * assigned only otherwise.
     */
    private Double commonFactor, commonIncrement;

    public WidgetRemoteViewsFactory(Context context, Intent intent) {
        mContext = context;
        mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    @Override
    public void onCreate() {
        mWidgetItems = getItems();
    }

    @Override
    public void onDestroy() {
        mWidgetItems.clear();
    }

    @Override
    public int getCount() {
        return mWidgetItems.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // Get the currency for this position from the loaded list
        Currency currency = mWidgetItems.get(position);

        RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.fragment_widget_currency);
        rv.setTextViewText(R.id.code, currency.code);
        rv.setTextViewText(R.id.symbol, currency.codeSymbol);


        // Set the click intent carrying the clicked item position
        final Intent fillInIntent = new Intent();
        fillInIntent.setAction("com.calmera.anycurrencyconverter.WIDGET_IDENTIFIER");
        fillInIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        fillInIntent.putExtra("com.calmera.anycurrencyconverter.EXTRA_ITEM", position);
        // The fill-in intent is merged into the widget's click template, so the receiver can tell
        // which row was tapped from the position extra.
        rv.setOnClickFillInIntent(R.id.background_main_view, fillInIntent);


        // Example: a common factor of 250 gives commonFactor 2.5 and commonIncrement 100, so a row
        // with factor 4 shows 100 / 2.5 * 4 = 160, formatted to at most four decimals.
        if (commonIncrement != 0) {
            DecimalFormat df = new DecimalFormat("##.####");
            rv.setTextViewText(R.id.value, df.format(commonIncrement / commonFactor * currency.factor()));
        } else {
            DecimalFormat df = new DecimalFormat("##.####");
            rv.setTextViewText(R.id.value, df.format(currency.factor()));
        }

        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onDataSetChanged() {
        mWidgetItems = getItems();

    }

    // getItems() used to "give" data to WidgetRemoteViewsFactory and method gets the data from DB
    protected List<Currency> getItems() {
        boolean releaseHelper = false;
        // A helper is opened here only when none exists, and releaseHelper records that it must be
        // closed afterwards, leaving an already open helper untouched.
        if (DatabaseHelperFactory.getHelper() == null) {
            DatabaseHelperFactory.setHelper();
            releaseHelper = true;
        }

        List<Currency> resultList;

        try {
            resultList = DatabaseHelperFactory
                    .getHelper().getCurrencyDAO().getFavoriteCurrencies();
        } catch (Exception e) {
            // On any failure the widget shows no rows instead of crashing.
            resultList = new ArrayList<>();
            e.printStackTrace();
        }
        Currency commonCurrency = null;
        // If several currencies are marked common, the last one wins.
        for (Currency item : resultList) {
            if (item.isCommon()) {
                commonCurrency = item;
            }
        }

        if (commonCurrency != null) {
            Double factor = commonCurrency.factor();
            Double increment = 1.0;
            // Divides by ten until the factor is at most 10, counting the powers of ten in
            // increment, e.g. 250 becomes 2.5 with increment 100.
            while (factor > 10) {
                factor = factor / 10;
                increment = increment * 10;
            }
            commonFactor = factor;
            commonIncrement = increment;
        } else {
            commonIncrement = 0.0;
        }

        if (releaseHelper) {
            DatabaseHelperFactory.releaseHelper();
        }

        return resultList;
    }
}
