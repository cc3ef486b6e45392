/*
 * Feeds saved account names into a list view, one row per string. Row taps and delete taps go to
 * an OnClicked callback by position, and the caller decides what both do to its list.
 */
package com.calribex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calribex.app.lib.R;

import java.util.List;

/** The saved accounts' drop-down: a tap on a row selects it, its delete control deletes it. */
public class XmwAccountAdapter extends BaseAdapter {

	public interface OnClicked {
		void onItemSelected(int position);

		void onItemDelete(int position);
	}

	private Context context;
	private List<String> list;
	private OnClicked onClicked;

	public XmwAccountAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the rows to redraw.
	 */
	public void setList(List<String> list) {
		this.list = list;
	}

	public void setOnClicked(OnClicked onClicked) {
		this.onClicked = onClicked;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every binding below, listeners included, is redone for the current
		// position.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.xmw_v_account_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.xmw_v_account_name))
				.setText(list.get(position));
		// Listeners are rebuilt on each bind, so a recycled row never reports its former position.
		// Taps call onClicked unchecked, so setOnClicked must come first.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClicked.onItemSelected(position);
			}
		});
		convertView.findViewById(R.id.xmw_v_account_delete).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onClicked.onItemDelete(position);
					}
				});
		return convertView;
	}
}
