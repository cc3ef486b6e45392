/*
 * Renders the payment-method grid from a list of paytype entries and reports taps to a Handler
 * instead of a listener. The adapter never changes ischecked itself; the Handler's owner updates
 * the entries and refreshes the grid.
 */
package com.calribex.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calribex.app.lib.R;

import java.util.List;

/** The pay methods' grid: icon and name, the checked one marked; a tap sends 102 with arg1 = position. */
public class XmwPayAdaper extends BaseAdapter {

	/**
	 * Being a non-static inner class, each entry needs an enclosing XmwPayAdaper instance to be
	 * created.
	 */
	public class paytype {
		public int imageid;
		public String name;
		public boolean ischecked;
	}

	private Context context;
	private List<paytype> list;
	private Handler handler;

	public XmwPayAdaper(Context context, List<paytype> list, Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.xmw_v_pay_item, parent, false);
		}
		paytype pay = list.get(position);
		((ImageView) convertView.findViewById(R.id.xmw_v_pay_icon)).setImageResource(pay.imageid);
		((TextView) convertView.findViewById(R.id.xmw_v_pay_name)).setText(pay.name);
		// INVISIBLE keeps the mark's space, so checked and unchecked rows line up.
		convertView.findViewById(R.id.xmw_v_pay_check).setVisibility(
				pay.ischecked ? View.VISIBLE : View.INVISIBLE);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// obtainMessage makes this handler the target, and arg1 carries the tapped
				// position, for example 1 for the second method.
				Message msg = handler.obtainMessage(102);
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}
}
