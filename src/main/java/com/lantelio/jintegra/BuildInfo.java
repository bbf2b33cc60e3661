package com.lantelio.jintegra;

import java.io.InputStream;
import java.util.Properties;

/**
 * The name and version of this build, as the pom gives them.
 */
final class BuildInfo {
	static final String version;
	static final String banner;

	static {
		Properties properties = new Properties();
		try {
			InputStream in = BuildInfo.class.getResourceAsStream("build-info.properties");
			try {
				// A missing resource makes in null, which fails here.
				properties.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any failure here fails class initialisation, so every use of BuildInfo throws.
			throw new ExceptionInInitializerError(e);
		}
		version = properties.getProperty("version");
		// A missing name property gives a banner starting with "null".
		banner = properties.getProperty("name") + " " + version;
	}
}
