/*
 * Hosts five tabbed pages in a ViewPager, and the selected page index decides which options-menu
 * items are visible, which info text is shown and whether the favorites list is reloaded from
 * SQLite. Fragments report their last item through setValue, and the favorite menu action stores
 * that item unless it is absent, marked not-saveable, or its action string is already in the
 * table. Whether the info dialog is open is tracked in a flag that is saved with the last item in
 * the instance state. The dialog is dismissed on stop and shown again on resume, including after
 * the activity is recreated.
 */
package com.user.derekpoon.teleservicessubscription;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

//Implements ArrayFragment's interface
public class MainActivity extends AppCompatActivity implements ArrayFragment.Communication {

    private ViewPager mViewPager;
    private SampleFragmentPagerAdapter mPagerAdapter;
    private AlertDialog mAlertDialog;
    /**
     * True from the info menu click until OK is pressed; onResume reads it to reopen the dialog
     * and onStop reads it to dismiss it.
     */
    private boolean mShowInfoStatus = false;
    private final static String SHOW_INFO_STATE = "show_info_state";
    private final static String LAST_MMI_STATE = "last_MMI";
    /**
     * Last item a fragment reported via setValue; null until the first report, and restored from
     * the bundle after recreation.
     */
    private MMIItem mMMIItem;
    /**
     * Titles in tab order; positions must agree with FAVORITE_PAGE, SIM_PAGE, the icons set for
     * tabs 0 to 4 and the cases in showInfo.
     */
    private String[] titleList = {"CF","CB","OT","FV","SIM"};
    private final static int FAVORITE_PAGE = 3;
    private final static int SIM_PAGE = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Retrieve data from savedInstanceState
        if(savedInstanceState != null){
            mShowInfoStatus = savedInstanceState.getBoolean(SHOW_INFO_STATE);
            mMMIItem = (MMIItem) savedInstanceState.getSerializable(LAST_MMI_STATE);
        }

        setContentView(R.layout.activity_main);
        //Set the Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.app_name);
        }
        setSupportActionBar(toolbar);

        //Create an adapter that works with the fragments we want to show
        mViewPager = findViewById(R.id.viewpager);
        mPagerAdapter = new SampleFragmentPagerAdapter(getSupportFragmentManager(),this,titleList);
        mViewPager.setAdapter(mPagerAdapter);
        //When page change, rebuild the options menu
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //Rebuild the options menu for the selected page
                invalidateOptionsMenu();
                // Reloads the whole table on every visit to the favorites page, so items saved
                // from other pages through saveFavorite appear there.
                if(position == FAVORITE_PAGE){
                    //Access SQLite database
                    MMIDatabaseHandler db = new MMIDatabaseHandler(getApplicationContext());
                    //Fetch data from database
                    List<MMIItem> mmiList = db.getAllItem();

                    //Pass mmiList to ArrayFragment
                    ((ArrayFragment)mPagerAdapter.getItem(FAVORITE_PAGE)).refreshMMIList(mmiList);
                    ((ArrayFragment)mPagerAdapter.getItem(FAVORITE_PAGE)).refreshAdapter();

                    //Check mmiList is empty or not
                    TextView textView = mViewPager.findViewById(R.id.textView3);
                    if(mmiList.size() > 0){
                        textView.setVisibility(View.GONE);

                    } else {
                        textView.setVisibility(View.VISIBLE);
                    }

                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        TabLayout tabLayout = findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(mViewPager);

        // A fresh view is inflated for each tab because one view can have only one parent; the
        // icons follow the same order as titleList.
        View iconView = getLayoutInflater().inflate(R.layout.iconview, null);
        iconView.findViewById(R.id.icon).setBackgroundResource(R.drawable.cf);
        //Set icon to tabs
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        if (tab != null) {
            tab.setCustomView(iconView);
        }

        iconView = getLayoutInflater().inflate(R.layout.iconview, null);
        iconView.findViewById(R.id.icon).setBackgroundResource(R.drawable.cb);
        tab = tabLayout.getTabAt(1);
        if (tab != null) {
            tab.setCustomView(iconView);
        }

        iconView = getLayoutInflater().inflate(R.layout.iconview, null);
        iconView.findViewById(R.id.icon).setBackgroundResource(R.drawable.other);
        tab = tabLayout.getTabAt(2);
        if (tab != null) {
            tab.setCustomView(iconView);
        }

        iconView = getLayoutInflater().inflate(R.layout.iconview, null);
        iconView.findViewById(R.id.icon).setBackgroundResource(R.drawable.favorite);
        tab = tabLayout.getTabAt(3);
        if (tab != null) {
            tab.setCustomView(iconView);
        }

        iconView = getLayoutInflater().inflate(R.layout.iconview, null);
        iconView.findViewById(R.id.icon).setBackgroundResource(R.drawable.sim_card_icon_1);
        tab = tabLayout.getTabAt(4);
        if (tab != null) {
            tab.setCustomView(iconView);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // The favorite action appears only on pages 0 to 2; it is hidden on pages 3 and 4.
        // invalidateOptionsMenu in onPageSelected rebuilds the menu on each page change.
        if(mViewPager.getCurrentItem() != FAVORITE_PAGE && mViewPager.getCurrentItem()!= SIM_PAGE){
            //Show and hide items
            menu.findItem(R.id.favorite).setVisible(true);
        } else {
            menu.findItem(R.id.favorite).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == R.id.info) {
            // Set before the dialog is shown, so a state save while the dialog is open records it
            // as showing.
            mShowInfoStatus = true;
            showInfo();

        } else if(id == R.id.favorite){
            saveFavorite();

        } else {
            // Unhandled ids go to the superclass, and its result is returned as is.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onResume(){
        super.onResume();
        // A pause without a stop leaves the dialog showing, so it is not shown a second time.
        if(mShowInfoStatus && (mAlertDialog == null || !mAlertDialog.isShowing())){
            showInfo();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The flag is left unchanged here, so onResume reopens the dialog when the activity comes
        // back.
        if(mShowInfoStatus){
            //Dismiss the info dialog; onResume shows it again
            mAlertDialog.dismiss();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values go into the bundle; MMIItem is Serializable so it can be stored with
        // putSerializable.
        outState.putBoolean(SHOW_INFO_STATE,mShowInfoStatus);
        outState.putSerializable(LAST_MMI_STATE,mMMIItem);
    }

    /**
     * Builds a new dialog on each call; its title and HTML message depend on the page that is
     * current at that moment.
     */
    private void showInfo(){
        AlertDialog.Builder inputAlert = new AlertDialog.Builder(this);

        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundColor(ContextCompat.getColor(this,R.color.holo_green_dark));
        textView.setTextColor(ContextCompat.getColor(this,android.R.color.white));
        textView.setTextSize(25);
        inputAlert.setCustomTitle(textView);//use customed setting
        // Cases 0 to 4 follow the tab order; any other index leaves the title text empty and sets
        // no message.
        switch (mViewPager.getCurrentItem()){
            case 0:
                // From API 24 (N), fromHtml takes a mode flag and the legacy mode is passed; older
                // versions use the single-argument form.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    inputAlert.setMessage(Html.fromHtml(getResources().getString(R.string.info_cf),Html.FROM_HTML_MODE_LEGACY));
                } else {
                    inputAlert.setMessage(Html.fromHtml(getResources().getString(R.string.info_cf)));
                }
                textView.setText(R.string.info_heading_1);
                break;
            case 1:
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    inputAlert.setMessage(Html.fromHtml(getResources().getString(R.string.info_cb),Html.FROM_HTML_MODE_LEGACY));
                } else {
                    inputAlert.setMessage(Html.fromHtml(getResources().getString(R.string.info_cb)));
                }
                textView.setText(R.string.info_heading_2);
                break;
            case 2:
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    inputAlert.setMessage(Html.fromHtml(getResources().getString(R.string.info_others),Html.FROM_HTML_MODE_LEGACY));
                } else {
                    inputAlert.setMessage(Html.fromHtml(getResources().getString(R.string.info_others)));
                }
                textView.setText(R.string.info_heading_3);
                break;
            case 3:
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    inputAlert.setMessage(Html.fromHtml(getResources().getString(R.string.info_favorite),Html.FROM_HTML_MODE_LEGACY));
                } else {
                    inputAlert.setMessage(Html.fromHtml(getResources().getString(R.string.info_favorite)));
                }
                textView.setText(R.string.info_heading_4);
                break;
            case 4:
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    inputAlert.setMessage(Html.fromHtml(getResources().getString(R.string.info_sim),Html.FROM_HTML_MODE_LEGACY));
                } else {
                    inputAlert.setMessage(Html.fromHtml(getResources().getString(R.string.info_sim)));
                }
                textView.setText(R.string.info_heading_5);
                break;
            default: break;
        }

        // Pressing OK clears the flag so that neither onResume nor a restored state brings the
        // dialog back.
        inputAlert.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        mShowInfoStatus = false;
                        dialog.dismiss();//close the dialog box
                    }
                });
        // Kept in a field so onResume can check whether it is still showing and onStop can dismiss
        // it.
        mAlertDialog = inputAlert.create();
        mAlertDialog.show();
    }

    private void saveFavorite(){
        // Checks run in order: no item reported yet, then an item whose literal name equals
        // ArrayFragment.NOT_SAVE, then the page check. Each of the first two shows its own toast.
        if(mMMIItem == null){
            Toast.makeText(this, "Nothing to save.",Toast.LENGTH_LONG).show();

        } else if(mMMIItem.getLiteralName().equals(ArrayFragment.NOT_SAVE)){
            Toast.makeText(this, "Last MMI cannot be saved.",Toast.LENGTH_LONG).show();

        } else if(mViewPager.getCurrentItem() != FAVORITE_PAGE){
            MMIDatabaseHandler db = new MMIDatabaseHandler(this);
            // Duplicates are found by action string alone, so the same action under a different
            // name counts as already saved.
            if(db.checkMMIString(mMMIItem.getActionString())){
                Toast.makeText(this, "Favorite already exists.",Toast.LENGTH_LONG).show();
            } else {
                // Only the name and action string are written; the INTEGER PRIMARY KEY column gets
                // its value from SQLite.
                db.addMMIItem(mMMIItem);
                Toast.makeText(this, "Favorite is added.", Toast.LENGTH_LONG).show();
            }
        }
    }

    //Override from interface -> To pass MMIItem to MainActivity as saved item
    @Override
    public void setValue(MMIItem mmiItem) {
        // Called by fragments through ArrayFragment.Communication; each call replaces the previous
        // item, so only the most recent one can be saved.
        mMMIItem = mmiItem;
    }
}
