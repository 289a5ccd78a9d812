package com.calmera.anycurrencyconverter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.calmera.WearSyncManager;
import com.calmera.anycurrencyconverter.ui.activities.MainActivity;
import com.calmera.server.RatesServer;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;

import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** J14: the phone sends its favorites to the watch through the data layer. */
@RunWith(RobolectricTestRunner.class)
public class WearSyncTest {

    private RatesServer server;

    @Before
    public void startRates() throws Exception {
        Phone.reset();
        server = Phone.startRates("src/test/resources/rates/rates.txt");
        System.setProperty("wearable.data.dir", Files.createTempDirectory("wearable-data").toString());
    }

    @After
    public void stopRates() {
        server.stop();
        System.clearProperty("wearable.data.dir");
    }

    @Test
    public void favoritesGoToTheWatchWhileConnectedElseNoConnectionIsLogged() throws Exception {
        Phone.runDownloadService();
        MainActivity activity = Phone.launch();
        addFavorites(activity, "USD", "EUR");
        Phone.waitFor(() -> synced() != null && synced().size() == 2);
        assertEquals("[{code=USD, codeDescription=US Dollar, codeSymbol=$, factor=1.0, percentDiffrence=0.0, isCommon=true}, "
                + "{code=EUR, codeDescription=Euro, codeSymbol=€, factor=0.92, percentDiffrence=-1.0752688172043021, isCommon=false}]",
                synced().toString());

        WearSyncManager.getInstance(activity).getGoogleClient().disconnect();
        ShadowLog.clear();
        addFavorites(activity, "GBP");
        // Opening and leaving the search each asked for a sync.
        Phone.waitFor(() -> ShadowLog.getLogsForTag("WearManager").size() >= 2);
        assertEquals("No connection", ShadowLog.getLogsForTag("WearManager").get(0).msg);
        assertEquals(2, synced().size());
    }

    private static ArrayList<DataMap> synced() {
        GoogleApiClient client = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).build();
        DataItem item = Wearable.DataApi.getDataItem(client, Uri.parse("wear://peer-node/wearable_data")).await().getDataItem();
        return item == null ? null : DataMap.fromByteArray(item.getData()).getDataMapArrayList("itemsList");
    }

    /** Adds each currency as a user does: the title field opens the search, a row's add button. */
    private static void addFavorites(MainActivity activity, String... codes) throws Exception {
        TextView title = activity.findViewById(R.id.title_text);
        for (String code : codes) {
            title.requestFocus();
            // Robolectric's activity reports the focused view only when told (removeFocus asks).
            shadowOf(activity).setCurrentFocus(title);
            title.setText(code);
            Phone.waitFor(() -> list(activity).getChildCount() == 1);
            list(activity).getChildAt(0).findViewById(R.id.add_btn).performClick();
            activity.findViewById(R.id.cancel_button).performClick();
        }
        Phone.waitFor(() -> list(activity).getChildCount() > codes.length);
    }

    private static RecyclerView list(MainActivity activity) {
        return activity.findViewById(R.id.list);
    }
}
