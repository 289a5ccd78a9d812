/*
 * Connects a favourite-currency list to ItemTouchHelper, so that long-press drags reorder rows and
 * horizontal swipes remove a row or set it as main, each forwarded to the adapter by position.
 * Footer rows are excluded from both gestures. While a swipe is in progress, it paints a coloured
 * strip and an icon into the gap the row leaves, then lets the default drawing move the row
 * itself.
 */
package com.calmera.anycurrencyconverter.ui.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.calmera.anycurrencyconverter.App;
import com.calmera.anycurrencyconverter.R;
import com.calmera.anycurrencyconverter.ui.fragments.FavoriteCurrencyRecyclerViewAdapter;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter mAdapter;
    private Bitmap rightBitmap;
    private Bitmap leftBitmap;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
        // Both icons are decoded once here and reused on every swipe frame instead of being
        // decoded on each draw.
        rightBitmap =
                BitmapFactory.
                        decodeResource(App
                                .getContext()
                                .getResources(), R.drawable.remove);

        leftBitmap =
                BitmapFactory.decodeResource(App
                        .getContext()
                        .getResources(), R.drawable.set_as_main);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;

        // Footer rows can be neither dragged nor swiped.
        return viewHolder.getItemViewType() == FavoriteCurrencyRecyclerViewAdapter.FOOTER_VIEW
                ? 0 : makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // When the target is not a footer, true is returned whatever the adapter's own onItemMove
        // result is.
        boolean isCanBeMoved = true;
        // Dropping onto a footer row is refused, so no other row can take its position.
        if (target.getItemViewType() == FavoriteCurrencyRecyclerViewAdapter.FOOTER_VIEW) {
            isCanBeMoved = false;
        } else {
            mAdapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }

        return isCanBeMoved;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        // START and END are relative to layout direction; in a left-to-right layout a leftward
        // swipe dismisses the row and a rightward swipe makes it the main currency. Any other
        // direction does nothing.
        if (direction == ItemTouchHelper.START) {
            mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
        } else if (direction == ItemTouchHelper.END) {
            mAdapter.onItemSetMain(viewHolder.getAdapterPosition());
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView
            .ViewHolder viewHolder, float dX, float dY, int actionState, boolean
                                    isCurrentlyActive) {
        // The strip and icon are drawn only while the finger is actively swiping; during drags and
        // the settle animation after release, only the default drawing runs.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            if (isCurrentlyActive) {
                View itemView = viewHolder.itemView;
                Paint paint = new Paint();
                int offset = 25;
                // A positive dX means the row has moved right, exposing its left side, which gets
                // a green strip exactly dX wide.
                if (dX > 0) {
                    paint.setColor(App
                            .getContext()
                            .getResources()
                            .getColor(R.color.currency_row_green_color));
                    c.drawRect(itemView.getLeft(), itemView
                            .getTop(), itemView.getLeft() + dX, itemView.getBottom(), paint);
                    // The icon appears only after 25 px of travel. Its side is the row height
                    // minus 50, inset 25 from the top and the left edge: for a 150 px row it is
                    // 100 px square, spanning left+25 to left+125 and top+25 to top+125.
                    if (dX > offset) {
                        int iconSize = itemView.getBottom() - itemView
                                .getTop() - 2 * offset;
                        int paddingBorder = 25;
                        Rect bounds = new Rect(itemView
                                .getLeft() + paddingBorder, itemView
                                .getTop() + paddingBorder, itemView
                                .getLeft() + paddingBorder + iconSize, itemView
                                .getTop() + paddingBorder + iconSize);
                        c.drawBitmap(leftBitmap, null, bounds, paint);
                    }
                } else if (dX <= 0) {
                    paint.setColor(App
                            .getContext()
                            .getResources()
                            .getColor(R.color.currency_row_red_color));
                    // Mirrors the left case: the red strip runs from the row's shifted right edge
                    // back to its original right edge.
                    c.drawRect(itemView
                            .getRight() + dX, itemView
                            .getTop(), itemView.getRight(), itemView.getBottom(), paint);
                    if (dX < -offset) {
                        int iconSize = itemView.getBottom() - itemView
                                .getTop() - 2 * offset;
                        int paddingBorder = 25;
                        Rect bounds = new Rect(itemView
                                .getRight() - paddingBorder - iconSize, itemView
                                .getTop() + paddingBorder, itemView
                                .getRight() - paddingBorder, itemView
                                .getTop() + paddingBorder + iconSize);
                        c.drawBitmap(rightBitmap, null, bounds, paint);
                    }
                }
            }
        }
        // Called in every state so the default implementation shifts the row by dX and dY; without
        // it, the row would stay in place while the strip grows.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
