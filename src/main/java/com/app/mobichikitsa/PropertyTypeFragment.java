/*
 * First step of choosing a property type inside ListSpaceStepOne. A list header shows a banner, a
 * label built from the chosen category and three fixed choices with icons. The remaining types sit
 * in a ListView that stays empty until the user expands it. Every choice, fixed or listed, writes
 * the picked entry's id and name into the static fields spaceType and subcategoryValue of
 * ListSpaceStepOne, then asks the activity to show LocationPickerFragment. Entries 0 to 2 of
 * ListSpaceStepOne.selectedCategories fill the fixed choices and the rest back the adapter, so
 * list rows map back with an offset of three.
 */
package com.app.mobichikitsa;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.AppLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class PropertyTypeFragment extends Fragment implements AdapterView.OnItemClickListener
{
	ListView typeList;					// ListView to store the types object
	PropertyTypeAdapter propertyAdapter;				// Creating the property type adapter
	ImageView banner;					// Image view to store the banner
	TextView toggleLabel, typeOneName, typeTwoName, typeThreeName, headerLabel;
	RelativeLayout toggleRow;			// Relative layout to store the toggle area
	ImageView icon1, icon2, icon3;
	View headerView;
    ImageView arrow;
	/**
	 * Kept on the fragment instance. The adapter reads it for its count, and onActivityCreated
	 * reads it to set the label and arrow, so a recreated view shows the state last chosen.
	 */
	boolean expanded = false;			// Boolean object to represent the state expanded


	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		typeList = (ListView) getView().findViewById(ViewIds.property_type_list);					// Binding the control with id
        ListSpaceStepOne.titleText.setText(getString(StringIds.select_property_type));					// Set title of page
		headerView = getActivity().getLayoutInflater().inflate(LayoutIds.wizard_property_select, null);
		// Added as a header row, so the positions passed to onItemClick include it and must be
		// shifted back.
		typeList.addHeaderView(headerView);
		banner = (ImageView) headerView.findViewById(ViewIds.property_banner);
        toggleLabel = (TextView) headerView.findViewById(ViewIds.toggle_label);
        typeOneName = (TextView) headerView.findViewById(ViewIds.type_one_name);
		typeTwoName = (TextView) headerView.findViewById(ViewIds.type_two_name);
		typeThreeName = (TextView) headerView.findViewById(ViewIds.type_three_name);
        icon1 = (ImageView) headerView.findViewById(ViewIds.type_one_icon);
		icon2 = (ImageView) headerView.findViewById(ViewIds.type_two_icon);
		icon3 = (ImageView) headerView.findViewById(ViewIds.type_three_icon);
 		headerLabel = (TextView) headerView.findViewById(ViewIds.header_label);
		toggleRow = (RelativeLayout) headerView.findViewById(ViewIds.toggle_row);
        arrow = (ImageView) headerView.findViewById(ViewIds.toggle_arrow);
		// The label is the prefix, the category value and the suffix, joined by single spaces.
		headerLabel.setText(getString(StringIds.property_header_prefix) + " " + ListSpaceStepOne.categoryValue + " " + getString(StringIds.property_header_suffix));

		try
		{
			banner.setImageBitmap(MeetDocApplication.loadAssetBitmap(getActivity(), "list_your_space_entire_banner"));      // setting the banner image
		}
		catch (IOException e)
		{
			// If the asset cannot be read, the banner stays empty and setup goes on.
			e.printStackTrace();
		}

		if (expanded)																	// Set the toggle label and arrow for the current state
		{
			toggleLabel.setText(getString(StringIds.show_less));
			arrow.setRotation(-90);
		}
		else
		{
			toggleLabel.setText(getString(StringIds.show_more));
			arrow.setRotation(90);
		}

		populateTypes();
		// The host activity must be a ListSpaceStepOne or this cast throws. The three fixed names
		// then pick entries 0, 1 and 2.
		final ListSpaceStepOne activity = (ListSpaceStepOne) getActivity();
		typeOneName.setOnClickListener(view -> selectFirstType(activity,view));
		typeTwoName.setOnClickListener(view -> selectSecondType(activity,view));
		typeThreeName.setOnClickListener(view -> selectThirdType(activity,view));
		toggleRow.setOnClickListener(view -> onToggleClick(view));
	}

	private static void selectFirstType(ListSpaceStepOne activity, View view) {
		// Takes the id and name of entry 0 and moves on; the other two handlers do the same for
		// entries 1 and 2.
		ListSpaceStepOne.spaceType = (String) ((HashMap) ListSpaceStepOne.selectedCategories.get(0)).get("id");					// set first item in the list as selected
		ListSpaceStepOne.subcategoryValue = (String) ((HashMap) ListSpaceStepOne.selectedCategories.get(0)).get("name");					// set first item in the list as selected
		activity.showFragment(new LocationPickerFragment());
	}

	private static void selectSecondType(ListSpaceStepOne activity, View view) {
		ListSpaceStepOne.spaceType = (String) ((HashMap) ListSpaceStepOne.selectedCategories.get(1)).get("id");						// set second item in the list as selected
		ListSpaceStepOne.subcategoryValue = (String) ((HashMap) ListSpaceStepOne.selectedCategories.get(1)).get("name");						// set second item in the list as selected
		activity.showFragment(new LocationPickerFragment());
	}

	private static void selectThirdType(ListSpaceStepOne activity, View view) {
		ListSpaceStepOne.spaceType = (String) ((HashMap) ListSpaceStepOne.selectedCategories.get(2)).get("id");							// set  third item in the list as selected
		ListSpaceStepOne.subcategoryValue = (String) ((HashMap) ListSpaceStepOne.selectedCategories.get(2)).get("name");							// set  third item in the list as selected
		activity.showFragment(new LocationPickerFragment());
	}

	private void onToggleClick(View view) {
		// The direction is chosen by comparing the label text with show_more, not by reading the
		// expanded flag, so the label and the flag must be kept in step. The adapter is then
		// notified, so getCount switches between zero and the full list.
		if (toggleLabel.getText().toString().equals(getString(StringIds.show_more))) {
			toggleLabel.setText(getString(StringIds.show_less));
			arrow.setRotation(0 - 90);                    // Rotate the arrow to show the expanded state
			expanded = true;
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					propertyAdapter.notifyDataSetChanged();
				}
			});
		} else {
			toggleLabel.setText(getString(StringIds.show_more));
			arrow.setRotation(0 + 90);                      // Rotate the arrow back to the collapsed state
			expanded = false;
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					propertyAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(getActivity()));// The starter code to catch and log the uncaught run time exception in the app
		View view = inflater.inflate(LayoutIds.fragment_property_type, container, false);
		AppLog.info("Select property type", "Select property type: onCreateView");
		return view;
	}

	// Adapter class to populate the list prooperty types in list view
	public class PropertyTypeAdapter extends BaseAdapter
	{
		private Context context;
		ArrayList items;
		ViewHolder holder = null;

		public PropertyTypeAdapter(Context context, ArrayList items)
		{
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount()
		{
			// Collapsed means no rows at all, so only the header is visible; expanded shows every
			// type after the first three.
			if (!expanded)
			{
				return 0;
			}
			else
			{
				return items.size();
			}
		}

		@Override
		public Object getItem(int position)
		{
			// Returns null; onItemClick reads selectedCategories directly and never calls this.
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			if (view == null)
			{
				// Recycled rows are reused through their tag. New rows get 25 of horizontal and 20
				// of vertical padding, converted by MeetDocApplication.toPixels.
				view = inflater.inflate(LayoutIds.property_type_item, parent, false);
				// holder is a field of the adapter, not a local, so each call overwrites it and it
				// holds the current row only during that call.
				holder = new ViewHolder();
				holder.nameText = (TextView) view.findViewById(ViewIds.type_name);	
				holder.checkBox = (CheckBox) view.findViewById(ViewIds.type_check);
				int padding = MeetDocApplication.toPixels(context, 25);
				int paddingVertical = MeetDocApplication.toPixels(context, 20);
				view.setPadding(padding, paddingVertical, padding, paddingVertical);
				view.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) view.getTag();
			}
			try
			{
				HashMap map = (HashMap) items.get(position);
				holder.nameText.setText((CharSequence) map.get("name"));
				
			}
			catch (NullPointerException e)
			{
				e.printStackTrace();
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return view;

		}

		private class ViewHolder
		{
			TextView nameText;
			CheckBox checkBox;
		}
	}

	private void populateTypes() {															// Populate the property types
        // Does nothing when no categories are loaded. Otherwise at least three entries are needed,
        // since indexes 0 to 2 are read unconditionally and subList starts at 3.
        if (ListSpaceStepOne.selectedCategories.size() > 0) {
			icon1.setImageResource(DrawableIds.drawableUpperM);
			icon2.setImageResource(DrawableIds.drawableUpperQ);
			icon3.setImageResource(DrawableIds.drawableG);
			typeOneName.setText((CharSequence) ((HashMap) ListSpaceStepOne.selectedCategories.get(0)).get("name"));
			typeTwoName.setText((CharSequence) ((HashMap) ListSpaceStepOne.selectedCategories.get(1)).get("name"));
			typeThreeName.setText((CharSequence) ((HashMap) ListSpaceStepOne.selectedCategories.get(2)).get("name"));
			ArrayList data = new ArrayList();
			// Copies entries from index 3 to the end into a new list, so adapter row 0 is category
			// 3.
			data.addAll(ListSpaceStepOne.selectedCategories.subList(3, ListSpaceStepOne.selectedCategories.size()));
			propertyAdapter = new PropertyTypeAdapter(getActivity(), data);
			typeList.setAdapter(propertyAdapter);
			typeList.setOnItemClickListener(this);	// rows below the three fixed choices pick a type too
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		int pos = position - typeList.getHeaderViewsCount();
		// Subtracts the header count: with one header, tapping ListView position 1 gives pos 0 and
		// picks category 3, while tapping the header gives -1 and is ignored.
		if (ListSpaceStepOne.selectedCategories.size() > 0 && pos >= 0) {
			ListSpaceStepOne.spaceType = (String) ((HashMap) ListSpaceStepOne.selectedCategories.get(pos + 3)).get("id");		// retrieved the space type of selected category
			ListSpaceStepOne.subcategoryValue = (String) ((HashMap) ListSpaceStepOne.selectedCategories.get(pos + 3)).get("name");	// retrieved the category of selected category
			AppLog.debug("propertyTypeId", "propertyTypeId==" + ListSpaceStepOne.spaceType);
			((ListSpaceStepOne) getActivity()).showFragment(new LocationPickerFragment());
		}
	}
}
