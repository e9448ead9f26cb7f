/*
 * Supplies an ExpandableListView with group rows and child rows built from string lists.
 * allGroups.get(i) is the title of group i and allChilds.get(i) holds its child titles, so both
 * lists must stay the same length. updateData replaces both and refreshes the view. Each row is
 * tagged with its group position and its child position, which is -1 for group rows, so a click
 * handler can tell them apart.
 */
package com.dratatix.YuHeRadio.play;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratatix.YuHeRadio.R;
import com.dratatix.utils.L;

import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {
	/**
	 * Group 0 and group 1 each get their own logo; group 2 and every later group share the third.
	 */
	int[] logos = { R.drawable.history_logo, R.drawable.myfavorite_logo,
			R.drawable.radio_area };
	
	private LayoutInflater inflater;
	private List<String> allGroups;
	private List<List<String>> allChilds;
	private Context context;
	private ExpandableListView provinceList;

	public ExpandableListAdapter(Context context,
			ExpandableListView expendList, List<String> allGroup,
			List<List<String>> allChilds) {
		L.w("=====ExpandableListAdapter constructor");
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.allGroups = allGroup;
		this.allChilds = allChilds;
		this.provinceList = expendList;
	}

	/**
	 * The lists are kept by reference, so later changes to them show only after another
	 * notifyDataSetChanged.
	 */
	public void updateData(List<String> allGroup, List<List<String>> allChilds) {
		this.allGroups = allGroup;
		this.allChilds = allChilds;
		notifyDataSetChanged();
	}

	/**
	 * Returns null instead of indexing when the group's child list is null or empty; an
	 * out-of-range childPosition on a non-empty list still throws.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		L.w("=====getChild,groupPosition:"+groupPosition+",childPosition:"+childPosition);
		return allChilds.get(groupPosition) != null
				&& allChilds.get(groupPosition).size() > 0 ? allChilds.get(
				groupPosition).get(childPosition) : null;
	}

	/**
	 * Ids are the plain positions, so the same id means the same row only while the lists keep
	 * their order.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastElement, View convertView, ViewGroup parent) {
		// Rows are recycled, so the text and tags are set on every call, not only when a new row
		// is inflated.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_child_item, null);
		}
		TextView textView = (TextView) convertView
				.findViewById(R.id.textview_child_title);
		if (textView != null && getChild(groupPosition, childPosition) != null) {
			textView.setText(getChild(groupPosition, childPosition).toString());
		}
		// These tags use string resource ids as keys; readers must use the same two keys to get
		// the positions back.
		convertView.setTag(R.string.child_positon, childPosition);
		convertView.setTag(R.string.group_position, groupPosition);
		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		// Assumes every group has a non-null child list, unlike getChild, which tolerates null.
		return allChilds.get(groupPosition).size();
	}

	public Object getGroup(int groupPosition) {
		return allGroups.get(groupPosition);
	}

	public int getGroupCount() {
		return allGroups.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_group_item, null);
		}
		ImageView group_logo_imageView = (ImageView) convertView
				.findViewById(R.id.group_logo_imageview);
		int bg;
		// Clamps the index into the three-entry logos array: groupPosition 5 uses logos[2].
		if (groupPosition > 2) {
			bg = logos[2];
		} else {
			bg = logos[groupPosition];
		}
		group_logo_imageView.setBackgroundResource(bg);

		TextView group_title_textView = (TextView) convertView
				.findViewById(R.id.group_title_textview);
		group_title_textView.setText(getGroup(groupPosition).toString());

		ImageView group_script_imageview = (ImageView) convertView
				.findViewById(R.id.group_script_imageview);
		// The corner icon switches with the expanded state on every rebind.
		group_script_imageview
				.setBackgroundResource(isExpanded ? R.drawable.superscript
						: R.drawable.subscript);

		// A child position of -1 marks a group row.
		convertView.setTag(R.string.child_positon, -1);
		convertView.setTag(R.string.group_position, groupPosition);
		return convertView;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Builds a plain row 48 pixels high with 32 pixels of left padding and 18-size white text,
	 * centred vertically.
	 */
	private TextView getGenericView() {
		// Layout parameters for the ExpandableListView
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 48);
		TextView textView = new TextView(context);
		textView.setLayoutParams(lp);
		// Center the text vertically
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		textView.setPadding(32, 0, 0, 0);
		textView.setTextSize(18);
		textView.setTextColor(Color.WHITE);
		return textView;
	}
}
