/*
 * Builds a type library description, a companion header file and wrapper code from Java classes,
 * either in batch mode from a settings file or through a dialog when no argument or a flag
 * argument is given. main reads the settings, sets the library UUID, classpath and UUID mappings,
 * then calls createTypeLibrary. createTypeLibrary runs analyzeClasses, which resets the shared
 * classesToAnalyze queue and classesAnalyzed map and builds one JavaToIdlWrapperGenerator per
 * class. The generators are then sorted by class name and asked to write their parts in fixed
 * section order. structClasses and mapAll are read once from system properties when the class
 * loads.
 */
package com.lantelio.java2com;

import com.lantelio.jintegra.Uuid;
import com.lantelio.jintegra.Version;

import java.awt.TextField;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PushbackReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Main class of the type library generator.
 */
public class Main {

    /**
     * Built once at class load from the help message and the library version, and printed when
     * more than one argument is given.
     */
    private static final String USAGE_TEXT = Messages.translate(Messages.MAIN_HELP_MESSAGE,Version.getVersion());

    /**
     * Work queue of Class objects still to be analyzed; analyzeClasses replaces it with a new
     * Vector on every run and drains it until empty.
     */
    public static Vector classesToAnalyze;
    /**
     * Maps each analyzed Class to its generator; reset by analyzeClasses and then iterated by
     * createTypeLibrary.
     */
    public static Hashtable classesAnalyzed; 
    /**
     * Fresh per JVM run; batch mode replaces it with the UUID from the settings file before any
     * output is written.
     */
    public static String typelibUuid = new Uuid() + "";
    /**
     * These classes are left out of the per-class IID lines in the header and written through
     * writeStruct instead.
     */
    public static Vector structClasses = new Vector();
    /**
     * True when the property is set at all, whatever its value; createTypeLibrary then saves the
     * name mappings of every generator.
     */
    public static boolean mapAll = (System.getProperty(decrypt("")) != null);
    
    // Read the ';'-separated struct class names from a system property
    static {
    	// Every failure here is swallowed, so loading Main never fails; a missing property leaves
    	// structClasses empty.
    	try {
    		String classes = System.getProperty(decrypt(""));
    		if(classes!=null) {
	    		classes = new String(classes);
	    		try {
		    		// Splits on ';' by repeatedly cutting off the head: "a.A;b.B" yields "a.A"
		    		// inside the loop and "b.B" after it.
		    		int sep = classes.indexOf(';');
		    		while(sep != -1) {
		    			String className = classes.substring(0,sep);
		    			try {
		    			// A name that cannot be loaded is printed to stderr and skipped, and the
		    			// rest of the list is still processed.
		    			structClasses.addElement(GenNetClassLoader.getClassForName(className));
		    			} catch(ClassNotFoundException cnfe){ System.err.println(cnfe); };
		    			classes = classes.substring(sep+1);
		    			sep = classes.indexOf(';');
		    		}
		    			try{
		    			// Loads the text after the last ';', or the whole value when there is no
		    			// ';'.
		    			structClasses.addElement(GenNetClassLoader.getClassForName(classes));
		    			}catch(ClassNotFoundException cnfe){ System.err.println(cnfe); }
	    		} catch (Exception e){}
    		}
    	} catch (Exception e){}
    }
    
    /**
     * Checks the arguments and either opens a dialog or generates
     * a type library from a settings file.
     * @param args Command-line args
     */
	public static void main(String[] args) throws ClassNotFoundException, IOException {
        
		// With no arguments the interactive dialog replaces batch generation.
		if (args.length == 0) {
		  MainDialog.main(args);
		  return;
		}    
		else if (args.length != 1) {
			System.out.println(USAGE_TEXT);
			return;
		}
		else if (args[0].equals(decrypt(""))) {
		  // A single argument equal to the decoded flag opens the other dialog variant instead of
		  // being read as a file.
		  ClassicMainDialog.main(args);
		  return;
		}
		else {
           try {
			   File file = new File(args[0]);
			   // A missing settings file prints a message and ends the JVM with status 0.
			   if (!file.exists()) {
				   System.err.println(Messages.SETTINGS_FILE_NOT_EXIST);
				   System.exit(0);
			   }
			   String filename = file.getPath();

			   FileInputStream fs = new FileInputStream(file);

			   // Only files with the decoded extension are processed; any other file is closed and
			   // main returns without generating anything.
			   if (filename.toLowerCase().endsWith(decrypt(""))) {
				   
				   // XmlElement parses the whole file from this two-character pushback reader, so
				   // the reader can be closed right after.
				   PushbackReader reader = new PushbackReader(new InputStreamReader(fs),2);
				   XmlElement elem = new XmlElement(reader);
				   reader.close();

				   NameMapping nm = new NameMapping(elem);
				   // An empty input element leaves nothing to analyze and is reported as a
				   // corrupted settings file.
				   if (nm.inputElement.text.length()==0) {
					   System.err.println(Messages.SETTINGS_FILE_NOT_EXIST_OR_CORRUPTED);
					   System.exit(0);
				   }	 
				   
				   // Concatenating with "" turns a missing attribute into the text "null" rather
				   // than throwing.
				   typelibUuid = nm.libraryElement.attributes.get(decrypt("")) + "";
				   
				   // Create the class loader
				   if (nm.classpathElement != null) {
				       Vector coll = new Vector();
				       // The classpath entries are collected into an array for GenNetClassLoader,
				       // which must exist before createTypeLibrary loads any class.
				       StringTokenizer st = new StringTokenizer(nm.classpathElement.text,"");

				       while (st.hasMoreTokens()) {
				           coll.add(st.nextToken());
				       }

				       GenNetClassLoader.createClassLoader((String[])coll.toArray(new String[0]));
				   }
				   
				   // UUID mappings must be in place before createTypeLibrary builds the
				   // generators.
				   JavaToIdlWrapperGenerator.setUuidMappings(nm.details);
				   // A null status field sends all progress messages to standard output.
				   createTypeLibrary(nm.libraryElement.attributes.get(decrypt("")) + "",nm.inputElement.text,nm.libraryElement.attributes.get(decrypt("")) + "",null,nm.renames);
			   } 
			   else {
				   fs.close();
				   return;
			   }
		   } catch (Exception e) {
			   // Any failure is printed with its stack trace and the run still ends through
			   // System.exit below.
			   System.out.println(e);
			   e.printStackTrace();
		   }
        }

        // The dialog branches return before this point, so only batch mode ends the JVM here.
        System.exit(0);
	}

	/**
	 * The jarfile text picks the source: blank means class files listed through File, a name with
	 * the decoded archive suffix means its entries, and anything else is a list of class names; a
	 * null listing returns the empty map.
	 */
	static Hashtable analyzeClasses(String jarfile, TextField statusText, String namespace, Hashtable nameMappings) throws ClassNotFoundException, IOException {
        JavaToIdlWrapperGenerator.setNameMappings(nameMappings);

        classesToAnalyze = new Vector();
        classesAnalyzed = new Hashtable();
        if (jarfile.trim().equals("")) {
            // Add all class files from the current directory
            File pwd = new File("");
            String[] files = pwd.list();
            if (files == null) return classesAnalyzed;
            else {
                for (int i=0; i < files.length; i++) {
                    if (files[i].endsWith(decrypt(""))) {
                        JavaToIdlWrapperGenerator.addTypeToAnalyze(GenNetClassLoader.getClassForName(files[i].substring(0,files[i].length()-decrypt("").length())));
                    }
                }
            }
        }
        else if (jarfile.trim().endsWith(decrypt(""))) {
            ZipFile zipFile = new ZipFile(jarfile);
            try {
                Enumeration e = zipFile.entries();
                while (e.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry)e.nextElement();
                    if (entry.isDirectory()) continue;
                    String filename = entry.getName();
                    // Entry paths become class names, so "a/b/C" plus the suffix loads "a.b.C";
                    // the archive is closed in finally even if loading a class throws.
                    filename = filename.replace('/','.');
                    if (filename.endsWith(decrypt(""))) {
                        JavaToIdlWrapperGenerator.addTypeToAnalyze(GenNetClassLoader.getClassForName(filename.substring(0,filename.length()-decrypt("").length())));
                    }
                }
            } finally {
                zipFile.close();
            }
        }
        else {
            StringTokenizer toks = new StringTokenizer(jarfile,decrypt(""));
            while (toks.hasMoreTokens()) {
                String cls = toks.nextToken();
                JavaToIdlWrapperGenerator.addTypeToAnalyze(GenNetClassLoader.getClassForName(cls));
            }
        }

        // Takes classes first in, first out and rereads the size after each generator is built, so
        // classes queued during analysis are handled in the same run.
        int idx = classesToAnalyze.size();
        while (idx > 0) {
            Class c = (Class)classesToAnalyze.firstElement();
            classesToAnalyze.removeElementAt(0);
            if (statusText != null) {
                statusText.setText(Messages.translate(Messages.ANALYZING_CLASS,c));
            }
            else
                System.out.println(Messages.translate(Messages.ANALYZING_CLASS,c));

            try {
                // A static initializer failure is reported and rethrown, aborting the whole run;
                // other exceptions propagate without a message.
                classesAnalyzed.put(c,new JavaToIdlWrapperGenerator(c,namespace));
            } catch (ExceptionInInitializerError e) {
                if (statusText != null) {
                  statusText.setText(Messages.translate(Messages.UNEXPECTED_EXCEPTION,e.getException()));
                }
                else
                    System.out.println(Messages.translate(Messages.UNEXPECTED_EXCEPTION,e.getException()));
				throw e;
            }
            idx = classesToAnalyze.size();
        }

	   return classesAnalyzed;
    }

     
	static void createTypeLibrary(String destDir, String jarfile, String libName, TextField statusText, Hashtable nameMappings) throws ClassNotFoundException, IOException {

        // Reset so the final message reflects warnings from this run only.
        JavaToIdlWrapperGenerator.compileWarning = false;
		classesAnalyzed = analyzeClasses(jarfile,statusText,libName,nameMappings);

		// Insertion sort by class name makes the output order independent of Hashtable order:
		// "b.B" inserted into ["a.A","c.C"] lands at index 1.
		Vector prioritisedClasses = new Vector();
		for (Enumeration e = classesAnalyzed.elements(); e.hasMoreElements();) {
			JavaToIdlWrapperGenerator newEntry = (JavaToIdlWrapperGenerator)e.nextElement();
			String itfName = newEntry.sourceClass.getName();

			boolean isAdded = false;
			for (int i=0; i < prioritisedClasses.size(); i++) {
				if (itfName.compareTo(((JavaToIdlWrapperGenerator)prioritisedClasses.elementAt(i)).sourceClass.getName()) < 0) {
					prioritisedClasses.insertElementAt(newEntry,i);
					isAdded = true;
					break;
				}
			}

			if (!isAdded) prioritisedClasses.addElement(newEntry);
		}

        // Name mappings are saved only when all classes are mapped
        if (mapAll) {
            Enumeration classIterator = prioritisedClasses.elements();
            while (classIterator.hasMoreElements())  ((JavaToIdlWrapperGenerator)classIterator.nextElement()).saveNameMappings();
        }


		if (statusText != null) {
		    statusText.setText(Messages.translate(Messages.CREATING_TYPE_LIB,libName));
		}
		else
			System.out.println(Messages.translate(Messages.CREATING_TYPE_LIB,libName));
            
        
		String idlName = libName;
		// The suffix is added only when missing, so both forms of the library name give the same
		// file.
		if (!libName.endsWith(decrypt("")))
			idlName += decrypt("");
		File file = new File(destDir,idlName);

		PrintStream ps = new PrintStream(new FileOutputStream(file));

		String typelibDesc = libName + decrypt("") + jarfile + decrypt("");
		// Keeps the description under 255 characters by cutting jarfile: for a 300-character
		// description and a 200-character jarfile, toDesc = 200 - 60 = 140 characters are kept and
		// a marker is appended.
		if (typelibDesc.length() >= 255) {
			int toDesc = jarfile.length() - (typelibDesc.length() - 240);
			String jf = toDesc > 0 ? jarfile.substring(0,toDesc) + decrypt("") : jarfile;
			if (jarfile.length() - (typelibDesc.length() - 240) > 0)
				typelibDesc = libName + decrypt("") + jf + decrypt("");
		}
		String coName = libName;
		ps.println("");
		ps.println(decrypt("") + typelibUuid + decrypt(""));
		ps.println(decrypt(""));
		ps.println(decrypt("") + typelibDesc + decrypt(""));
		ps.println("");
		ps.println(decrypt("") + coName + decrypt(""));
		ps.println(decrypt(""));
		ps.println("");
		ps.println(decrypt(""));

		// Write a header entry for each class
		for (Enumeration e = prioritisedClasses.elements(); e.hasMoreElements();)
			((JavaToIdlWrapperGenerator)e.nextElement()).writeHeader(ps);

		// Each section loops over all sorted generators, so every constant is written before any
		// interface definition.
		ps.println("");

		// Constants
		for (Enumeration e =prioritisedClasses.elements(); e.hasMoreElements();)
			((JavaToIdlWrapperGenerator)e.nextElement()).writeConstants(ps);

		// Interface definitions
		for (Enumeration e = prioritisedClasses.elements(); e.hasMoreElements();)
			((JavaToIdlWrapperGenerator)e.nextElement()).writeIdlInterface(ps);

        // The header file goes to the same directory under a fixed decoded name, overwriting any
        // existing file.
        File headerfile = new File(destDir,decrypt(""));
        PrintStream headerps = new PrintStream(new FileOutputStream(headerfile));

        if (JavaToIdlWrapperGenerator.namespacePrefix != "")
		headerps.println(decrypt("") + JavaToIdlWrapperGenerator.namespacePrefix + "");
 

        headerps.println(decrypt(""));
		headerps.println(decrypt(""));
		headerps.println("");

		headerps.println(decrypt(""));
		headerps.println(decrypt(""));
		headerps.println(decrypt(""));

		// One line with the IID of each class
        for (Enumeration e = prioritisedClasses.elements(); e.hasMoreElements();) {
			// One line per non-struct class pairs its name with its formatted IID.
			JavaToIdlWrapperGenerator tempGen = (JavaToIdlWrapperGenerator)e.nextElement();
			
			// Known struct classes are skipped here
			if (structClasses.contains(tempGen.sourceClass))
				continue;
			
			headerps.println(decrypt("") + tempGen.sourceClass.getName() + decrypt("") + JavaToIdlWrapperGenerator.formatUuid(tempGen.getIid()) + decrypt(""));
		}

		// Struct classes
		if (structClasses.size() > 0) {
			for (Enumeration e = prioritisedClasses.elements(); e.hasMoreElements();) {
				JavaToIdlWrapperGenerator tempGen = (JavaToIdlWrapperGenerator)e.nextElement();
				// writeStruct gets both streams, so struct classes add to the header and the
				// library file while both are still open.
				if (structClasses.contains(tempGen.sourceClass))
					tempGen.writeStruct(headerps,ps,typelibUuid);
			}
		}

		headerps.println(decrypt(""));
		headerps.println(decrypt(""));
		headerps.println(decrypt(""));
		headerps.println(decrypt(""));
		headerps.println("");
		headerps.println(decrypt(""));
		headerps.println(decrypt(""));
		headerps.println(decrypt(""));
		headerps.println("");
		headerps.println(decrypt(""));
		headerps.println(decrypt(""));
		headerps.println(decrypt(""));
		headerps.println(decrypt(""));
		headerps.println(decrypt(""));
		headerps.println("");
		headerps.println(decrypt(""));
		headerps.println(decrypt(""));
		headerps.println(decrypt(""));
		headerps.println(decrypt(""));
		headerps.println(decrypt(""));
		headerps.println("");
		headerps.close();

		// Generate the wrappers
		ps.println("");
		// Both files are closed before the wrappers are generated.
		ps.close();
		 for (Enumeration e = prioritisedClasses.elements(); e.hasMoreElements();)
		 	((JavaToIdlWrapperGenerator)e.nextElement()).generateWrapper(statusText,destDir);


        // The final message gets the warning text only when some generator set compileWarning
        // during this run.
        coName += decrypt("");

        String msg = coName;
        if (JavaToIdlWrapperGenerator.compileWarning) {
            msg += decrypt("");	
            msg += Messages.THERE_WERE_WARNINGS;
        }

        if (statusText != null) {
            statusText.setText(msg);
        }
        else
            System.out.println(msg);        

	}
    
    /**
     * Decodes an obfuscated string literal.
     */
    private static String decrypt(String val) {
        // Each character is XORed with one of five fixed key characters chosen by its index mod 5,
        // so the key repeats every five characters and applying the method twice gives back the
        // input.
        char keyID[] = val.toCharArray();
        int i = 0, len = keyID.length;
        while(i < len) {
            switch(i % 5) {
                case 0:keyID[i] = (char)(keyID[i] ^ '*');break;
                case 1:keyID[i] = (char)(keyID[i] ^ '\021');break;
                case 2:keyID[i] = (char)(keyID[i] ^ 'j');break;
                case 3:keyID[i] = (char)(keyID[i] ^ '\r');break;
                default:keyID[i] = (char)(keyID[i] ^ '@');break;
            }
            i++;
        }
        return new String(keyID);
    }
}
