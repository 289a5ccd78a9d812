/*
 * Binds the currency DataMaps from MainActivity to Wear list rows, showing each currency's flag,
 * its percent change relative to the common currency, and its converted amount. setItems stores
 * the list and finds the common row, and setSelectedValue records the row and amount the user
 * spoke. onBindViewHolder combines both on every bind, so callers call notifyDataSetChanged after
 * either setter. Each row's position is stored as its view tag for MainActivity's click handling.
 */
package com.calmera.currency;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;

import de.hdodenhof.circleimageview.CircleImageView;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;

public class WearAdapter extends WearableListView.Adapter {

    private Context mContext;
    private ArrayList<DataMap> mDataset;
    private final LayoutInflater mInflater;
    private NumberFormat formatter;
    /**
     * Index of the last item whose isCommon is true, or -1 if there is none; setItems recomputes
     * it for each new list.
     */
    private int commonCurrencyIndex = -1;
    private double userValue =0.0d;
    /**
     * -1 means no conversion is applied, and each row shows its own factor.
     */
    private int selectedCurrencyIndex = -1;


    public WearAdapter(MainActivity context,ArrayList<DataMap> dataset) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDataset = dataset;
        // Locale-based, with 2 to 4 fraction digits rounded half up: 15 formats as 15.00 and
        // 0.123456 as 0.1235, with separators following the locale.
        formatter = NumberFormat.getInstance(mContext.getResources().getConfiguration().locale);
        formatter.setMaximumFractionDigits(4);
        formatter.setMinimumFractionDigits(2);
        formatter.setRoundingMode(RoundingMode.HALF_UP);
    }

    public void setItems(ArrayList<DataMap> dataset){
        mDataset = dataset;
        commonCurrencyIndex = -1;
        if(mDataset != null) {
            for (int i = 0; i < mDataset.size(); i++) {
                // A later match overwrites an earlier one, so if two items are common, the last
                // one wins.
                if (mDataset.get(i).getBoolean("isCommon")) {
                    commonCurrencyIndex = i;
                }
            }
        }
    }

    public void setSelectedValue(Integer selectedIndex,Double value){
        selectedCurrencyIndex = selectedIndex;
        userValue = value;
    }

    // Holds the views of a single list item
    public static class ItemViewHolder extends WearableListView.ViewHolder {
        private TextView codeTextView;
        private TextView valueTextView;
        private TextView percentTextView;
        private CircleImageView mFlagImageView;

        public ItemViewHolder(View itemView) {
            super(itemView);

            codeTextView = (TextView) itemView.findViewById(R.id.code);
            valueTextView = (TextView) itemView.findViewById(R.id.value);
            percentTextView = (TextView) itemView.findViewById(R.id.percent);
            mFlagImageView =  (CircleImageView) itemView.findViewById(R.id.imageView);
        }
    }

    @Override
    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate our custom layout list_item.xml
        return new ItemViewHolder(mInflater.inflate(R.layout.list_item,null));
    }



    @Override
    public void onBindViewHolder(WearableListView.ViewHolder holder,
                                 int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;

        // Each item needs a code string, and the lower-cased code also names the flag drawable.
        String code = mDataset.get(position).getString("code");

        itemHolder.codeTextView.setText(code);
        // "USD" looks up drawable code_usd. A missing resource throws NotFoundException and clears
        // the image, so a recycled row shows no other currency's flag.
        int resID = mContext.getResources().getIdentifier("code_" + code.toLowerCase(), "drawable", mContext.getPackageName());
        Drawable drawable = null;
        try {
            drawable = mContext.getResources().getDrawable(resID, mContext.getTheme());
        }catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        itemHolder.mFlagImageView.setImageDrawable(drawable);

        if (position == commonCurrencyIndex){
            itemHolder.percentTextView.setText("");
        }else {
            // With no common item, commonPercent stays 0, so the raw percentDiffrence is shown.
            Double commonPercent = 0.0d;
            if(commonCurrencyIndex != -1) {
                commonPercent = mDataset.get(commonCurrencyIndex).getDouble("percentDiffrence");
            }
            // The value is relative to the common row: 1.5 against a common 0.5 gives "1.00%",
            // shown in green because it is 0 or more; negative values are shown in red.
            Double percentValue = mDataset.get(position).getDouble("percentDiffrence") - commonPercent;
            String percentString = String.format("%1.2f", percentValue) + "%";
            itemHolder.percentTextView.setText(percentString);
            if (percentValue >= 0) {
                itemHolder.percentTextView.setTextColor(Color.parseColor("#4DD865"));
            } else {
                itemHolder.percentTextView.setTextColor(Color.parseColor("#FF2A0C"));
            }
        }
        Double value = mDataset.get(position).getDouble("factor");
        // Converts through the selected row's factor: speaking 10 on a row with factor 2 makes a
        // row with factor 3 show 10 / 2 * 3 = 15, while the selected row shows 10 itself.
        if (selectedCurrencyIndex != -1){
            Double defaultFactor = mDataset.get(selectedCurrencyIndex).getDouble("factor");
            if(selectedCurrencyIndex == position){
                value = userValue;
            }else {
                value = (userValue / defaultFactor) * value;
            }

        }
        String valueString = formatter.format(value);
        // The symbol is optional; without it, only the formatted number is shown.
        if (mDataset.get(position).getString("codeSymbol") != null){
            valueString = valueString + " " +mDataset.get(position).getString("codeSymbol");
        }
        itemHolder.valueTextView.setText(valueString);
        // MainActivity.onClick reads this tag back as the selected index.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        int itemsCount = 0;
        if (mDataset != null) {
            itemsCount = mDataset.size();
        }
        return itemsCount;
    }
}
