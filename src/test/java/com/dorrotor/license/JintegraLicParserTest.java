package com.dorrotor.license;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

/**
 * Loading the licence file; its tags are hidden (empty) names, so no tag of a real file matches.
 */
class JintegraLicParserTest {

	private static void load(String xml) {
		new JintegraLicParser().loadLicense("licence.xml", new ByteArrayInputStream(xml.getBytes()));
	}

	@Test
	void malformedXmlIsRefusedAndWellFormedXmlLoadsNothingOncePerJvm() {
		// The closing tag is cut short, so the parse fails.
		assertThrows(LicenseException.class, () -> load("<licence><serial>1</serial"));
		load("<licence><serial>1</serial><signature>c2ln</signature><products><product name=\"p\"/></products></licence>");
		// Well-formed input still stores nothing, since no tag name in it matches.
		assertNull(Container.getValue(""));
		// after one parse, later loads read nothing
		load("<licence><serial>1</serial");
		// Even malformed input is no longer refused once one parse has run.
		assertNull(Container.getValue(""));
	}

	@Test
	void anySignatureIsRefusedWithoutTheKeyThatVerifiesIt() {
		assertThrows(LicenseException.class, () -> JintegraHelpers.checkSignature("c2lnbmF0dXJl"));
	}

	@Test
	void productDataWithoutTheDigestOfNameAndVersionIsRefused() {
		JintegraProductSpecificLicenseImpl license = new JintegraProductSpecificLicenseImpl();
		license.productName = "p";
		// Product data without the digest part is refused.
		assertThrows(LicenseException.class, () -> license.parseLicense("T30"));
	}

	@Test
	void theLicenceStoreAnswersOnlyALicenseLoader() {
		SecureVector v = new SecureVector();
		// Only a license loader may ask; a plain Object as caller is refused.
		assertThrows(RuntimeException.class, () -> v.countElements(new Object()));
	}
}
