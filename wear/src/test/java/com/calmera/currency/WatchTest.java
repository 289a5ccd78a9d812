/*
 * Drives the watch screen under Robolectric. Each test stores items at the synced path with the
 * same put request the phone uses, starts MainActivity, lets its asynchronous callbacks run on the
 * main looper, and reads back the code, value and percent text of the visible rows. Later changes
 * reach the screen through DataLayerListenerService's broadcast rather than through the activity's
 * first read.
 */
package com.calmera.currency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** W1: the watch list, fed by the data layer; W2: a spoken amount converts it. */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {

    @Before
    public void emptyDataLayer() throws Exception {
        // A fresh temporary folder for wearable.data.dir means each test starts with nothing
        // synced, which the placeholder test relies on.
        System.setProperty("wearable.data.dir", Files.createTempDirectory("wearable-data").toString());
    }

    @Test
    public void startWithNothingSyncedShowsThePlaceholder() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the node and data item callbacks. With an empty store, the placeholder that
        // onResume showed stays up.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.placeholderView.getVisibility());
        assertEquals(View.INVISIBLE, activity.listView.getVisibility());
    }

    @Test
    public void syncedFavoritesShowWithValuesAndPercentagesAndFollowChanges() throws Exception {
        // The expected rows show each percent minus the common row's 0.5: -0.6 gives -1.10% and
        // 1.75 gives 1.25%. The common USD row shows no percent, and GBP's null symbol shows
        // nothing after its value.
        sync(favorites("USD", "$", 1.0, 0.5, true, "EUR", "€", 0.92, -0.6, false, "GBP", null, 0.79, 1.75, false));
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = screen.get();

        assertEquals(View.INVISIBLE, activity.placeholderView.getVisibility());
        assertEquals("[USD 1.00 $ , EUR 0.92 € -1.10%, GBP 0.79 1.25%]", rows(activity));
        // The negative row and the positive row are expected in two different text colours.
        assertEquals(Color.parseColor("#FF2A0C"), percent(activity, 1).getCurrentTextColor());
        assertEquals(Color.parseColor("#4DD865"), percent(activity, 2).getCurrentTextColor());
        assertNotNull(((ImageView) activity.listView.getChildAt(1).findViewById(R.id.imageView)).getDrawable());

        // The watch turns: its screen is made anew, and the old one takes no more syncs.
        MainActivity turned = activity;
        // Recreating destroys the first instance, whose onDestroy unregisters its MessageReceiver.
        // The new instance registers its own.
        activity = screen.recreate().get();
        // The phone syncs again: the data layer tells the watch's listener, which tells the screen.
        DataMap changed = favorites("JPY", "¥", 151.2, 0.7, true);
        // The listener checks only the path, so the authority here can be any name.
        DataItem item = DataItem.of(Uri.parse("wear://peer-node/wearable_data"), changed.toByteArray());
        // Calling onDataChanged directly plays the data layer's delivery, and the listener's local
        // broadcast reaches the new screen's receiver.
        Robolectric.buildService(DataLayerListenerService.class).create().get()
                .onDataChanged(new DataEventBuffer(List.of(DataEvent.of(DataEvent.TYPE_CHANGED, item))));
        assertEquals("[JPY 151.20 ¥ ]", rows(activity));
        // The destroyed screen still holds its three items, so the broadcast did not reach it.
        assertEquals(3, turned.adapter.getItemCount());
    }

    @Test
    public void spokenNumberOnARowConvertsEveryRowFromThatCurrency() throws Exception {
        sync(favorites("USD", "$", 1.0, 0.0, true, "EUR", "€", 0.8, 0.0, false));
        MainActivity activity = start();

        // Saying 100 on the EUR row sets it to 100 and scales USD by 100 / 0.8, giving 1.0 * 125 =
        // 125.00.
        say(activity, 1, "100");
        assertEquals("[USD 125.00 $ , EUR 100.00 € 0.00%]", rows(activity));
        // "a hundred" does not parse, so the value stays 0.0, the selection is cleared, and rows
        // fall back to their raw factors.
        say(activity, 0, "a hundred");
        assertEquals("[USD 1.00 $ , EUR 0.80 € 0.00%]", rows(activity));
    }

    /** Taps the row; the speech recogniser answers with the text. */
    private static void say(MainActivity activity, int row, String text) {
        // The click reaches MainActivity.onClick, which stores the row's tag as selectedIndex and
        // starts the speech request.
        activity.listView.getChildAt(row).performClick();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        ArrayList<String> results = new ArrayList<>(List.of(text));
        // onActivityResult reads only the first result, and only for the matching request code
        // with RESULT_OK.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, results));
    }

    /** Items as the phone's WearSyncManager makes them: code, symbol, factor, percent, common. */
    private static DataMap favorites(Object... fields) {
        ArrayList<DataMap> items = new ArrayList<>();
        // Arguments come in groups of five. A trailing partial group reads past the array and
        // throws.
        for (int i = 0; i < fields.length; i += 5) {
            DataMap item = new DataMap();
            item.putString("code", (String) fields[i]);
            item.putString("codeSymbol", (String) fields[i + 1]);
            // Factor and percent must be passed as Double and isCommon as Boolean. An int literal
            // such as 1 would fail the cast.
            item.putDouble("factor", (Double) fields[i + 2]);
            item.putDouble("percentDiffrence", (Double) fields[i + 3]);
            item.putBoolean("isCommon", (Boolean) fields[i + 4]);
            items.add(item);
        }
        DataMap dataMap = new DataMap();
        // itemsList is the key that both getData and MessageReceiver read.
        dataMap.putDataMapArrayList("itemsList", items);
        return dataMap;
    }

    /** Puts the DataMap at /wearable_data as the phone does. */
    private static void sync(DataMap dataMap) {
        // A separate client on the application context stores the item before any activity exists,
        // so the activity's first getData finds it.
        GoogleApiClient client = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).addApi(Wearable.API).build();
        client.connect();
        PutDataMapRequest request = PutDataMapRequest.create("/wearable_data");
        request.getDataMap().putAll(dataMap);
        // await blocks until the put finishes, so the next screen start sees the item.
        Wearable.DataApi.putDataItem(client, request.asPutDataRequest()).await();
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static TextView percent(MainActivity activity, int row) {
        return activity.listView.getChildAt(row).findViewById(R.id.percent);
    }

    /** Each row as "code value percent", once the screen has drawn. */
    private static String rows(MainActivity activity) {
        // Idling lets posted main-looper work, such as callbacks and the list's layout, run before
        // the rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> rows = new ArrayList<>();
        // Only attached child views are read, so rows scrolled off screen would not appear.
        for (int i = 0; i < activity.listView.getChildCount(); i++) {
            View row = activity.listView.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.code)).getText() + " "
                    + ((TextView) row.findViewById(R.id.value)).getText() + " " + percent(activity, i).getText());
        }
        return rows.toString();
    }
}
