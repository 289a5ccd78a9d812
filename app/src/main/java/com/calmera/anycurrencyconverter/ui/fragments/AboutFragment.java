/*
 * Shows the about screen. onCreateView inflates the layout, then onViewCreated fills its views in
 * turn: the app title, a description that sizes itself between set bounds, the version label and
 * number, and a scrollable content block. The version number first shows a string resource and is
 * replaced by the installed package's versionName when the package manager lookup succeeds. If
 * that lookup throws, the resource text stays.
 */
package com.calmera.anycurrencyconverter.ui.fragments;

import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsato.real.textview.views.RealTextView;
import com.calmera.anycurrencyconverter.App;
import com.calmera.anycurrencyconverter.R;

/**
 * A fragment showing information about the application.
 */
public class AboutFragment extends Fragment {

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public AboutFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    // the method is called once the fragment view has been created
    @Override
    public void onViewCreated (View fragView, Bundle savedInstanceState)
    {
        // getView() already returns the view produced by onCreateView here, so the lookups below
        // all search that layout.
        super.onViewCreated(fragView, savedInstanceState);

        //Заголовок приложения
        TextView titleView = (TextView) getView().findViewById(R.id.app_name_textview);
        titleView.setText(R.string.app_name);

        // Description
        RealTextView descView = (RealTextView) getView().findViewById(R.id.app_desc_textview);
        // The RealTextView fits the description text between these minimum and maximum sizes.
        descView.setMinTextSize(8);
        descView.setMaxTextSize(12.0F);
        descView.setText(R.string.about_desc);

         //Версия приложения
        TextView versionTitleView = (TextView) getView().findViewById(R.id.app_version_textview);
        versionTitleView.setText(R.string.about_version);

         //Версия приложения
        TextView versionView = (TextView) getView().findViewById(R.id.app_version_number_textview);
        // This fallback text stays visible if the package lookup below throws.
        versionView.setText(R.string.about_app);
        try {

            // Flags 0 asks for no extra package details; only versionName is read.
            PackageInfo pInfo = App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0);
            versionView.setText(pInfo.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Content
        TextView contentView = (TextView) getView().findViewById(R.id.app_content_textview);
        contentView.setText(R.string.about_content);
        // ScrollingMovementMethod lets this TextView scroll long content on its own.
        contentView.setMovementMethod(new ScrollingMovementMethod());



    }
}
