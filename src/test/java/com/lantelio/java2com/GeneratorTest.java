package com.lantelio.java2com;

import static org.junit.jupiter.api.Assertions.*;

import com.lantelio.jintegra.Dispatch;
import com.lantelio.jintegra.Loopback;
import com.lantelio.jintegra.Version;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.jar.*;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/**
 * Main cannot initialise (Main.java:32 reads System.getProperty of an emptied key), so these
 * tests run the settings reading and the generator as Main.main and createTypeLibrary would.
 */
class GeneratorTest {

	/**
	 * Fixed, so the header line can be checked exactly: it splits into { 0x0badcafe, 0x1234,
	 * 0x5678, { 0x9a, ... } }.
	 */
	static final String CALC_IID = "0badcafe-1234-5678-9abc-def012345678";
	@TempDir Path dir;

	@AfterEach
	void reset() {
		// The generator and class loader keep static state; clearing it keeps one test's mappings
		// and classes out of the next.
		JavaToIdlWrapperGenerator.workList = null;
		JavaToIdlWrapperGenerator.setNameMappings(null);
		JavaToIdlWrapperGenerator.setUuidMappings(null);
		GenNetClassLoader.loader = null;
	}

	/* demo.Calc (overloads, constants, an event set, refers to Point) goes into api.jar; lib.jar has all three */
	void makeJars() throws IOException {
		Path src = Files.createDirectories(dir.resolve("src/demo"));
		Files.write(src.resolve("Calc.java"), ("package demo; public class Calc {"
			+ " public static final int MAX = 10; public static final String NAME = \"calc\"; public static final double RATE = 1.5;"
			+ " public int add(int a, int b) { return a + b; } public double add(double a, double b) { return a + b; }"
			+ " public String add(String a, String b) { return a + b; } public Point origin() { return new Point(); }"
			+ " public void addResultListener(ResultListener l) {} public void removeResultListener(ResultListener l) {} }").getBytes());
		Files.write(src.resolve("Point.java"), "package demo; public class Point { public int x; public String label; }".getBytes());
		Files.write(src.resolve("ResultListener.java"),
			"package demo; public interface ResultListener extends java.util.EventListener { void resultReady(Point p); }".getBytes());
		Path out = Files.createDirectories(dir.resolve("classes"));
		// javac returns 0 on success.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", out.toString(),
			src.resolve("Calc.java").toString(), src.resolve("Point.java").toString(), src.resolve("ResultListener.java").toString()));
		// api.jar holds only Calc, so Point and ResultListener must be found through lib.jar on
		// the classpath.
		jar("api.jar", "Calc");
		jar("lib.jar", "Calc", "Point", "ResultListener");
	}

	void jar(String name, String... classes) throws IOException {
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(dir.resolve(name).toFile()))) {
			for (String c : classes) {
				jar.putNextEntry(new JarEntry("demo/" + c + ".class"));
				jar.write(Files.readAllBytes(dir.resolve("classes/demo/" + c + ".class")));
			}
		}
	}

	/* javac of the wrappers written under out, against the runtime and the user's jar */
	static int compileWrappers(Path out, Path jar) throws Exception {
		List<String> args = new ArrayList<>(Arrays.asList("-d", out.toString(), "-cp",
			Paths.get(Dispatch.class.getProtectionDomain().getCodeSource().getLocation().toURI()) + File.pathSeparator + jar));
		try (DirectoryStream<Path> wrappers = Files.newDirectoryStream(out.resolve("demo"), "*.java")) {
			for (Path w : wrappers) args.add(w.toString());
		}
		return ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0]));
	}

	File settings(String renames) throws IOException {
		String api = dir.resolve("api.jar").toString(), lib = dir.resolve("lib.jar").toString();
		File file = dir.resolve("settings.xml").toFile();
		Files.write(file.toPath(), ("<settings><input>" + api + "</input><lib id=\"x\" dir=\"y\" name=\"z\"/><third/><renames>"
			+ renames + "</renames><details><d c=\"a\" m=\"b\" n=\"c\" t=\"d\"/></details><classpath>" + lib + "</classpath></settings>").getBytes());
		return file;
	}

	/* Main.main L86-111 */
	static NameMapping readSettings(File file) throws Exception {
		// XmlElement reads ahead and needs up to two characters of pushback.
		PushbackReader reader = new PushbackReader(new InputStreamReader(new FileInputStream(file)), 2);
		XmlElement elem = new XmlElement(reader);
		reader.close();
		NameMapping nm = new NameMapping(elem);
		Vector coll = new Vector();
		// With an empty delimiter set the whole classpath text is one token, so only a single path
		// is taken.
		StringTokenizer st = new StringTokenizer(nm.classpathElement.text, "");
		while (st.hasMoreTokens())
			coll.add(st.nextToken());
		// Later class lookups go through this loader.
		GenNetClassLoader.createClassLoader((String[]) coll.toArray(new String[0]));
		return nm;
	}

	/* Main.analyzeClasses (jar form, L147-189) and createTypeLibrary (L197-330), its emptied literals as "" */
	Path generate(String jarfile, Hashtable nameMappings) throws Exception {
		// Cleared so the assertion after generation sees only this run.
		JavaToIdlWrapperGenerator.compileWarning = false;
		JavaToIdlWrapperGenerator.setNameMappings(nameMappings);
		Vector toAnalyze = JavaToIdlWrapperGenerator.workList = new Vector();
		Hashtable analyzed = JavaToIdlWrapperGenerator.analyzedTable = new Hashtable();
		try (JarFile jar = new JarFile(jarfile)) {
			for (Enumeration e = jar.entries(); e.hasMoreElements();) {
				String name = ((JarEntry) e.nextElement()).getName().replace('/', '.');
				// Entry names end in .class; cutting 6 characters turns demo.Calc.class into
				// demo.Calc.
				JavaToIdlWrapperGenerator.addTypeToAnalyze(GenNetClassLoader.getClassForName(name.substring(0, name.length() - 6)));
			}
		}
		// Building a generator can queue more types, such as Point and ResultListener from Calc,
		// so the loop runs until the queue is empty.
		while (toAnalyze.size() > 0) {
			Class c = (Class) toAnalyze.remove(0);
			analyzed.put(c, new JavaToIdlWrapperGenerator(c, "DemoLib"));
		}
		Vector sorted = new Vector(analyzed.values());
		// Sorted by class name so the output does not depend on Hashtable order.
		sorted.sort(Comparator.comparing(g -> ((JavaToIdlWrapperGenerator) g).sourceClass.getName()));
		Path out = Files.createDirectories(dir.resolve("out"));
		try (PrintStream ps = new PrintStream(new FileOutputStream(out.resolve("DemoLib").toFile()));
			 PrintStream headerps = new PrintStream(new FileOutputStream(out.resolve("DemoLib.h").toFile()))) {
			// Each section is written for every class before the next begins, so the forward
			// declarations come first.
			for (Object g : sorted) ((JavaToIdlWrapperGenerator) g).writeHeader(ps);
			for (Object g : sorted) ((JavaToIdlWrapperGenerator) g).writeConstants(ps);
			for (Object g : sorted) ((JavaToIdlWrapperGenerator) g).writeIdlInterface(ps);
			for (Object g : sorted) {
				JavaToIdlWrapperGenerator gen = (JavaToIdlWrapperGenerator) g;
				headerps.println("" + gen.sourceClass.getName() + "" + JavaToIdlWrapperGenerator.formatUuid(gen.getIid()) + "");
			}
		}
		// One wrapper per class, written under out in package directories.
		for (Object g : sorted) ((JavaToIdlWrapperGenerator) g).generateWrapper(null, out.toString());
		return out;
	}

	@Test
	void settingsFileGivesIdlHeaderAndWrappersForEveryClass() throws Exception {
		makeJars();
		NameMapping nm = readSettings(settings(""));
		assertEquals("null", nm.libraryElement.attributes.get("") + ""); // Main L100/L115: destDir, libName and LIBID read as "null"
		// The detail gives Calc's IID; the other two entries stay empty.
		nm.details.put("demo.Calc", new String[] { CALC_IID, "", "" });
		JavaToIdlWrapperGenerator.setUuidMappings(nm.details);
		Path out = generate(nm.inputElement.text, nm.renames);

		String idl = new String(Files.readAllBytes(out.resolve("DemoLib")));
		for (String s : new String[] { "interface ICalc;", "interface IPoint;", "interface IResultListener;",
				"uuid(" + CALC_IID + ")", "interface ICalc : IDispatch {", "interface IPoint : IDispatch {",
				"interface IResultListener : IDispatch {", "[id(1)] HRESULT add([in] double p1, [in] double p2, [out, retval] double* retval);",
				"[id(2)] HRESULT add_2([in] long p1, [in] long p2, [out, retval] long* retval);",
				"HRESULT add_3([in] BSTR p1, [in] BSTR p2, [out, retval] BSTR* retval);", "HRESULT origin([out, retval] IPoint** retval);",
				"HRESULT resultReady([in] IPoint* p1);", "coclass Calc {", "[default, source] interface IResultListener;",
				"module CalcConstants {", "const long MAX = 10;", "const LPSTR NAME = \"calc\";", "const double RATE = 1.5;" })
			assertTrue(idl.contains(s), s);
		List<String> header = Files.readAllLines(out.resolve("DemoLib.h"));
		assertEquals(Arrays.asList("demo.Calc{ 0x0badcafe, 0x1234, 0x5678, { 0x9a, 0xbc, 0xde, 0xf0, 0x12, 0x34, 0x56, 0x78 } }"),
			header.subList(0, 1));
		// One line per generated class: Calc, Point and ResultListener.
		assertEquals(3, header.size());
		for (String w : new String[] { "CalcProxy", "PointProxy", "ResultListenerProxy" })
			assertTrue(Files.exists(out.resolve("demo/" + w + ".java")), w);
		String listener = new String(Files.readAllBytes(out.resolve("demo/ResultListenerProxy.java")));
		assertTrue(listener.contains("public class ResultListenerProxy extends Dispatch implements demo.ResultListener {"));
		// IUnknown's 3 and IDispatch's 4 methods put the first own method at vtable slot 7.
		assertTrue(listener.contains("vtblInvoke(\"resultReady\", 7, new Object[] { p1, null });"));
		assertFalse(JavaToIdlWrapperGenerator.compileWarning);
		// Compiles against lib.jar, which has every type the wrappers name.
		assertEquals(0, compileWrappers(out, dir.resolve("lib.jar")));
	}

	@Test
	void aCompiledWrapperCallsTheServedObjectThroughItsForwarder() throws Exception {
		Path src = Files.createDirectories(dir.resolve("src/demo")), classes = Files.createDirectories(dir.resolve("classes"));
		Files.write(src.resolve("Scale.java"), "package demo; public interface Scale { int times(int a, int b); }".getBytes());
		Files.write(src.resolve("Scaler.java"), "package demo; public class Scaler implements Scale { public int times(int a, int b) { return a * b; } }".getBytes());
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.toString(),
			src.resolve("Scale.java").toString(), src.resolve("Scaler.java").toString()));
		// scale.jar holds only the interface; Scaler stays in classes and is reached through the
		// URLClassLoader below.
		jar("scale.jar", "Scale");
		GenNetClassLoader.createClassLoader(new String[] { dir.resolve("scale.jar").toString() });
		Hashtable iids = new Hashtable();
		iids.put("demo.Scale", new String[] { "5ca1e5ca-1234-5678-9abc-def012345678", "", "" });
		JavaToIdlWrapperGenerator.setUuidMappings(iids);
		Path out = generate(dir.resolve("scale.jar").toString(), null);
		assertEquals(0, compileWrappers(out, dir.resolve("scale.jar")));

		// the user's classes and the compiled wrapper; the runtime serves a Scaler on 127.0.0.1
		ClassLoader loader = new URLClassLoader(new URL[] { classes.toUri().toURL(), out.toUri().toURL() }, getClass().getClassLoader());
		Object wrapper = loader.loadClass("demo.ScaleProxy").getConstructor(Object.class)
			.newInstance(Loopback.serve(loader.loadClass("demo.Scaler").newInstance()));
		// 6 times 7 made the round trip through the wrapper and the served Scaler.
		assertEquals(42, loader.loadClass("demo.Scale").getMethod("times", int.class, int.class).invoke(wrapper, 6, 7));
	}

	@Test
	void renamesReachTheGenerator() throws Exception {
		makeJars();
		// NameMapping L34 reads both attributes of a rename under emptied names: put(null, null)
		assertThrows(NullPointerException.class, () -> readSettings(settings("<r from=\"demo.Calc\" to=\"Calculator\"/>")));
		Hashtable renames = new Hashtable();
		renames.put("demo.Calc", "Calculator");
		// A rename by signature applies to that one overload.
		renames.put("demo.Calc.add(double,double)", "addReal");
		// A bare name renames the remaining overloads: add(int,int) becomes plus,
		// add(String,String) becomes plus_2.
		renames.put("add", "plus");
		renames.put("MAX", "LIMIT");
		// An empty name drops Point: no IPoint and no PointProxy, and its uses fall back to
		// IDispatch.
		renames.put("demo.Point", "");
		GenNetClassLoader.createClassLoader(new String[] { dir.resolve("lib.jar").toString() });
		String idl = new String(Files.readAllBytes(generate(dir.resolve("api.jar").toString(), renames).resolve("DemoLib")));
		for (String s : new String[] { "interface ICalculator : IDispatch {", "HRESULT addReal([in] double p1", "HRESULT plus([in] long p1",
				"HRESULT plus_2([in] BSTR p1", "HRESULT origin([out, retval] IDispatch** retval);", "const long LIMIT = 10;",
				"HRESULT resultReady([in] IDispatch* p1);" })
			assertTrue(idl.contains(s), s);
		assertFalse(idl.contains("IPoint"));
		assertFalse(Files.exists(dir.resolve("out/demo/PointProxy.java")));
	}

	@Test
	void wrongArgumentCountStopsInMainsInitialiser() {
		Throwable t = assertThrows(ExceptionInInitializerError.class, () -> Main.main(new String[] { "a", "b" }));
		assertTrue(t.getCause() instanceof IllegalArgumentException); // Main.java:32, System.getProperty("")
		// behind it: USAGE_TEXT (Main.java:26) formats an emptied message
		assertEquals("", Messages.translate(Messages.MAIN_HELP_MESSAGE, Version.getVersion()));
	}
}
