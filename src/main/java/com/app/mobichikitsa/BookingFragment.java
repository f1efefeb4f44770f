package com.app.mobichikitsa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Bookings tab: two tabs over one container. "Upcoming" shows BookingDuoFragment with Type
 * "current", "Past" shows BookingListFragment with Type "previous"; each child loads its own page
 * of bookings for the signed-in patient or doctor.
 */
public class BookingFragment extends Fragment {
    private static final String CURRENT = "current";
    private static final String PREVIOUS = "previous";

    TextView currentTab, previousTab;
    String selectedType = CURRENT;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(getActivity()));
        View view = inflater.inflate(R.layout.fragment_booking_tabs, container, false);
        currentTab = view.findViewById(R.id.booking_tab_current);
        previousTab = view.findViewById(R.id.booking_tab_previous);
        currentTab.setOnClickListener(v -> showTab(CURRENT));
        previousTab.setOnClickListener(v -> showTab(PREVIOUS));
        if (savedInstanceState != null) {
            selectedType = savedInstanceState.getString("booking_type", CURRENT);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTab(selectedType);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("booking_type", selectedType);
    }

    /** Puts the list of the given type in the container and marks its tab as selected. */
    private void showTab(String type) {
        selectedType = type;
        boolean current = CURRENT.equals(type);
        currentTab.setSelected(current);
        previousTab.setSelected(!current);
        currentTab.setAlpha(current ? 1f : 0.6f);
        previousTab.setAlpha(current ? 0.6f : 1f);

        Fragment list = current ? new BookingDuoFragment() : new BookingListFragment();
        Bundle args = new Bundle();
        args.putString("Type", type);
        list.setArguments(args);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.booking_tab_container, list)
                .commitAllowingStateLoss();
    }
}
