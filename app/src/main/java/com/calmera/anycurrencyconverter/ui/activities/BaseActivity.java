package com.calmera.anycurrencyconverter.ui.activities;

import android.app.Fragment;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calmera.anycurrencyconverter.R;

/**
 * Base screen with the side menu (drawer) and the fragment container (content_frame).
 * The layout set by the subclass must hold drawer_layout, left_drawer and content_frame.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * The fragment shown in content_frame (the camera screen while it is added over the list).
     */
    protected Fragment currentFragment;
    protected int selectedPosition = MainActivity.MENU_INDEX_LIST;
    protected boolean isMenuOpened = false;

    protected ListView mDrawerList;
    protected DrawerLayout mDrawerLayout;
    protected ActionBarDrawerToggle mDrawerToggle;

    public void closeMenu() {
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    public void toogleMenu() {
        if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
            mDrawerLayout.closeDrawer(mDrawerList);
        } else {
            mDrawerLayout.openDrawer(mDrawerList);
        }
    }

    /**
     * Clears focus from the focused view, if any, and hides the soft keyboard.
     */
    public void removeFocus() {
        View view = getCurrentFocus();
        if (view != null) {
            view.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Fills the side menu with the menu_items entries. Item clicks are set by the subclass.
     */
    protected void initializeDrawerList() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerList.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.menu_items)));
    }

    /**
     * Builds mDrawerToggle and sets it as the drawer's listener.
     */
    protected abstract void initializeDrawerListener();

    /**
     * Replaces the content with the fragment. The transaction runs at once, so the fragment's
     * view exists on return once the activity is created. The fragment is current before its view
     * is made, so the callbacks it sends from there (such as an empty list) are taken.
     */
    protected void updateFragment(Fragment fragment) {
        currentFragment = fragment;
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .commit();
        getFragmentManager().executePendingTransactions();
    }

    /**
     * Adds the fragment over the current content (used for the camera screen).
     */
    protected void addFragment(Fragment fragment) {
        getFragmentManager().beginTransaction()
                .add(R.id.content_frame, fragment)
                .commit();
        currentFragment = fragment;
    }
}
