/*
 * Backs an expandable list that groups items by day. Headers are the group rows, and each header's
 * children are looked up in the map under the header's first word. Subclasses only turn an item
 * into three strings, which getChildView writes into the child layout's three text views. Group
 * and child views are inflated only when no reused view is handed in.
 */
package com.bravolin.zweet.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.bravolin.zweet.R;

import java.util.HashMap;
import java.util.List;

/**
 * Items under their day: a group per header, a child row per item with three texts. A header's
 * first space-separated word is its key in the children map.
 */
abstract class DayListAdapter<T> extends BaseExpandableListAdapter {
	private final Context context;
	private final List<String> headers;
	private final HashMap<String, List<T>> children;

	DayListAdapter(Context context, List<String> headers, HashMap<String, List<T>> children) {
		this.context = context;
		this.headers = headers;
		this.children = children;
	}

	/** The child row's texts: what it is, its status, its amount. */
	abstract String[] texts(T item);

	private List<T> childrenOf(int groupPosition) {
		// For example, header "Monday 12" looks up key "Monday". A header with no space uses the
		// whole header as its key.
		return children.get(headers.get(groupPosition).split(" ")[0]);
	}

	@Override
	public int getGroupCount() {
		return headers.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<T> items = childrenOf(groupPosition);
		// A header with no entry in the map shows as a group with no children.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return headers.get(groupPosition);
	}

	@Override
	public T getChild(int groupPosition, int childPosition) {
		// Assumes the header's list exists; the list only asks for children within
		// getChildrenCount.
		return childrenOf(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups, which is consistent with hasStableIds returning false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ui_history_group, parent, false);
		}
		((TextView) convertView.findViewById(R.id.history_header)).setText(headers.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ui_history_child, parent, false);
		}
		// The subclass's texts must return at least three strings.
		String[] texts = texts(getChild(groupPosition, childPosition));
		((TextView) convertView.findViewById(R.id.history_first)).setText(texts[0]);
		((TextView) convertView.findViewById(R.id.history_status)).setText(texts[1]);
		((TextView) convertView.findViewById(R.id.history_amount)).setText(texts[2]);
		return convertView;
	}
}
