/*
 * Shows the currencies not yet favorited that match query, sorted by code, through a
 * SearchCurrencyRecyclerViewAdapter. onCreateView builds the adapter from the current query's
 * results. setQuery stores a new query and calls reload, which queries the database again and
 * hands the adapter a fresh list, so reload relies on onCreateView having run first.
 */
package com.calmera.anycurrencyconverter.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calmera.DataModel.Currency;
import com.calmera.DataModel.DatabaseHelperFactory;
import com.calmera.anycurrencyconverter.App;
import com.calmera.anycurrencyconverter.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A fragment representing a list of Items.
 */
public class SearchCurrencyFragment extends CurrencyFragment
{

    public String query = "";
    private SearchCurrencyRecyclerViewAdapter recycleViewAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected List<Currency> getItems()
    {

        List<Currency> resultList;
        try
        {
            // A database failure yields an empty list, so the screen shows no rows instead of
            // failing.
            resultList = DatabaseHelperFactory.getHelper().getCurrencyDAO().getUnfavoriteCurrencies(
                    query);

        } catch (Exception e)
        {
            resultList = new ArrayList<Currency>();
            e.printStackTrace();

        }
        // Ordered by code with String.compareTo, character by character: AUD before EUR before
        // USD.
        if(resultList.size() >0)
            Collections.sort(resultList, new Comparator<Currency>() {
                    @Override
                    public int compare(Currency o1, Currency o2) {
                        return o1.code.compareTo(o2.code);
                    }
                }
            );
        return resultList;
    }



    @Override
    public void onResume() {
        super.onResume();
        tracker().setScreenName("SearchCurrencyFragment");
        tracker().send(new HitBuilders.ScreenViewBuilder().build());
    }
    public  void setQuery(String query)
    {
        if(this.query != query)
        {
            this.query = query;
            reload();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater,container, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);

        // The adapter starts with the current query's results; later queries arrive through
        // reload.
        recycleViewAdapter = new SearchCurrencyRecyclerViewAdapter(getItems());
        recyclerView.setAdapter(recycleViewAdapter);
        recyclerView.setBackgroundColor(0xff3e3949);

        return view;
    }

    @Override
    public void reload()
    {
        super.reload();

        try {
            // The list is replaced first and the whole view rebound afterwards, because
            // setCurrenciesList does not notify by itself.
            recycleViewAdapter.setCurrenciesList(getItems());
            recycleViewAdapter.notifyDataSetChanged();
        }
        catch (Exception e)
        {
            Log.v("MainActivity onResume", e.getLocalizedMessage());
        }

    }
    private Tracker tracker()
    {
        return App.getDefaultTracker();
    }
}
