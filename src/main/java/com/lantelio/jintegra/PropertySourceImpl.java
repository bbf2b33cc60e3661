package com.lantelio.jintegra;

import com.lantelio.spi.PropertySource;

/**
 * The default PropertySource: the system properties. An empty name is never set.
 */
class PropertySourceImpl implements PropertySource {
	public String getStringProperty(String name) {
		// System.getProperty throws on an empty key. Null is returned here instead.
		return name.length() == 0 ? null : System.getProperty(name);
	}
}
