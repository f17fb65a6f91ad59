/*
 * Fills each row of a property list with an item's image, label and some properties of its target
 * screen (object number, plot and used area, price). A tap hands that target screen to the
 * application and opens the details activity. In getView, placeholder texts go in first, and the
 * static fillTextView overloads then overwrite them only where a property holds a usable value.
 * Those overloads share one rule for what counts as a value, and for how whole numbers get grouped
 * and suffixed.
 */
package com.ixberia.rgc.android.immo;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.activity.ActionScreenActivity;
import com.ixberia.rgc.android.activity.ActivityStack;
import com.ixberia.rgc.android.model.MenuItem;
import com.ixberia.rgc.android.model.Screen;
import com.ixberia.rgc.android.synch.ExternalResources;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ImmoMenuListAdapter extends ArrayAdapter<MenuItem> implements
		AdapterView.OnItemClickListener {

	/**
	 * A property equal to this string counts as missing in fillTextView, so a zero price or area
	 * keeps its placeholder text.
	 */
	public static final String ZERO = "0";
	public static final String EURO = " €";
	public static final String SQUARE_METER = " m²";

	public ImmoMenuListAdapter(ActionScreenActivity context,
			List<MenuItem> menuItems) {
		// R.id.title is the TextView the base ArrayAdapter would fill, but getView sets it itself
		// from the item label.
		super(context, R.layout.immo_list_item, R.id.title, menuItems);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContextWrapper wrapper = new ContextWrapper(getContext());
		// A recycled row still carries the previous item's image and texts, so every field is set
		// again below.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) wrapper
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.immo_list_item, null);
		}

		final MenuItem item = getItem(position);

		ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
		String imageUrl = item.getImg();

		if (imageUrl != null && !imageUrl.equals("")) {
			// The image URL is resolved through ExternalResources with the application's web
			// service credentials.
			final Drawable drawable = ExternalResources.getInstance()
					.drawableFromCacheOrWeb(imageUrl,
							getContext().getApplication(),
							RGCApplication.WEBSERVICE_USERNAME,
							RGCApplication.WEBSERVICE_PASSWORD);
			imageView.setImageDrawable(drawable);
		} else {
			// the layout's placeholder, not the picture of the item this row showed before
			imageView.setImageResource(R.drawable.preload_light);
		}
		TextView txtView = (TextView) convertView.findViewById(R.id.title);
		txtView.setText(item.getLabel());

		Screen targetScreen = item.getTarget();
		if (targetScreen != null) {

			final Map<String, String> map = targetScreen.getProperties();
			if (map != null) {
				String objNr = map.get("objNr");
				if (objNr != null) {
					TextView objNrTxtView = (TextView) convertView
							.findViewById(R.id.objNrValue);
					objNrTxtView.setText(objNr);
				}

				// Placeholders must come before the real values, because fillTextView leaves a
				// view untouched when its value is null, empty or "0".
				ImmoMenuListAdapter.fillTextView(convertView, getContext()
						.getString(R.string.on_request), R.id.price, null,
						false);
				ImmoMenuListAdapter.fillTextView(convertView, getContext().getString(R.string.nv), R.id.objNrValue,null,	false);
				ImmoMenuListAdapter.fillTextView(convertView, getContext().getString(R.string.nv), R.id.plotAreaValue, null,false);
				ImmoMenuListAdapter.fillTextView(convertView, getContext().getString(R.string.nv), R.id.usedAreaValue, null,false);

				ImmoMenuListAdapter.fillTextView(convertView, map.get("objNr"), R.id.objNrValue, null,	false);
				ImmoMenuListAdapter.fillTextView(convertView, map.get("plotArea"), R.id.plotAreaValue,	SQUARE_METER, true);	
				ImmoMenuListAdapter.fillTextView(convertView, map.get("usedArea"), R.id.usedAreaValue, SQUARE_METER, true);				
				
				// "miete" in any letter case shows kaltmiete with the euro suffix. Every other
				// kind, or none, is treated as a purchase.
				if ("miete".equalsIgnoreCase(map.get("vermArt"))) {
					Log.i("Private",map.get("objNr")+" Miete "+map.get("kaltmiete"));
					ImmoMenuListAdapter.fillTextView(convertView, map.get("kaltmiete"), R.id.price, EURO,	true);					
				} else {
					Log.i("Private",map.get("objNr")+" Kauf "+map.get("priceBuyNr"));
					// A usable priceBuyNr is shown with the euro suffix. Otherwise price is shown
					// as given, with no suffix, and if both are missing the on-request placeholder
					// stays.
					if (!ImmoMenuListAdapter.fillTextView(convertView, map.get("priceBuyNr"), R.id.price, EURO,	true)) {
						// no priceBuyNr given
						ImmoMenuListAdapter.fillTextView(convertView, map.get("price"), R.id.price,	null, false);						
					}
				}

			} else {
				Log.i(getClass().toString(), "No Properties for TargetScreen on item: " + item.getLabel());
			}
		} else {
			Log.i(getClass().toString(), "No TargetScreen for item: " + item.getLabel());
		}

		return convertView;
	}

	/**
	 * Looks the view up across the whole activity layout, unlike the row overload below, which
	 * searches only inside one row.
	 */
	protected static boolean fillTextView(Activity activity, final String value,
			final int id, final String attach, boolean formatNumber) {
		return fillTextView((TextView) activity.findViewById(id), value, id, attach,
				formatNumber);
	}

	protected static boolean fillTextView(View row, final String value,
			final int id, final String attach, boolean formatNumber) {
		return fillTextView((TextView) row.findViewById(id), value, id, attach,
				formatNumber);
	}

	/**
	 * Returns true only when the view's text was replaced, and callers use false to try another
	 * property. Example: "1250000" with formatNumber true and EURO under a German default locale
	 * becomes "1.250.000 €". "1250.5" fails Integer.parseInt, is logged and is shown raw as
	 * "1250.5 €".
	 */
	protected static boolean fillTextView(TextView tv, final String value,
			final int id, final String attach, boolean formatNumber) {
		if (value != null && value.length() > 0 && value.compareTo(ZERO) != 0) {
			String text = value;
			if (formatNumber) {
				try {
					// check if parsable
					int intValue = Integer.parseInt(value);
					DecimalFormat df = (DecimalFormat) NumberFormat
							.getNumberInstance(Locale.getDefault());
					// Grouping separators come from the default locale's symbols, and since an int
					// is formatted, ".##" never adds decimals.
					df.applyPattern("###,###.##");
					text = df.format(intValue);
				} catch (Exception e) {
					Log.w(ImmoMenuListAdapter.class.toString(),
							"Error on formatting number: " + e.toString());
				}
			}
			// The suffix is added even when number formatting failed, so units still show on raw
			// text.
			if (attach != null) {
				text += attach;
			}
			tv.setText(text);
			return true;
		}
		return false;
	}

	/**
	 * The target screen is stored on the application before makeCustomIntent is called. That call
	 * names ImmoDetailsActivity and the parent activity cast to ActivityStack, and the Intent
	 * passed carries no extras.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, final View v, int position,
			long id) {
		final RGCApplication app = (RGCApplication) getContext()
				.getApplicationContext();
		final MenuItem selectedItem = getItem(position);
		Screen targetScreen = selectedItem.getTarget();
		app.setNextActivityData(targetScreen);

		ActionScreenActivity activity = getContext();
		activity.makeCustomIntent(new Intent(),(ActivityStack) activity.getParent(),
							ImmoDetailsActivity.class);
	}

	/**
	 * The constructor accepts only an ActionScreenActivity, so this cast holds for the context
	 * given there.
	 */
	@Override
	public ActionScreenActivity getContext() {
		return (ActionScreenActivity) super.getContext();
	}

}
