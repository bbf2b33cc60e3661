package com.dorrotor.license;

import com.lantelio.jintegra.Version;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;

/**
 * Command line tool that shows the installed licenses and adds or removes the license entry
 * of a jar file.
 */
public class JintegraLicenseTool implements LicenseLoader {

    //Empty text constants.
    protected static final String textAlpha = "";
    protected static final String textBravo = "";
    protected static final String textCharlie = "";
    protected static final String textDelta = "";
    protected static final String textEcho = "";
    protected static final String textFoxtrot = "";
    protected static final String textGolf = "";
    protected static final String textHotel = "";
    protected static final String textIndia = "";
    protected static final String textJuliett = "";
    protected static final String textKilo = "";
    protected static final String textLima = "";
    protected static final String textMike = "";
    protected static final String textNovember = "";
    protected static final String textOscar = "";
    protected static final String textPapa = "";
    protected static final String textQuebec = "";
    protected static final String textRomeo = "";
    protected static final String textSierra = "";
    protected static final String textTango = "";
    protected static final String textUniform = "";
    protected static final String textVictor = "";
    protected static final String textWhiskey = "";
    protected static final String textXray = "";

    protected String tempDir = System.getProperty(decode(""));

    protected JintegraLicenseTool() {
    }

    protected void execute(String[] args) {
        dispatchArgs(args);
    }

    /**
     * This method is the driver. It dispatches the command line parameters to an appropriate method to handle
     * the supported operations.
     *
     * @param args The command line parameters
     */
    private void dispatchArgs(String[] args) {
        //If no arguements are passed in this method displays usage and returns.
        if (args.length == 0) {
            System.err.println(decode(""));
            return;
        }

        if (args[0].equals(decode(""))) {
            printVersion();
            //Check number of command line arguements
            if (args.length == 2) {
                System.err.println(decode("") + args[1] + decode(""));
                //Check if the jar file already contains the entry
                if (!jarContainsEntry(args[1])) {
                    System.err.println(decode("") + args[1] + "");
                    System.err.println(decode(""));
                    return;
                }
            } else {
                System.err.println(decode(""));
                //Check if the jar file already contains the entry
                if (!jarContainsEntry(decode(""))) {
                    System.err.println(decode(""));
                    System.err.println(decode(""));
                    return;
                }
                System.err.println(decode(""));
                if (!jarContainsEntry(decode(""))) {
                    System.err.println(decode(""));
                    System.err.println(decode(""));
                    return;
                }
            }

            try {
                //Display the license properties
                JintegraLicenseManager jLicMan = new JintegraLicenseManager();
                jLicMan.loadLicense();
                SecureVector sv = (SecureVector) Container.getValue(decode(""));
                System.err.println();
                System.err.println(decode(""));
                System.err.println(decode(""));
                for (int i = 0; i < sv.countElements(this); i++) {
                    //Print each license
                    printLicense((JintegraProductSpecificLicenseImpl) sv.elementAt(this, i));
                    System.err.println(decode(""));
                }
            } catch (Exception e) {
                System.err.println(decode(""));
                System.err.println(decode(""));
                System.exit(0);
            }
            return;
        } else if (args[0].equals(decode(""))) {
            System.err.println(decode(""));
            System.err.println(decode(""));
            return;
        } else if (args[0].equals(decode(""))) {
            System.err.println(decode(""));
            System.err.println(decode(""));
            return;
        } else if (args[0].equals(decode(""))) {
            try {
                printVersion();
                System.err.println(decode(""));
                //Check number of command line arguements
                if (args.length == 2) {
                    System.err.println(decode("") + args[1] + decode(""));
                    //Add license file
                    installLicense(args[1]);
                    deleteTempFile();
                    System.err.println(decode(""));
                    return;
                } else {
                    System.err.println(decode(""));
                    //Add license file
                    installLicense(decode(""));
                    System.err.println(decode(""));
                }

                installLicense(decode(""));
                deleteTempFile();
                System.err.println(decode(""));
            } catch (Exception e) {
                System.err.println(decode("") + e.getMessage());
                e.printStackTrace();
            }
        } else if (args[0].equals(decode(""))) {
            try {
                printVersion();
                System.err.println(decode(""));
                //Check number of command line arguements
                if (args.length == 2) {
                    System.err.println(decode("") + args[1] + decode(""));
                    copyJarEntries(args[1]);
                    return;
                }
                System.err.println(decode(""));
                copyJarEntries(decode(""));
                System.err.println(decode(""));

                copyJarEntries(decode(""));
            } catch (Exception e) {
                System.err.println(decode("") + e.getMessage());
                e.printStackTrace();
            }
        } else {
            System.err.println(decode("") + args[0]);
            System.err.println(decode(""));
        }
    }

    private void printLicense(JintegraProductSpecificLicenseImpl lic) {

        System.err.println(decode("") + lic.productName);
        System.err.println(decode("") + lic.licenseStruct.validity);
        System.err.println(decode("") + Version.getVersion());
        System.err.println(decode("") + lic.productVersion);
        System.err.println(decode("") + lic.productEdition);
        System.err.println(decode("") + lic.licenseStruct.licenseType);

        if (lic.licenseStruct.licenseType.equals(decode(""))) {
            System.err.println(decode("") + lic.licenseCount + decode(""));

            //Check expired
            if (isExpired(lic.licenseStruct.issueTime, lic.licenseCount)) {
                System.err.println(decode(""));
            }
        }

        //Print date
        Date d = new Date(Long.parseLong(lic.licenseStruct.issueTime));
        System.err.println(decode("") + DateFormat.getDateInstance(DateFormat.LONG).format(d));
    }

    private void printVersion() {
        //Print version
        System.err.println(decode("") + Version.getVersion() + decode(""));
    }

    private boolean isExpired(String licstuff, int expireIn) {
        try {
            Date d = new Date(Long.parseLong(licstuff));
            long seconds = (new Date().getTime() - d.getTime()) / 1000;
            if (seconds > (expireIn * 24 * 60 * 60)) return true;
            else return false;
        } catch (NumberFormatException ex) {
            //An unreadable date counts as expired
            return true;
        }
    }

    public static void main(String[] args) {
        try {
            JintegraLicenseTool licTool = new JintegraLicenseTool();
            licTool.execute(args);
        } catch (Exception e) {
            System.err.println(decode(""));
            System.err.println(decode("") + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Copies the catalog file without the section that starts with the entry line of the given product,
     * then replaces the catalog file with the copy.
     */
    private void removeLicenseEntry(String prodName) throws FileNotFoundException, IOException {
        String jintDir = JintegraHelpers.findDirectoryContaining(decode(""));

        if (null == jintDir) {
            System.err.println(decode(""));
            System.err.println(decode(""));
            System.exit(0);
        }

        String removeEntry = decode("") + prodName + "" + decode("");
        File infoCatFile = new File(jintDir + JintegraHelpers.fileSeparator + decode(""));
        FileInputStream fin = new FileInputStream(infoCatFile);
        BufferedInputStream bin = new BufferedInputStream(fin);
        BufferedReader in = new BufferedReader(new InputStreamReader(bin));

        File tmpFile = new File(jintDir + JintegraHelpers.fileSeparator + decode(""));
        boolean tmpFileExists = tmpFile.exists();
        if (tmpFileExists) {
            tmpFile.delete();
        }
        tmpFile.createNewFile();
        FileOutputStream fout = new FileOutputStream(tmpFile);
        BufferedOutputStream bout = new BufferedOutputStream(fout);
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(bout));

        boolean copy = true;
        String line;
        boolean found = false; //Set if prefix contents were found
        while ((line = in.readLine()) != null) {          //Process each line
            boolean startTok = line.equals(removeEntry);
            if (startTok) {
                found = true;
                copy = false; //Turn off copying
            }

            //If the line needs to be copied.
            if (copy) {
                line += "\n";
                out.write(line, 0, line.length());
            }

            if (!copy) {
                boolean endTok = line.equals(decode(""));
                //Reached end of section
                if (endTok) {
                    copy = true; //Turn copying on
                }
            }
        }

        //Flush files, close files, make sure no dangling references, so that the files
        // can be deleted.
        out.flush();
        in.close();
        bin.close();
        fin.close();
        fout.close();
        bout.close();
        out.close();
        out = null;
        fout = null;
        bout = null;
        fout = null;
        in = null;
        bin = null;
        fin = null;
        System.gc();
        infoCatFile.delete();
        tmpFile.renameTo(infoCatFile);

        if (!found) {
            System.err.println(decode("") + prodName + decode(""));
            System.err.println(decode(""));
            System.exit(0);
        } else {
            System.err.println(decode("") + prodName + decode(""));
        }

    }

    private class ProdSnippetInfo {
        public String prodSnippet = "";
        public String releaseSnippet = "";
        public String editionSnippet = "";
        public String secretSnippet = "";
        public String endSnippet = "";
        public boolean deleted = false;
    }

    /**
     * Collects the product sections of one catalog file and writes them into a copy of the
     * catalog file, which then replaces the catalog file.
     */
    private void updateLicenseFile() throws FileNotFoundException, IOException {
        String jintDir = JintegraHelpers.findDirectoryContaining(decode(""));

        if (null == jintDir) {
            System.err.println(decode(""));
            System.err.println(decode(""));
            System.exit(0);
        }

        Vector v = new Vector();

        String removeEntry = null;

        //First pass, collect the product sections and the entry on line 3
        File infoCatFile = new File(jintDir + JintegraHelpers.fileSeparator + decode(""));
        boolean infoCatFile_exists = infoCatFile.exists();
        if (!infoCatFile_exists) {
            System.err.println(decode(""));
            System.err.println(decode(""));
            System.err.println(decode(""));
            System.exit(0);
        }

        FileInputStream fin = new FileInputStream(infoCatFile);
        BufferedInputStream bin = new BufferedInputStream(fin);
        BufferedReader in = new BufferedReader(new InputStreamReader(bin));

        String line;
        int counter = 1;
        boolean jValExists = true;
        ProdSnippetInfo pSI = new ProdSnippetInfo();

        while ((line = in.readLine()) != null) {          //Process each line
            if (3 == counter) {
                removeEntry = line;
            }

            boolean prodSnippet = hasPrefix(decode(""), line);
            if (prodSnippet) {
                pSI.prodSnippet = decode("") + line;
                jValExists = false;
            }
            prodSnippet = hasPrefix(decode(""), line);
            if (prodSnippet) {
                pSI.releaseSnippet = decode("") + line;
            }
            prodSnippet = hasPrefix(decode(""), line);
            if (prodSnippet) {
                pSI.editionSnippet = decode("") + line;
            }
            prodSnippet = hasPrefix(decode(""), line);
            if (prodSnippet) {
                pSI.secretSnippet = decode("") + line;
            }
            prodSnippet = line.equals(decode(""));
            if (prodSnippet) {
                pSI.endSnippet = decode("") + line;
                v.addElement(pSI);
                pSI = new ProdSnippetInfo();
            }
            counter++;
        }

        if (jValExists) {
            System.err.println(decode(""));
            System.err.println(decode(""));
            System.err.println(decode(""));
            System.exit(0);
        }

        String jintDir2 = JintegraHelpers.findDirectoryContaining(decode(""));

        if (null == jintDir2) {
            System.err.println(decode(""));
            System.err.println(decode(""));
            System.exit(0);
        }

        File infoCatFile2 = new File(jintDir2 + JintegraHelpers.fileSeparator + decode(""));
        FileInputStream fin2 = new FileInputStream(infoCatFile2);
        BufferedInputStream bin2 = new BufferedInputStream(fin2);
        BufferedReader in2 = new BufferedReader(new InputStreamReader(bin2));

        File tmpFile = new File(jintDir2 + JintegraHelpers.fileSeparator + decode(""));
        boolean tmpFileExists = tmpFile.exists();
        if (tmpFileExists) {
            tmpFile.delete();
        }
        tmpFile.createNewFile();
        FileOutputStream fout = new FileOutputStream(tmpFile);
        BufferedOutputStream bout = new BufferedOutputStream(fout);
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(bout));
        boolean copy2 = true;
        boolean found = false; //Set if prefix contents were found
        counter = 1;

        while ((line = in2.readLine()) != null) {          //Process each line
            if (9 == counter) {
                boolean match = line.equals(removeEntry);
                if (!match) {
                    System.err.println(decode(""));
                    System.err.println(decode(""));
                    System.err.println(decode(""));
                    System.err.println(decode(""));
                    System.err.println(decode(""));
                    out.flush();
                    fout.close();
                    bout.close();
                    out.close();
                    out = null;
                    bout = null;
                    fout = null;
                    System.gc();
                    tmpFile.delete();
                    System.exit(0);
                }
            }
            boolean startTok = hasPrefix(decode(""), line);

            if (startTok) {
                for (int i = 0; i < v.size(); i++) {
                    ProdSnippetInfo pSI2 = (ProdSnippetInfo) v.elementAt(i);

                    boolean match = pSI2.prodSnippet.equals(line);
                    if (match) {
                        found = true;
                        copy2 = false; //Turn off copying

                        pSI2.prodSnippet += "\n";
                        pSI2.releaseSnippet += "\n";
                        pSI2.editionSnippet += "\n";
                        pSI2.secretSnippet += "\n";
                        pSI2.endSnippet += "\n";

                        out.write(pSI2.prodSnippet, 0, pSI2.prodSnippet.length());
                        out.write(pSI2.releaseSnippet, 0, pSI2.releaseSnippet.length());
                        out.write(pSI2.editionSnippet, 0, pSI2.editionSnippet.length());
                        out.write(pSI2.secretSnippet, 0, pSI2.secretSnippet.length());
                        out.write(pSI2.endSnippet, 0, pSI2.endSnippet.length());
                        pSI2.deleted = true;
                    }
                }
            }

            boolean endSnippet = line.equals(decode(""));
            if (endSnippet) {
                if (!found) {
                    //Write every section that was not written yet
                    for (int i = 0; i < v.size(); i++) {
                        ProdSnippetInfo pSI2 = (ProdSnippetInfo) v.elementAt(i);
                        if (!pSI2.deleted) {
                            pSI2.prodSnippet += "\n";
                            pSI2.releaseSnippet += "\n";
                            pSI2.editionSnippet += "\n";
                            pSI2.secretSnippet += "\n";
                            pSI2.endSnippet += "\n";

                            out.write(pSI2.prodSnippet, 0, pSI2.prodSnippet.length());
                            out.write(pSI2.releaseSnippet, 0, pSI2.releaseSnippet.length());
                            out.write(pSI2.editionSnippet, 0, pSI2.editionSnippet.length());
                            out.write(pSI2.secretSnippet, 0, pSI2.secretSnippet.length());
                            out.write(pSI2.endSnippet, 0, pSI2.endSnippet.length());
                        }
                    }
                }
            }

            //If the line needs to be copied.
            if (copy2) {
                line += "\n";
                out.write(line, 0, line.length());
            } else {
                endSnippet = line.equals(decode(""));
                //Reached end of section
                if (endSnippet) {
                    copy2 = true;
                }
            }
            counter++;
        }

        //Flush files, close files, make sure no dangling references.
        out.flush();
        in2.close();
        bin2.close();
        fin2.close();
        fout.close();
        bout.close();
        out.close();
        in.close();
        bin.close();
        fin.close();
        out = null;
        fout = null;
        bout = null;
        fout = null;
        in2 = null;
        bin2 = null;
        fin2 = null;
        in = null;
        bin = null;
        fin = null;
        System.gc();
        infoCatFile2.delete();
        tmpFile.renameTo(infoCatFile2);
    }

    private boolean hasPrefix(String prefix, String line) {
        boolean ret = false;
        //Prefix is not shorter than the line.
        if (prefix.length() >= line.length()) {
            return ret;
        }
        String s = line.substring(0, prefix.length());
        if (line.substring(0, prefix.length()).equals(prefix)) {
            ret = true;
        }
        return ret;
    }

    /**
     * This method extracts one entry of the specified jar file into the temporary directory.
     *
     * @param fileName The name of the jar or zip file or the java VM variable containing a filename to jar.
     */
    private void extractEntry(String fileName) throws Exception {
        try {
            String cpEntry = JintegraHelpers.resolvePath(fileName);
            if (null == cpEntry) {
                System.err.println(decode("") + fileName + decode(""));
                System.err.println(decode("") + fileName +
                        decode(""));
                System.err.println(decode(""));
                System.err.println(decode(""));
                System.exit(0);
            }

            File origFile = new File(cpEntry);
            JarFile jarFile = new JarFile(origFile);
            JarEntry jarEntry = jarFile.getJarEntry(decode(""));
            if (null == jarEntry) {
                System.err.println(decode("") + fileName);
                System.err.println(decode(""));
                System.err.println(decode(""));
                System.exit(0);
            }

            File outputFile = new File(tempDir + JintegraHelpers.fileSeparator + decode(""));
            FileOutputStream fout = new FileOutputStream(outputFile);
            InputStream iStream = jarFile.getInputStream(jarEntry);
            int k;
            byte[] BUFFER = new byte[1024];
            while ((k = iStream.read(BUFFER)) != -1) {
                fout.write(BUFFER, 0, k);
            }
            jarFile.close();
            jarFile = null;
            iStream.close();
            iStream = null;
            fout.flush();
            fout.close();
            fout = null;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * This method deletes temporary files.
     */
    private void deleteTempFiles() {
        String tempName = JintegraHelpers.resolvePath(decode(""));

        if (null != tempName) {
            File tempFile = new File(tempName);
            boolean tempFileExists = tempFile.exists();
            if (tempFileExists) {
                tempFile.delete();
            }
        }

        String tempName2 = JintegraHelpers.resolvePath(decode(""));

        if (null != tempName2) {
            File tempFile = new File(tempName2);
            boolean tempFileExists = tempFile.exists();
            if (tempFileExists) {
                tempFile.delete();
            }
        }
    }

    /**
     * This method deletes the temporary file.
     */
    private void deleteTempFile() {
        String tempName = JintegraHelpers.resolvePath(decode(""));

        if (null != tempName) {
            File tempFile = new File(tempName);
            boolean tempFileExists = tempFile.exists();
            if (tempFileExists) {
                tempFile.delete();
            }
        }
    }

    /**
     * This method adds the license file as a new entry to the specified jar file.
     *
     * @param fileName The name of the jar or zip file or the java VM variable containing a filename to jar.
     */
    private void installLicense(String fileName) throws Exception {
        try {
            //Stop if the jar already contains the entry.
            if (jarContainsEntry(fileName)) {
                System.err.println(decode("") + fileName);
                System.err.println(decode(""));
                System.exit(0);
            }
            rebuildJar(fileName);
        } catch (ZipException ze) {
            System.err.print(decode("") + fileName + decode(""));
            System.err.println(decode(""));
	    throw ze;
        } catch (Exception e) {
            throw e;
        }
    }


    /**
     * This method checks if the specified jar file already contains the entry.
     *
     * @param fileName The name of the jar or zip file or the java VM variable containing a filename to jar.
     * @return true if the jar file contains the entry otherwise false.
     */
    private boolean jarContainsEntry(String fileName) {
        boolean ret = false;
        try {
            String cpEntry = JintegraHelpers.resolvePath(fileName);
            if (null == cpEntry) {
                System.err.println(decode("") + fileName + decode(""));
                System.err.println(decode("") + fileName +
                        decode(""));
                System.exit(0);
            }
            File origFile = new File(cpEntry);
            JarFile jarFile = new JarFile(origFile);
            JarEntry jarEntry = jarFile.getJarEntry(decode(""));
            if (null != jarEntry) {
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Writes output jar with one new file added
     *
     * @param fileName The name of the jar or zip file or the java VM variable containing a filename to jar.
     */
    private void rebuildJar(String fileName) throws Exception {

        try {
            System.gc();
            String cpEntry = JintegraHelpers.resolvePath(fileName);
            if (null == cpEntry) {
                System.err.println(decode("") + fileName + decode(""));
                System.err.println(decode("") + fileName +
                        decode(""));
                System.exit(0);
            }
            File origFile = new File(cpEntry);
            File outputFile = new File(cpEntry + decode(""));
            String licenseName = JintegraHelpers.resolvePath(decode(""));
            if (null == licenseName) {
                System.err.println(decode(""));
                System.err.println(decode(""));
                System.exit(0);
            }

            File licenseFile = new File(licenseName);
            JarFile jarFile = new JarFile(origFile);
            jarFile.getManifest();
            JarOutputStream jos = new JarOutputStream(new FileOutputStream(outputFile));
            byte buffer[] = new byte[1024];
            int bytesRead;

            // Open the license file for reading
            FileInputStream fis = new FileInputStream(licenseFile);

            // Create a new entry in the output file
            JarEntry je = new JarEntry(decode(""));
            jos.putNextEntry(je);

            // Write the contents of the entry into the output file
            while ((bytesRead = fis.read(buffer)) != -1) {
                jos.write(buffer, 0, bytesRead);
            }
            fis.close();
            fis = null;

            Enumeration enu = jarFile.entries();
            //Write the contents of old jar file into new jar file.
            while (enu.hasMoreElements()) {
                ZipEntry zipEntry = (JarEntry) enu.nextElement();
                if (!zipEntry.getName().equals(decode(""))) {
                    //The following code simply copy an existing entry in the
                    //comrpessed file to the new one
                    InputStream incomingfile = jarFile.getInputStream(zipEntry);
                    jos.putNextEntry(zipEntry);

                    //write rest of the data
                    while (true) {
                        if ((bytesRead = incomingfile.read(buffer)) != -1) {
                            jos.write(buffer, 0, bytesRead);
                        } else {
                            break;
                        }
                    }
                }
            }
            jos.close();
            jos = null;
            fis = null;
            jarFile.close();
            jarFile = null;
            enu = null;
            outputFile = null;

            //copy the old file over onto it
            replaceFile(fileName);
        }//Cath all checked exceptions including FileNotFound etc
        catch (Exception e) {
            throw e;
        }
    }

    /**
     * Copy contents of temporary jar over the specified jar file.
     *
     * @param fileName The name of the jar or zip file or the java VM variable containing a filename to jar.
     */
    private void replaceFile(String fileName) throws Exception {
        try {
            System.gc();
            //copy the old file over onto it
            String destFilePath = JintegraHelpers.resolvePath(fileName);
            String inputFilePath = JintegraHelpers.resolvePath(fileName + decode(""));
            FileInputStream fin = new FileInputStream(inputFilePath);
            FileOutputStream fout = new FileOutputStream(destFilePath);
            byte buffer[] = new byte[1024];
            int bytesRead;
            while (true) {
                if ((bytesRead = fin.read(buffer)) != -1) {
                    fout.write(buffer, 0, bytesRead);
                } else {
                    break;
                }
            }
            fin.close();
            fin = null;
            fout.close();
            fout = null;
            fout = null;
            fin = null;
            System.gc();
            //Delete old file.
            File file = new File(inputFilePath);
            file.delete();
            file = null;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Copy all entries but one named entry from the original jar into a new jar,
     * then copy the new jar over the original.
     *
     * @param fileName The name of the jar or zip file or the java VM variable containing a filename to jar.
     */
    private void copyJarEntries(String fileName) throws Exception {
        try {
            System.gc();
            String cpEntry = JintegraHelpers.resolvePath(fileName);
            if (null == cpEntry) {
                System.err.println(decode("") + fileName + decode(""));
                System.err.println(decode("") + fileName +
                        decode(""));
                System.exit(0);
            }
            File origFile = new File(cpEntry);
            JarFile jarFile = new JarFile(origFile);

            File outputFile = new File(cpEntry + decode(""));
            jarFile.getManifest();
            JarOutputStream jos = new JarOutputStream(new FileOutputStream(outputFile));
            byte buffer[] = new byte[1024];
            int bytesRead;

            Enumeration enu = jarFile.entries();
            //Write the contents of old jar file into new jar file.
            while (enu.hasMoreElements()) {
                ZipEntry zipEntry = (JarEntry) enu.nextElement();
                if (!zipEntry.getName().equals(decode(""))) {
                    //The following code simply copy an existing entry in the
                    //comrpessed file to the new one
                    InputStream incomingfile = jarFile.getInputStream(zipEntry);
                    jos.putNextEntry(zipEntry);

                    //write rest of the data
                    while (true) {
                        if ((bytesRead = incomingfile.read(buffer)) != -1) {
                            jos.write(buffer, 0, bytesRead);
                        } else {
                            break;
                        }
                    }
                }
            }
            jos.close();
            jos = null;
            jarFile.close();
            jarFile = null;
            enu = null;
            outputFile = null;

            //copy the old file over onto it
            replaceFile(fileName);
        }//Cath all checked exceptions including FileNotFound etc
        catch (Exception e) {
            throw e;
        }
    }

    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int charslen = chars.length;
        for (int i = 0; i < charslen; i++) {
            int pos = i;
            char ch = chars[pos];
            switch((i % 5)) {
                case 0: chars[pos] = (char) (ch ^ 0x13);
                break;
                
                case 1: chars[pos] = (char) (ch ^ 0x38);
                break;
                
                case 2: chars[pos] = (char) (ch ^ 0x3f);
                break;
                
                case 3: chars[pos] = (char) (ch ^ 0x3e);
                break;
                
                default: chars[pos] = (char) (ch ^ 0x47);
                break;
                
            }
        }
        
        return new String(chars);
    }
}
