package com.lantelio.spi;

/**
 * Where the runtime reads its settings.
 */
public interface PropertySource {
	/**
	 * Settings are read by name as text.
	 */
	String getStringProperty(String name);
}
