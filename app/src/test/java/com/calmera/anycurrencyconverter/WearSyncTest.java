/*
 * Checks that favorites added on the phone reach the wearable data layer as one data item, which
 * synced reads back through Wearable.DataApi. While the WearSyncManager client is connected, the
 * item holds one DataMap per favorite. Once that client is disconnected, a sync request only logs
 * under the WearManager tag, and the item keeps the earlier list.
 */
package com.calmera.anycurrencyconverter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.calmera.WearSyncManager;
import com.calmera.anycurrencyconverter.ui.activities.MainActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** J14: the phone sends its favorites to the watch through the data layer. */
@RunWith(RobolectricTestRunner.class)
public class WearSyncTest {

    @Rule
    public final Phone phone = new Phone();

    @Test
    public void favoritesGoToTheWatchWhileConnectedElseNoConnectionIsLogged() throws Exception {
        Phone.runDownloadService();
        MainActivity activity = Phone.launch();
        Phone.addFavorites(activity, "USD", "EUR");
        // Polls until the item exists and lists both favorites.
        Phone.waitFor(() -> synced() != null && synced().size() == 2);
        // EUR's percentDiffrence is the served diff, (0.92 - 0.93) / 0.93 * 100.
        assertEquals("[{code=USD, codeDescription=US Dollar, codeSymbol=$, factor=1.0, percentDiffrence=0.0, isCommon=true}, "
                + "{code=EUR, codeDescription=Euro, codeSymbol=€, factor=0.92, percentDiffrence=-1.0752688172043021, isCommon=false}]",
                synced().toString());

        WearSyncManager.getInstance(activity).getGoogleClient().disconnect();
        ShadowLog.clear();
        Phone.addFavorites(activity, "GBP");
        // Opening and leaving the search each asked for a sync.
        Phone.waitFor(() -> ShadowLog.getLogsForTag("WearManager").size() >= 2);
        // After the log is cleared, the first WearManager entry is the refusal to sync.
        assertEquals("No connection", ShadowLog.getLogsForTag("WearManager").get(0).msg);
        // The item still holds USD and EUR, so GBP never reached the watch.
        assertEquals(2, synced().size());
    }

    /**
     * Reads the wearable_data item through a new client; the result is null until a sync has
     * written the item, and otherwise holds its itemsList maps.
     */
    private static ArrayList<DataMap> synced() {
        GoogleApiClient client = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).build();
        DataItem item = Wearable.DataApi.getDataItem(client, Uri.parse("wear://peer-node/wearable_data")).await().getDataItem();
        return item == null ? null : DataMap.fromByteArray(item.getData()).getDataMapArrayList("itemsList");
    }
}
