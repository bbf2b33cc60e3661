package com.dorrotor.license;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.StringTokenizer;

import net.n3.nanoxml.m;
import net.n3.nanoxml.q;

/**
 * Parser for the XML licence file.
 */

class JintegraLicParser implements LicenseLoader {
    private JintegraCrypto crypto = null;
    private String serial = "";
    private String signature = "";
    // true until the licence has been read once
    private static boolean parsed = true;

    protected JintegraLicParser() {
    }

    private void readLicense(String source, InputStream stream) {
        try {
            net.n3.nanoxml.g builder = q.a();
            builder.a(m.a(source, stream));
            for (Enumeration elements = ((net.n3.nanoxml.e) builder.e()).e();
                 elements.hasMoreElements(); ) {
                net.n3.nanoxml.e product = (net.n3.nanoxml.e)
                        elements.nextElement();
                if (product.c().equals(decodeString(""))) {
                    serial = product.o();
                    initCrypto(serial);
                }
                if (product.c().equals(decodeString(""))) {
                    signature = product.o();
                    JintegraHelpers.checkSignature(signature);
                }
                if (product.c().equals(decodeString(""))) {
                    for (Enumeration children = product.e();
                         children.hasMoreElements(); ) {
                        net.n3.nanoxml.e child = (net.n3.nanoxml.e)
                                children.nextElement();
                        if (child.c().equals(decodeString(""))) {
                            registerEntry(child.o(),
                                    child.e(decodeString(""), ""));
                        }
                        if (child.c().equals(decodeString(""))) {
                            String encrypted = child.o();
                            JintegraHelpers.cryptoData = (com.dorrotor.license.Acme
                                    .Crypto.a
                                    .a
                                    (com.dorrotor.license.Acme.Crypto.a
                                            .b(crypto.decrypt(encrypted))));
                        }
                        if (child.c().equals(decodeString(""))) {
                            readProducts(child);
                        }
                    }
                }
            }
        } catch (Exception exception) {
            JintegraHelpers.logException(exception);
            throw (new LicenseException(decodeString("")));
        }
    }

    /**
     * Reads the licence from the given stream the first time it is called;
     * later calls do nothing.
     *
     * @param      source
     *                  the source name passed to the XML reader
     * @param      stream
     *                  the licence data
     */

    protected void loadLicense(String source, InputStream stream) {
        try {
            if (parsed) {
                readLicense(source, stream);
                parsed = false;
            }
        } catch (Exception exception) {
            JintegraHelpers.logException(exception);
            throw (new LicenseException(decodeString("")));
        }
    }

    private void readProducts(net.n3.nanoxml.e e) {
        try {
            SecureVector v = new SecureVector();
            for (Enumeration elements = e.e(); elements.hasMoreElements(); ) {
                net.n3.nanoxml.e product = (net.n3.nanoxml.e)
                        elements.nextElement();
                if (product.c().equals(decodeString(""))) {
                    JintegraProductSpecificLicenseImpl newLicense = new
                            JintegraProductSpecificLicenseImpl();
                    newLicense.productVersion = serial;
                    newLicense.productEdition = signature;
                    readProductHeader(product, newLicense);
                    readProductData(product, newLicense);
                    readProductFields(product, newLicense);
                    v.addElement(this, newLicense);
                }
            }
            Container.put(decodeString(""), v);
        } catch (Exception exception) {
            JintegraHelpers.logException(exception);
            throw (new LicenseException(decodeString("")));
        }
    }

    private void registerEntry(String providerPath, String entry) {
        String path = crypto.decrypt(providerPath);
        if (!entry.equals(""))
            entry = crypto.decrypt(entry);
        LicenseEntry le = new LicenseEntry();
        int index = 1;
        StringTokenizer st = new StringTokenizer(path, "");
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            switch (index) {
                case 1:
                    le.provider = token;
                    break;
                case 2:
                    le.name = token;
                    break;
            }
            index++;
        }
        le.entry = entry;
        Container.put(decodeString(""), le);
    }

    private void initCrypto(String key) {
        JintegraConstants jc = new JintegraConstants();
        String str = (jc.getConstant(decodeString(""), this) +
                jc.getConstant(decodeString(""), this) +
                jc.getConstant(decodeString(""), this) +
                jc.getConstant(decodeString(""), this) +
                jc.getConstant(decodeString(""), this) +
                jc.getConstant(decodeString(""), this) +
                jc.getConstant(decodeString(""), this) +
                decodeString("") + key);
        crypto = new JintegraCrypto(str);
    }

    private void readProductHeader(net.n3.nanoxml.e product, JintegraProductSpecificLicenseImpl newLicense) {
        String productName = product.e(decodeString(""), "");
        String productKey = product.e(decodeString(""), "");
        newLicense.productName = productName;
        newLicense.productKey = productKey;
    }

    private void readProductData(net.n3.nanoxml.e product, JintegraProductSpecificLicenseImpl newLicense) {
        for (Enumeration elements = product.e(); elements.hasMoreElements(); ) {
            net.n3.nanoxml.e data = (net.n3.nanoxml.e)
                    elements.nextElement();
            if (data.c().equals(decodeString(""))) {
                String content = data.o();
                newLicense.parseLicense(crypto.decrypt(content));
            }
        }
    }

    private void readProductFields(net.n3.nanoxml.e product, JintegraProductSpecificLicenseImpl newLicense) {
        for (Enumeration elements = product.e(); elements.hasMoreElements(); ) {
            net.n3.nanoxml.e data = (net.n3.nanoxml.e)
                    elements.nextElement();
            if (data.c().equals(decodeString(""))) {
                String idContent = data.o();
                newLicense.customerId = crypto.decrypt(idContent);
            }
            if (data.c().equals(decodeString(""))) {
                String nameContent = data.o();
                newLicense.customerName = crypto.decrypt(nameContent);
            }
        }
    }

    private static String decodeString(String args) {
        char[] c = args.toCharArray();
        int len = c.length;
        for (int i = 0; i < len; i++) {
            c[i] = (char) (c[i] ^ (i % 5 == 0 ? 0x4 : i % 5 == 1 ? 0x65 : i % 5 == 2 ? 0x29 : i % 5 == 3 ? 0x1c : 0x60));
        }
        return new String(c);
    }
}
