/*
 * Shows a patient history screen with three swipeable tabs, each page a separate fragment.
 * onCreate binds the title bar, builds the tab titles and gives TabPagerAdapter the titles and a
 * page count of 3. Once the tab layout is attached to the pager, it takes its labels from
 * getPageTitle.
 */
package com.app.mobichikitsa;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.external.CustomTabLayout;

public class TransactionHistory extends BaseActivity {
    ViewPager viewPager;
    CustomTabLayout tabLayout;
    int pageCount = 3;
    ImageView backButton;
    TextView titleText;
    TabPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(R.layout.kiosk_transaction_history);
        backButton = findViewById(R.id.btnBack);
        titleText = findViewById(R.id.title_text);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        // In an Arabic locale the back arrow is turned 180 degrees to point the right-to-left way;
        // otherwise its rotation is reset to 0.
        if(MeetDocApplication.isArabicLocale(this))
            backButton.setRotation(180);
        else
            backButton.setRotation(0);
        titleText.setText(getResources().getString(R.string.pat_history));


        // getPageTitle indexes this array by page position, so entry i labels the fragment that
        // getItem returns for position i.
        CharSequence Titles[] = {getString(R.string.orders),
                getString(R.string.prescriptions),
                getString(R.string.transactions)};

        titleText.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), Titles, pageCount);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        backButton.setOnClickListener(v -> finish());
    }

    public class TabPagerAdapter extends FragmentPagerAdapter {

        CharSequence Titles[];
        /**
         * Count reported to the pager, which asks getItem and getPageTitle only for positions
         * below it, so it must not exceed 3 or the length of Titles.
         */
        int pageCount;


        public TabPagerAdapter(FragmentManager fm, CharSequence titles[], int pageCount) {
            super(fm);
            this.Titles = titles;
            this.pageCount = pageCount;

        }

        // -2 is the pager's "position none": pages are recreated on every update
        @Override
        public int getItemPosition(Object object) {
            return -2;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Position 0 gives the orders title, 1 prescriptions and 2 transactions.
            return Titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new TransactionHistoryFragment();
                case 1:
                    return new TransactionHistoryFragment2();
                case 2:
                    return new TransactionHistoryFragment3();
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {

            return pageCount;
        }
    }
}
