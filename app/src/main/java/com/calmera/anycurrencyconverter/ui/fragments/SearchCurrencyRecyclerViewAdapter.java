/*
 * Lists currencies that can be added to favorites: each row shows code, description and flag, and
 * its add button passes the row's Currency to removeItem. removeItem records the action with the
 * analytics tracker and reads the stored favorites to place the new one last. It then saves the
 * currency through the DAO and only afterwards drops the row from mValues. setCurrenciesList swaps
 * the list without notifying, so the caller triggers the refresh.
 */
package com.calmera.anycurrencyconverter.ui.fragments;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalsato.real.textview.views.RealTextView;
import com.calmera.DataModel.Currency;
import com.calmera.DataModel.DatabaseHelperFactory;
import com.calmera.anycurrencyconverter.App;
import com.calmera.anycurrencyconverter.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link com.calmera.DataModel.Currency} .
 */
public class SearchCurrencyRecyclerViewAdapter extends RecyclerView.Adapter<SearchCurrencyRecyclerViewAdapter.SearchViewHolder> {

    private List<Currency> mValues;

    private Tracker tracker()
    {
        return App.getDefaultTracker();
    }

    /**
     * Keeps the caller's list itself; removeItem later removes rows from it directly.
     */
    public void setCurrenciesList(List<Currency> values)
    {
        mValues = values;
    }


    /**
     * Marks the item as a favorite and places it after the existing favorites: its index becomes
     * one past the last favorite's, so gaps left by removals don't matter. If the tracker or the
     * count fails, nothing is written and the row stays in the list.
     */
    public void removeItem(Currency item) {
        Integer maxIndex = 0;

        try
        {
            tracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Action")
                    .setAction("SET_FAVORITE")
                            .setLabel(item.code)
                            .build());
            List<Currency> favorites = DatabaseHelperFactory.getHelper().getCurrencyDAO().getFavoriteCurrencies();
            maxIndex = favorites.size();
            item.setIndex(favorites.isEmpty() ? 0 : favorites.get(favorites.size() - 1).index() + 1);
            item.setIsFavorite(true);
            // With no favorites yet, the added currency also becomes the starred one, giving the
            // favorites list a baseline for its percentages.
            if(maxIndex <1)
                item.setIsCommon(true);

        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }

        try
        {
            // The save comes before the list change, so a failed save leaves the row on screen.
            DatabaseHelperFactory.getHelper().getCurrencyDAO().update(item);
            // The row is located by Currency equality in mValues, not by the clicked holder's
            // position.
            int position = mValues.indexOf(item);
            mValues.remove(position);
            notifyItemRemoved(position);
            // Rows from the removed position onward are rebound so their contents match their new
            // positions.
            notifyItemRangeChanged(position, mValues.size());

        }
        catch(Exception e)
        {
            e.printStackTrace();

        }

    }

    public SearchCurrencyRecyclerViewAdapter(List<Currency> items) {
        mValues = items;
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_currency_search, parent, false);
       return new SearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SearchViewHolder holder, int position) {
        // Each bind refills the row and rewires its add button for the currency now at this
        // position.
        holder.setmItem(mValues.get(position));
    }

    @Override
    public int getItemCount() {
        // Unlike the favorites list, there is no footer slot here.
        return mValues.size();
    }

    /**
     * Holds one row's views; setmItem fills them on each bind.
     */
    public class SearchViewHolder extends RecyclerView.ViewHolder {
        private final TextView mCodeTextView;
        private final RealTextView mDescriptionTextView;
        private final CircleImageView mFlagImageView;
        private final Button        mAddButton;
        private Currency mItem;

        private final View mView;

        public SearchViewHolder(View view) {
            super(view);

            mView = view;
            mCodeTextView = (TextView) view.findViewById(R.id.code);
            mDescriptionTextView = (RealTextView) view.findViewById(R.id.description);
            mDescriptionTextView.setMinTextSize(9);

            mDescriptionTextView.setMaxTextSize(15);

            mFlagImageView = (CircleImageView) view.findViewById(R.id.list_image);
            mAddButton =(Button) view.findViewById(R.id.add_btn);

        }

        @Override
        public String toString() {
            return super.toString() + " '" + mCodeTextView.getText() + "'";
        }
        public void setmItem(Currency item)
        {
            mItem = item;
            mCodeTextView.setText(mItem.code);
            mDescriptionTextView.setText(mItem.codeDescription);

            // Same name-based flag lookup as in the favorites list. A missing image clears the
            // recycled view's previous flag.
            String flagImgName = "code_"+mItem.code.toLowerCase();
            int resID = App.getContext().getResources().getIdentifier(flagImgName, "drawable", App.getContext().getPackageName());

            Drawable drawable = null;
            // Depending on android version
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    drawable = App.getContext().getResources().getDrawable(resID, App.getContext().getTheme());

                } else {
                    drawable = App.getContext().getResources().getDrawable(resID);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            mFlagImageView.setImageDrawable(drawable);

            // A new listener is set on each bind; it reads mItem when clicked, so a recycled row
            // adds the currency it was bound to last.
            mAddButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeItem(mItem);
                }
            });
        }


    }
}
