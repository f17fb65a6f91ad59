package com.ixberia.rgc.android.parser;

import java.util.Map;

/**
 * Parent of a PropertiesDelegate; it receives the map of a properties element (Strings and
 * Screens by key).
 */
public interface PropertiesDelegateParent {

	public void propertiesParsed(Map<String, Object> properties);
}
