package com.calmera.anycurrencyconverter;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import com.calmera.APIClient.APIClient;
import com.calmera.APIClient.Callback.APIDataCallback;
import com.calmera.DataModel.Currency;
import com.calmera.anycurrencyconverter.ui.activities.MainActivity;
import com.calmera.anycurrencyconverter.widget.WidgetService;

import java.util.List;

/**
 * Implementation of App Widget functionality.
 */
public class CurrencyAppWidget extends AppWidgetProvider {

    public static final String EXTRA_ITEM = "com.calmera.anycurrencyconverter.EXTRA_ITEM";

    public static final String WIDGET_IDENTIFIER = "com.calmera.anycurrencyconverter.WIDGET_IDENTIFIER";

    /**
     * Draws the widgets at once, then again when the rate request succeeds or fails. This way the
     * list shows either fresh data or the stored data.
     */
    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {

        updateWidget(context, appWidgetManager, appWidgetIds);

        try {
            APIClient.getInstance().getLastCurrencyValues(new APIDataCallback<Currency>() {
                @Override
                public void onSuccess(List<Currency> listData) {
                    CurrencyAppWidget.this.updateWidget(context, appWidgetManager, appWidgetIds);
                }

                @Override
                public void onFailure(String error, Throwable cause) {
                    CurrencyAppWidget.this.updateWidget(context, appWidgetManager, appWidgetIds);
                }
            });
        } catch (Exception e) {
            Log.v("MainActivity onResume", String.valueOf(e.getLocalizedMessage()));
        }

    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }

    /**
     * Rebuilds the views for every widget ID given. An empty array skips straight to the
     * superclass call.
     */
    private void updateWidget(final Context context, AppWidgetManager appWidgetManager,
                              int[] appWidgetIds) {

        // Update each of the widgets with the remote adapter
        for (int i = 0; i < appWidgetIds.length; ++i) {

            int appWidgetId = appWidgetIds[i];

            // Set up the intent that starts the WidgetService, which will
            // provide the views for this collection.

            Intent intent = new Intent(context, WidgetService.class);
            // Add the app widget ID to the intent extras.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

            // Uri for current intent needs to be unique
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

            // Instantiate the RemoteViews object for the app widget layout.
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.currency_app_widget);
            // Set up the RemoteViews object to use a RemoteViews adapter.
            // This adapter connects
            // to a RemoteViewsService  through the specified intent.
            // This is how you populate the data.
            rv.setRemoteAdapter(R.id.listView, intent);

            // The empty view is displayed when the collection has no items.
            // It should be in the same layout used to instantiate the RemoteViews
            // object above.
            rv.setEmptyView(R.id.listView, R.id.emptyView);

            // This section makes it possible for items to have individualized behavior.
            // It does this by setting up a pending intent template. Individuals items of a collection
            // cannot set up their own pending intents. Instead, the collection as a whole sets
            // up a pending intent template, and the individual items set a fillInIntent
            // to create unique behavior on an item-by-item basis.

            Intent startActivityIntent = new Intent(context, MainActivity.class);
            // Touching a list item opens the main activity
            startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The intent is the same for every widget, so all widgets share one pending intent.
            // FLAG_UPDATE_CURRENT replaces its extras.
            PendingIntent startActivityPendingIntent = PendingIntent.getActivity(context, 0,
                    startActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            rv.setPendingIntentTemplate(R.id.listView, startActivityPendingIntent);

            // This section creates a pending intent for the empty view
            Intent openIntent = new Intent(context, MainActivity.class);
            // The action lets MainActivity tell a launch from the empty view apart from other
            // launches.
            openIntent.setAction(WIDGET_IDENTIFIER);
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            openIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

            // Uri for current intent needs to be unique
            openIntent.setData(Uri.parse(openIntent.toUri(Intent.URI_INTENT_SCHEME)));

            // Request code 0 is reused, but the unique data URI keeps a separate pending intent
            // for each widget.
            PendingIntent pendIntent = PendingIntent.getActivity(context, 0,
                    openIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            rv.setOnClickPendingIntent(R.id.emptyView, pendIntent);

            // Instruct the widget manager to update the widget
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.listView);
            appWidgetManager.updateAppWidget(appWidgetId, rv);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
