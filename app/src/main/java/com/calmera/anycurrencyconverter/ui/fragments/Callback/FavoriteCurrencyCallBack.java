package com.calmera.anycurrencyconverter.ui.fragments.Callback;

import com.calmera.DataModel.Currency;

/**
 * Events of the favorite currencies list, sent by its adapter.
 */
public interface FavoriteCurrencyCallBack {

    void onItemClick(Currency mItem, int position);

    void onItemDelete(Currency mItem, int position);

    void onListEmpty(boolean flag);

    void onItemSetMain(int position);

    void onShareClick();
}
