package com.ixberia.rgc.android.lawine;

import com.ixberia.rgc.android.model.Screen;

/**
 * The avalanche report. LawineActivity reads the report from the screen's properties.
 */
public class LawineScreen extends Screen {

	private static final long serialVersionUID = 8561139299896625883L;
}
