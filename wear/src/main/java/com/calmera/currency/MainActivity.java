/*
 * Shows a Wear list of currency rows received from the paired device and lets the user speak an
 * amount to convert across them. Rows arrive two ways: getData reads the data item at
 * /wearable_data from the connected node each time the activity resumes, and MessageReceiver takes
 * DataMap bundles sent as local ACTION_SEND broadcasts. Both paths end in reloadData, which hands
 * the list to WearAdapter or shows the placeholder. Tapping a row starts speech recognition, and
 * onActivityResult passes the parsed number and the tapped position to the adapter. getData relies
 * on connectedNode, which getConnectedNode fills asynchronously, so a fetch made before that
 * callback has run does nothing.
 */
package com.calmera.currency;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.wearable.view.WearableListView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements WearableListView.ClickListener{
    /**
     * Request code that onActivityResult checks to tell the speech recognizer's result apart from
     * any other result.
     */
    protected static final int SPEECH_REQUEST_CODE = 199;
    WearAdapter adapter;
    GoogleApiClient mGoogleApiClient;
    /**
     * Set by getConnectedNode's callback and null until then; while it is null, getData skips the
     * fetch entirely.
     */
    private Node connectedNode;
    WearableListView listView;
    RelativeLayout placeholderView;
    /**
     * Position of the last tapped row, read from the tag that onBindViewHolder sets; -1 until a
     * row is tapped.
     */
    Integer selectedIndex = -1;
    private MessageReceiver messageReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
        // The node lookup completes later through a callback, and nothing here waits for it.
        getConnectedNode();
        placeholderView = (RelativeLayout)findViewById(R.id.placeholder);
        listView = (WearableListView) findViewById(R.id.wearable_list);


        IntentFilter messageFilter = new IntentFilter(Intent.ACTION_SEND);
        messageReceiver = new MessageReceiver();
        // Registered here and unregistered only in onDestroy, so broadcasts update the list for
        // the activity's whole lifetime, including while it is paused.
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, messageFilter);
        // Starts with no items, so getItemCount is 0 until reloadData passes a non-empty list.
        adapter = new WearAdapter(MainActivity.this, null);
        listView.setAdapter(adapter);
        listView.setClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGoogleApiClient.connect();
        // Shows the placeholder first; the list appears only once the fetch below or a broadcast
        // delivers rows.
        reloadData(null);
        getData("/wearable_data");
    }

    @Override
    protected void onPause() {
        mGoogleApiClient.disconnect();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(WearableListView.ViewHolder v) {
        selectedIndex = (Integer)v.itemView.getTag();

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        startActivityForResult(intent, SPEECH_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (requestCode == SPEECH_REQUEST_CODE && resultCode == RESULT_OK) {
            List<String> results = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            // Only the first transcription is used: "12.5" parses to 12.5, while words or other
            // unparseable text throw, are logged, and leave the value at 0.0.
            String spokenText = results.get(0);
            Double selectedValue = 0.0;
            try {
                selectedValue = Double.parseDouble(spokenText);
            }catch (Exception e) {
                e.printStackTrace();
            }
            // Zero, whether spoken or left by a failed parse, clears the selection, so every row
            // goes back to showing its plain factor.
            if(selectedValue != 0.0) {
                adapter.setSelectedValue(selectedIndex, selectedValue);
            }else {
                adapter.setSelectedValue(-1, 0.0);
            }
            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onTopEmptyRegionClick() {

    }


    protected void reloadData(ArrayList<DataMap> itemsList) {
        Log.d("Wear", String.valueOf(itemsList));
        // A null list comes from onResume, a failed or missing data item, or a map without
        // itemsList; an empty list is handled the same way, and the adapter keeps its old items
        // but hides them.
        if(itemsList == null || itemsList.size() == 0) {
            placeholderView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
        } else {
            placeholderView.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
            adapter.setItems(itemsList);
            adapter.notifyDataSetChanged();
        }

    }

    private void getConnectedNode() {
        Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).setResultCallback(
                new ResultCallback<NodeApi.GetConnectedNodesResult>() {

                    @Override
                    public void onResult(NodeApi.GetConnectedNodesResult nodes) {
                        // Each node overwrites the previous one, so with several connected nodes
                        // the last one in the result is used; with none, connectedNode keeps its
                        // earlier value.
                        for (Node node : nodes.getNodes()) {
                            connectedNode = node;
                        }
                    }
                }
        );
    }

    private void getData(final String pathToContent) {
        Wearable.NodeApi
                .getLocalNode(mGoogleApiClient)
                .setResultCallback(
                        new ResultCallback<NodeApi.GetLocalNodeResult>() {
                            @Override
                            public void onResult(NodeApi.GetLocalNodeResult getLocalNodeResult) {
                                if (connectedNode != null) {
                                    Uri uri = new Uri.Builder()
                                            .scheme("wear")
                                            .path(pathToContent)
                                            .authority(connectedNode.getId())
                                            .build();
                                    Wearable.DataApi.getDataItem(mGoogleApiClient,uri)
                                            .setResultCallback(
                                                    new ResultCallback<DataApi.DataItemResult>() {
                                                        @Override
                                                        public void onResult(DataApi.DataItemResult dataItemResult) {
                                                            ArrayList<DataMap> itemsList = null;
                                                            // A failed status or a missing item leaves itemsList
                                                            // null, so reloadData shows the placeholder.
                                                            if (dataItemResult.getStatus().isSuccess() && dataItemResult.getDataItem() != null) {
                                                                DataItem dataItem = dataItemResult.getDataItem();
                                                                itemsList =  DataMap.fromByteArray(dataItem.getData()).getDataMapArrayList("itemsList");

                                                            }
                                                            reloadData(itemsList);
                                                        }
                                                    }
                                            );
                                }
                            }
                        }
                );
    }

    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Expects the sender to put the DataMap as a Bundle under "datamap", with the rows
            // listed under "itemsList".
            Bundle extras = intent.getBundleExtra("datamap");
            DataMap dataMap = DataMap.fromBundle(extras);
            ArrayList<DataMap> itemsList =  dataMap.getDataMapArrayList("itemsList");
            reloadData(itemsList);
        }

    }
}
