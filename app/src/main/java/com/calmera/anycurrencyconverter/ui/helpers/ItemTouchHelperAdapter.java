/*
 * Callbacks a list adapter implements to reorder, remove or promote rows.
 */
package com.calmera.anycurrencyconverter.ui.helpers;

public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

    void onItemSetMain(int position);
}
