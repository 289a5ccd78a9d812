/*
 * Covers two ways favorites leave the app: a shared HTML page and the home-screen widget. Each
 * test downloads rates, launches MainActivity and adds favorites through the Phone helpers, then
 * checks what a user would receive. The share test goes through the storage permission request
 * before the chooser appears and reads the file its send intent points at. The widget test uses
 * Robolectric's widget manager and builds the widget list itself from the factory that
 * WidgetService returns.
 */
package com.calmera.anycurrencyconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RemoteViewsAdapter;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.internal.widget.IRemoteViewsFactory;
import com.calmera.anycurrencyconverter.ui.activities.MainActivity;
import com.calmera.anycurrencyconverter.widget.WidgetService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** J8 and J12: the favorites shared as a page, and the home-screen widget. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndWidgetTest {

    @Rule
    public final Phone phone = new Phone();

    /** Lays the list out as the screen would and returns its rows. */
    private static RecyclerView laidOut(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.list);
        list.measure(0, 0);
        // A 5000 pixel tall box lets the RecyclerView create a child for every row, so getChildAt
        // can reach any row by its position.
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    @Test
    public void shareIconAsksForStorageThenSharesAPageWithARowPerFavorite() throws Exception {
        Phone.runDownloadService();
        MainActivity activity = Phone.launch();
        Phone.addFavorites(activity, "EUR", "GBP");
        // Tapping the first row (EUR) selects it for typing, and keys 1, 0, 0 enter 100.
        laidOut(activity).getChildAt(0).performClick();
        for (int key : new int[] {R.id.button1, R.id.button0, R.id.button0}) {
            activity.findViewById(key).performClick();
        }

        Phone.tap(activity.findViewById(R.id.hideKeyboardButton), 50);
        // imageView2 in the third child, the row after EUR and GBP, is the share icon.
        Phone.tap(((RecyclerView) activity.findViewById(R.id.list)).getChildAt(2).findViewById(R.id.imageView2), 50);
        // The app asks with request code 154, and the same code is handed back to
        // onRequestPermissionsResult below.
        assertEquals(154, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Takes off any activity already recorded, so the getNextStartedActivity after the grant
        // returns the chooser.
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not answer the request by itself: the test grants the permission and
        // delivers the result, where 0 is PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(154, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {0});

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        String page = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // Splitting on an img tag followed by 200 base64 characters gives one more piece than
        // there are matches, so 2 means two embedded JPEGs, one per favorite.
        assertEquals(2, page.split("<img src=\"data:image/jpeg;base64,[\\w+/\\s]{200}").length - 1);
        // EUR typed 100: GBP 100 / 0.92 * 0.79; GBP's change 1.28 % less the starred EUR's -1.08 %
        assertTrue(page.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ")
                .contains(" Euro *EUR 100.00 British Pound GBP 85.8696 2.36 % "));
    }

    /**
     * The widget's list as its host shows it: the host redraws the widget's last views (Robolectric
     * applies an update's remote adapter only to a rebuilt view), tells the factory that its data
     * changed and lists the rows it gets.
     */
    private static ListView widgetList(ShadowAppWidgetManager widgets, int id) throws Exception {
        // The refresh writes on AsyncTask's serial executor: let its queued work end first.
        FutureTask<Void> done = new FutureTask<>(() -> null);
        AsyncTask.execute(done);
        done.get();
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(id);
        ListView list = widgets.getViewFor(id).findViewById(R.id.listView);
        // The remote adapter carries the intent of the RemoteViewsService that fills the list.
        Intent service = ((RemoteViewsAdapter) list.getAdapter()).getRemoteViewsServiceIntent();
        IRemoteViewsFactory factory = IRemoteViewsFactory.Stub.asInterface(
                Robolectric.buildService(WidgetService.class, service).create().get().onBind(service));
        // Makes the factory reload its data before getCount and getViewAt are read.
        factory.onDataSetChanged();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            // Inflates each RemoteViews against the list, giving real row views with their texts.
            rows.add(factory.getViewAt(i).apply(list.getContext(), list));
        }
        // An adapter that returns the inflated rows unchanged, so the ListView shows exactly the
        // factory's views.
        list.setAdapter(new ArrayAdapter<View>(list.getContext(), 0, rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return getItem(position);
            }
        });
        list.measure(0, 0);
        // Laid out 500 by 1000 so its rows exist as children for screenText and performItemClick.
        list.layout(0, 0, 500, 1000);
        return list;
    }

    @Test
    public void widgetListsFavoritesPerCommonCurrencyAndOpensTheTappedRow() throws Exception {
        Phone.runDownloadService();
        MainActivity activity = Phone.launch();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(activity));
        // Placed before any favorite exists, so the widget shows its empty view.
        int id = widgets.createWidget(CurrencyAppWidget.class, R.layout.currency_app_widget);
        widgets.getViewFor(id).findViewById(R.id.emptyView).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());

        Phone.addFavorites(activity, "JPY", "EUR");
        phone.serve("src/test/resources/rates/rates-next.txt");
        // Leaving the app updates the placed widget, which fetches the rates again.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        // 60.8466 is EUR under the first rates (100 / 1.512 * 0.92), so the wait ends once the
        // refresh with rates-next.txt has reached the widget.
        Phone.waitFor(() -> !Phone.screenText(widgetList(widgets, id)).contains("60.8466"));
        // JPY 152.0 is taken as 1.52 per 100: EUR shows 100 / 1.52 * 0.90, JPY 100 / 1.52 * 152.0
        ListView list = widgetList(widgets, id);
        assertEquals("JPY\n10000\n¥\nEUR\n59.2105\n€\n", Phone.screenText(list));

        // Taps the second row, EUR; the intent it starts must open the app with that currency
        // selected.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent open = shadowOf(activity.getApplication()).getNextStartedActivity();
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        // The keyboard becomes visible once the opened activity has selected a row for typing.
        Phone.waitFor(() -> opened.findViewById(R.id.keyboard).getVisibility() == View.VISIBLE);
        // The second row of the opened list is EUR, the tapped one.
        assertTrue(laidOut(opened).getChildAt(1).isSelected());
    }
}
