package com.ixberia.rgc.android.lawine;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixberia.rgc.android.R;

/**
 * A simple {@link Fragment} subclass showing HTML text in a WebView.
 * 
 */
public class TextFragment extends Fragment {
	private String text;
	private WebView webView;
	
	/**
	 * The colours are static, so a change affects every fragment whose setText runs afterwards.
	 */
	private static String textColorRGB = "#000000"; //$NON-NLS-1$;
	private static String bgColorRGB = "#FFFFFF"; //$NON-NLS-1$;



	public TextFragment() {
		// Required empty public constructor
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_text, container, false);
		this.webView = (WebView) v.findViewById(R.id.text);
		// Renders text that was set before the WebView existed.
		setText(text);
		return v;

	}



	/**
	 * Sets the text for this screen
	 * 
	 * @param text
	 *            the text to set
	 */
	public void setText(String text) {
		this.text = text;
		if (text != null && webView != null){
			// The wrapper is a format string that takes, in order, the text colour, the background
			// colour and the body HTML.
			String webViewWrapper = String.format(getActivity().getString(R.string.html_webview_wrapper), TextFragment.textColorRGB, TextFragment.bgColorRGB, text);
			// The asset base URL makes relative references in the HTML resolve against the app's
			// assets.
			webView.loadDataWithBaseURL("file:///android_asset/", webViewWrapper, "text/html", "UTF-8", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			// To set transparent background
			webView.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	

	/**
	 * @param textColorRGB the textColorRGB to set
	 */
	public static void setTextColorRGB(String textColorRGB) {
		TextFragment.textColorRGB = textColorRGB;
	}

	/**
	 * @param bgColorRGB the bgColorRGB to set
	 */
	public static void setBgColorRGB(String bgColorRGB) {
		TextFragment.bgColorRGB = bgColorRGB;
	}
}
