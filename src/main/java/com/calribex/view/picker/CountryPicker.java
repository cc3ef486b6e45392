/*
 * Shows a dialog fragment listing every region libphonenumber supports, with its dial code. Names
 * are in the device language and sorted by the local collator. A tap passes the name, region code,
 * dial code and a flag drawable to the listener.
 */
package com.calribex.view.picker;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calribex.app.lib.R;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The countries libphonenumber knows, by name, with their dial codes; a tap tells the listener. */
public class CountryPicker extends DialogFragment {

	private CountryPickerListener listener;

	public static CountryPicker newInstance(String title) {
		CountryPicker picker = new CountryPicker();
		Bundle bundle = new Bundle();
		// The title goes into the arguments, which the framework restores when it recreates the
		// fragment.
		bundle.putString("title", title);
		picker.setArguments(bundle);
		// Theme 0 keeps the default dialog theme and only removes the title bar.
		picker.setStyle(STYLE_NO_TITLE, 0);
		return picker;
	}

	public void setListener(CountryPickerListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.xmw_v_country_picker, container, false);
		((TextView) view.findViewById(R.id.xmw_v_country_title)).setText(getArguments().getString("title"));
		final List<Map<String, Object>> countries = countries();
		ListView list = (ListView) view.findViewById(R.id.xmw_v_country_list);
		// SimpleAdapter binds the Integer flag with setImageResource and the strings with setText.
		// The code entry stays out of the row and is used only on tap.
		list.setAdapter(new SimpleAdapter(getActivity(), countries, R.layout.xmw_v_country_item,
				new String[] { "flag", "name", "dial" },
				new int[] { R.id.xmw_v_country_flag, R.id.xmw_v_country_name, R.id.xmw_v_country_dial }));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The adapter shows this same list, so the position indexes the tapped country;
				// the listener must be set before any tap.
				Map<String, Object> c = countries.get(position);
				listener.onSelectCountry((String) c.get("name"), (String) c.get("code"),
						(String) c.get("dial"), R.drawable.xmw_v_flag);
			}
		});
		return view;
	}

	private static List<Map<String, Object>> countries() {
		PhoneNumberUtil util = PhoneNumberUtil.getInstance();
		List<Map<String, Object>> countries = new ArrayList<Map<String, Object>>();
		for (String region : util.getSupportedRegions()) {
			Map<String, Object> c = new HashMap<String, Object>();
			// A locale with only a region gives that region's name in the default language, for
			// example DE as Germany on an English device.
			c.put("name", new Locale("", region).getDisplayCountry());
			c.put("code", region);
			// Regions sharing a calling code repeat it, so US and CA both get +1.
			c.put("dial", "+" + util.getCountryCodeForRegion(region));
			c.put("flag", R.drawable.xmw_v_flag);
			countries.add(c);
		}
		// The collator follows the default locale, so accented names sort in the local order; both
		// names are cast to String.
		final Collator collator = Collator.getInstance();
		Collections.sort(countries, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return collator.compare(a.get("name"), b.get("name"));
			}
		});
		return countries;
	}
}
