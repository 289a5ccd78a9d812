/*
 * Backs the favorites list: each row shows a favorite currency's converted amount and its percent
 * change relative to the starred (common) favorite, and one footer row with a share icon follows
 * the rows. Swipe-dismiss, drag and set-main actions arrive through ItemTouchHelperAdapter. They
 * edit the Currency objects in mValues, write them through the currency DAO, refresh the list and
 * notify FavoriteCurrencyCallBack. loadUserValues copies the user's amount, factor and code from
 * SharedPreferences, plus the starred currency's change, into fields that every FavoriteViewHolder
 * reads while binding, so it runs before a rebind after changes. Selection is kept twice:
 * selectedIndex for binding and selectedView for the clicked row.
 */
package com.calmera.anycurrencyconverter.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalsato.real.textview.views.RealTextView;
import com.calmera.DataModel.Currency;
import com.calmera.DataModel.DatabaseHelperFactory;
import com.calmera.anycurrencyconverter.App;
import com.calmera.anycurrencyconverter.R;
import com.calmera.anycurrencyconverter.ui.fragments.Callback.FavoriteCurrencyCallBack;
import com.calmera.anycurrencyconverter.ui.helpers.ItemTouchHelperAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link com.calmera.DataModel.Currency} .
 */
public class FavoriteCurrencyRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    implements  ItemTouchHelperAdapter{

    /**
     * The rows in display order; a Currency's index field mirrors its place here, and the footer
     * occupies position mValues.size().
     */
    private List<Currency> mValues;
    private FavoriteCurrencyCallBack favoriteCallBack;
    /**
     * The row currently highlighted, kept so a new selection can turn it off without a rebind.
     */
    private View selectedView;
    /**
     * Filled by loadUserValues from preferences: the amount the user typed, the factor of the
     * currency it was typed in, and that currency's code; an empty code means setValue shows plain
     * factors.
     */
    private Double userValue = 0.0;
    private Double defaultFactor = 0.0;
    private String userCode = "";
    /**
     * Percent change of the starred row, subtracted from every other row's change; 0 when no row
     * is starred.
     */
    private Double common_percentDiffrence = 0.0;
    /**
     * Position to highlight on bind; -1 means none.
     */
    private int selectedIndex = -1;


    /**
     * Keeps the caller's list itself; removals and swaps below act on that same list.
     */
    public FavoriteCurrencyRecyclerViewAdapter(List<Currency> items) {
        mValues = items;
    }
    private Tracker tracker()
    {
        return App.getDefaultTracker();
    }
    //***********ItemTouchHelperAdapter implementation***********
    @Override
    public void onItemDismiss(int position) {
        Currency item = mValues.get(position);

        // An unfavorited currency gets index 0, since it leaves this ordering entirely.
        item.setIsFavorite(false);
        item.setIndex(0);
        // Read before removal: if the starred row goes, the row that is now first takes the star,
        // e.g. removing starred USD from [USD, EUR, GBP] stars EUR. If nothing is left, no row is
        // starred.
        boolean needToSetNewCommon = item.isCommon();
        mValues.remove(position);
        if(needToSetNewCommon)
        {
            item.setIsCommon(false);
            if(mValues.size()>0) {
                Currency newCommon = mValues.get(0);
                newCommon.setIsCommon(true);
                try {
                    DatabaseHelperFactory.getHelper().getCurrencyDAO().update(newCommon);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }

            }
        }
        // Saved even if promoting the new star failed; each DAO failure is only printed.
        try
        {
            DatabaseHelperFactory.getHelper().getCurrencyDAO().update(item);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // A full refresh, because the promoted item at position 0 also changes its star and the
        // baseline, not just the removed row.
        loadUserValues();
        notifyDataSetChanged();
        // The callback gets the position the row had before removal, and onListEmpty(true) once
        // the last favorite is gone.
        if(favoriteCallBack!=null) {
            favoriteCallBack.onItemDelete(item,position);
            favoriteCallBack.onListEmpty(mValues.size()==0);
        }

    }

    @Override
    public void onItemSetMain(int position) {
        // Clears the flag on every starred currency in the database before starring this row, so
        // the database holds a single star afterwards; a failure while clearing still lets this
        // row be starred.
        try
        {
            List<Currency> commonCurrencies = DatabaseHelperFactory.getHelper().getCurrencyDAO().getCommonCurrencies();
            Iterator<Currency> iterator = commonCurrencies.iterator();
            while (iterator.hasNext()){
                Currency commonCurrency = iterator.next();
                commonCurrency.setIsCommon(false);
                DatabaseHelperFactory.getHelper().getCurrencyDAO().update(commonCurrency);
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        Currency item = mValues.get(position);

        item.setIsCommon(true);
        tracker().send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("SET_COMMON")
                .setLabel(item.code)
                .build());

        try
        {
            DatabaseHelperFactory.getHelper().getCurrencyDAO().update(item);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // Reloading puts the new star's change into common_percentDiffrence, so every row's
        // percentage is recomputed against it.
        loadUserValues();
        notifyDataSetChanged();
        if(favoriteCallBack!=null)
            favoriteCallBack.onItemSetMain(position);
    }
    public void clearSelection()
    {
        // selectedIndex is reset only when a row was actually highlighted.
        if(selectedView!=null)
        {
            selectedView.setSelected(false);
            selectedIndex = -1;
        }

    }
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Bubbles the item one step at a time: moving 1 to 3 swaps (1,2) then (2,3), so the
        // dragged item lands at 3 and the former rows 2 and 3 shift up to 1 and 2.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mValues, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mValues, i, i - 1);
            }
        }
        // Only the two rows now at fromPosition and toPosition get their index rewritten and
        // saved; for a one-step move these are the only rows that changed place.
        Currency fromItem = mValues.get(fromPosition);
        Currency toItem = mValues.get(toPosition);
        fromItem.setIndex(fromPosition);
        toItem.setIndex(toPosition);

        try
        {
            DatabaseHelperFactory.getHelper().getCurrencyDAO().update(fromItem);
            DatabaseHelperFactory.getHelper().getCurrencyDAO().update(toItem);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        notifyItemMoved(fromPosition, toPosition);
        // True tells the touch helper the move was accepted.
        return true;
    }


    //*************setters
    public void setFavoriteCallBack(FavoriteCurrencyCallBack favoriteCallBack)
    {
        this.favoriteCallBack = favoriteCallBack;
    }

    /**
     * Does not notify; the caller refreshes the view. Preferences and the star's change are reread
     * so the next bind uses current values.
     */
    public void setCurrenciesList(List<Currency> values)
    {
        mValues = values;
        loadUserValues();
    }
    //************FIELDS
    public static final int FOOTER_VIEW = 1;

    //************METHODS

    // Override onCreateViewHolder which deals with the inflation of the layout
    // for an item. The inflated layout is parsed and the TextView are extracted
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder holder;

        //First check for the viewType
        if (viewType == FOOTER_VIEW)
        {   //inflate your layout and pass it to view holder
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_footer, parent, false);
            holder = new FooterViewHolder(v);

        }
        else
        {   //Main fields
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_currency, parent, false);
            // Preferences are reread whenever a row holder is created, so the first layout already
            // converts with the stored amount.
            loadUserValues(); //during first layout creation
            holder = new FavoriteViewHolder(v);
        }
        return holder;
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        //Only for fields not header/footer
        if(holder instanceof FavoriteViewHolder) {
            FavoriteViewHolder favoriteViewHolder = (FavoriteViewHolder) holder;
            // setmItem reads the fields loaded by loadUserValues, so those must be current before
            // rows bind.
            favoriteViewHolder.setmItem(mValues.get(position));
            favoriteViewHolder.setPosition(position);

            // Recycled views keep their old selected state, so every bind sets it explicitly; the
            // highlighted view is remembered so the next click can clear it.
            if(position == selectedIndex)
            {
                favoriteViewHolder.mView.setSelected(true);
                selectedView = favoriteViewHolder.mView;

            }
            else
            {
                favoriteViewHolder.mView.setSelected(false);
            }
        }
    }
    //Add +1 to get the footer in the list
    @Override
    public int getItemCount()
    {
        // One extra slot for the footer, but only when there are favorites: an empty list shows no
        // rows and no share footer.
        return ((mValues.size() != 0) ? (mValues.size() + 1) : 0);
    }
    //Just change the asigned view type to return FOOTER_VIEW if its the last item
    @Override
    public int getItemViewType(int position) {
        // The footer takes the slot after the last favorite; other positions get the default type
        // 0, which differs from FOOTER_VIEW.
        if(position == mValues.size()) {
            return FOOTER_VIEW;
        }
        return super.getItemViewType(position);
    }

    //*************  View Holders

    public class FooterViewHolder extends RecyclerView.ViewHolder
    {
        public FooterViewHolder(View itemView)
        {
            super(itemView);
            ImageView shareIcon = (ImageView) itemView.findViewById(R.id.imageView2);
            shareIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(favoriteCallBack!=null)
                    {
                        favoriteCallBack.onShareClick();
                    }
                }
            });
        }
    }

    private void loadUserValues()
    {
        // Values are stored as strings, and missing keys read as "0" or "". If a parse throws, the
        // fields after it keep their earlier values.
        SharedPreferences sharedPref = App.getContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        try {
            userValue = Double.parseDouble(sharedPref.getString("userValue", "0"));
            defaultFactor = Double.parseDouble(sharedPref.getString("userFactor", "0"));
            userCode = sharedPref.getString("userCode", "");
            // The percentages are measured against the starred favorite's own change.
            common_percentDiffrence = 0.0;
            // If several rows are starred, the last one in list order wins.
            for (Currency currency : mValues)
            {
                if (currency.isCommon())
                    common_percentDiffrence = currency.percentDiffrence();
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }


    }
    /**
     * A full rebind clears the old highlighted row and lights the new one in onBindViewHolder.
     */
    public void setSelected(int position)
    {
        selectedIndex = position;
        notifyDataSetChanged();

    }
    public class FavoriteViewHolder extends RecyclerView.ViewHolder{
        private final View mView;
        private final TextView mCodeTextView;
        private final RealTextView mDescriptionTextView;
        private final RealTextView mValueTextView;
        private final CircleImageView mFlagImageView;
        private final ImageView mStarImageView;
        private Currency mItem;
        private int mPosition;
        private NumberFormat formatter;


        public FavoriteViewHolder(View view) {
            super(view);
            mView = view;

            // Device locale with 2 to 4 decimals, rounding half up: 3 prints as "3.00" and 1.23456
            // as "1.2346" in an English locale.
            formatter =NumberFormat.getInstance(App.getContext().getResources().getConfiguration().locale);
            formatter.setMaximumFractionDigits(4);
            formatter.setMinimumFractionDigits(2);

            formatter.setRoundingMode(RoundingMode.HALF_UP);

            mCodeTextView = (TextView) view.findViewById(R.id.code);
            mDescriptionTextView = (RealTextView) view.findViewById(R.id.description);
            mDescriptionTextView.setMinTextSize(12);
            mDescriptionTextView.setMaxTextSize(16);
            mValueTextView = (RealTextView) view.findViewById(R.id.value);
            mValueTextView.setMinTextSize(12);
            mValueTextView.setMaxTextSize(18);
            mFlagImageView = (CircleImageView) view.findViewById(R.id.list_image);
            mStarImageView = (ImageView)  view.findViewById(R.id.star_image);
            // Reads mItem and the row's current position at click time, so a drag that moved
            // the row without rebinding it still reports where it stands.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPosition = getAdapterPosition();
                    if(favoriteCallBack!=null)
                        favoriteCallBack.onItemClick(mItem, mPosition);

                    // Keeps a single highlighted row: the previous view is cleared, and
                    // selectedIndex is stored so a later rebind restores the highlight.
                    if(selectedView!=null)
                    {
                        selectedView.setSelected(false);
                    }
                    v.setSelected(true);
                    selectedView = v;
                    selectedIndex = mPosition;
                }
            });
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mCodeTextView.getText() + "'";
        }
        public void setmItem(Currency mItem)
        {
            this.mItem = mItem;
            setValue(mItem.codeSymbol);
            mCodeTextView.setText(mItem.code);
            mDescriptionTextView.setText(mItem.codeDescription);
            // INVISIBLE rather than GONE keeps the row layout the same with or without the star.
            mStarImageView.setVisibility(mItem.isCommon() ? View.VISIBLE:View.INVISIBLE);
            setFlagImage();
            // Must run after the code text is set, because it appends to that text; resetting the
            // plain code on each bind stops the suffix from piling up on recycled views.
            setupPercentDiffrence();

        }
        public void setPosition(int position)
        {
            mPosition = position;
        }
        private void setFlagImage()
        {
            Drawable drawable = null;
            // The flag is looked up by name, so code "USD" gives "code_usd". An unknown name
            // yields id 0, the lookup throws NotFoundException, and the image is cleared, so the
            // recycled view shows no other currency's flag.
            int resID = App.getContext().getResources().getIdentifier("code_" +mItem.code.toLowerCase(), "drawable", App.getContext().getPackageName());

            try
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    drawable = App.getContext().getResources().getDrawable(resID,App.getContext().getTheme());
                }
                else
                {
                    drawable = App.getContext().getResources().getDrawable(resID);
                }
            }
            catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }

            mFlagImageView.setImageDrawable(drawable);

        }
        private void setValue(String symbol)
        {
            // With no user amount the row shows the currency's own factor. Otherwise the user's
            // currency shows the typed amount and others scale it: amount 100, user factor 2, row
            // factor 4 gives 100 / 2 * 4 = 200. A stored factor of 0 makes the division Infinity
            // or NaN.
            Double value = mItem.factor();
            Log.d("FavoriteCurrency", "currency " + mItem.code + ", value " + mItem.factor );
            if(!"".equals(userCode)) // userCOde exist
            {
                if(userCode.equals(mItem.code))
                {
                    value = userValue;
                }
                else
                {
                    value = (userValue/defaultFactor)*value;
                }
            }

            String outputString = formatter.format(value
            );

            if(symbol!=null)
            {
                outputString += " "+ symbol;
            }

            Spannable spanString = new SpannableString(outputString);

            // The separator is taken from the formatter, so it follows the locale, e.g. a comma in
            // a German locale.
            char decimalSeparator = ((DecimalFormat)formatter).getDecimalFormatSymbols().getDecimalSeparator();

            // shrink the fractional part of the value
            int dotIndex = outputString.indexOf(decimalSeparator);
            // Shrinks from the separator to the end, symbol included: "1,234.56 $" renders ".56 $"
            // at two-thirds size. With no separator (index -1), nothing is shrunk.
            if(dotIndex>0) {
                spanString.setSpan(new RelativeSizeSpan(0.66f), dotIndex, outputString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            mValueTextView.setText(spanString);
        }

        private void setupPercentDiffrence()
        {
            String value = mCodeTextView.getText().toString();
            // The starred row shows only its code, since its difference to itself is zero. Others
            // get a signed difference: row change 1.5 and starred change 0.25 give "EUR / 1.25 % "
            // in green; zero also counts as green, and negatives are red.
            if(!mItem.isCommon())
            {
                Double persentValue = mItem.percentDiffrence() - common_percentDiffrence;
                int percentColor;
                if(persentValue>=0.0)
                {
                    percentColor=App.getContext().getResources().getColor(R.color.currency_row_green_color);

                }
                else
                {
                    percentColor=App.getContext().getResources().getColor(R.color.currency_row_red_color);

                }

                // String.format uses the default locale, so this decimal mark can differ from the
                // one in the value's formatter.
                String percentString = String.format("%1.2f",persentValue);

                value+= " / "+percentString+" % ";
                Spannable spanString = new SpannableString(value);
                // The color covers the number plus the trailing " % ", i.e. the last
                // percentString.length() + 3 characters.
                spanString.setSpan(new ForegroundColorSpan(percentColor), value.length() - percentString.length() - 3, value.length() ,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                mCodeTextView.setText(spanString);
            }
        }
    }

}
