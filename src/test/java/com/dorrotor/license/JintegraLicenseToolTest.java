package com.dorrotor.license;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lantelio.jintegra.Version;

/**
 * The tool's constructor stops at an emptied property key; the branches are run behind it, on a
 * tool allocated without its constructor. Install and copy run only on jars made here.
 */
class JintegraLicenseToolTest {
	@TempDir
	Path dir;

	@Test
	void mainStopsInTheConstructorAtTheEmptiedPropertyKey() throws Exception {
		// Expects an empty line, then the message for an empty property key, then the exception
		// itself.
		String[] lines = stderrOf(() -> JintegraLicenseTool.main(new String[] {"x"}));
		assertEquals("", lines[0]);
		assertEquals("key can't be empty", lines[1]);
		assertTrue(lines[2].startsWith(IllegalArgumentException.class.getName()));
	}

	@Test
	void noArgumentsPrintTheUsageLineAndAnUnknownOptionItsTwoLines() throws Exception {
		// No arguments print only the usage line; an unknown option is echoed before it.
		assertArrayEquals(new String[] {""}, stderrOf(() -> dispatch()));
		assertArrayEquals(new String[] {"-x", ""}, stderrOf(() -> dispatch("-x")));
	}

	@Test
	void showBranchRefusesAJarWithoutTheLicenceEntryAndInstallsNothing() throws Exception {
		File jar = makeJar("a.jar");
		byte[] before = Files.readAllBytes(jar.toPath());
		String[] lines = stderrOf(() -> dispatch("", jar.getPath()));
		// Expects the version, the jar path twice and an empty line; the jar's bytes stay the
		// same.
		assertArrayEquals(new String[] {Version.getVersion(), jar.getPath(), jar.getPath(), ""}, lines);
		assertArrayEquals(before, Files.readAllBytes(jar.toPath()));
	}

	@Test
	void installOnACopyStopsAtTheUnresolvedLicenceFileAndLeavesTheJar() throws Exception {
		File jar = makeJar("install.jar");
		byte[] before = Files.readAllBytes(jar.toPath());
		// installLicense calls System.exit, so it runs in its own JVM
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), JintegraLicenseToolTest.class.getName(),
				"installLicense", jar.getPath()).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
		// stderr is drained before waiting, so a full pipe cannot block the child.
		byte[] err = readAll(p.getErrorStream());
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		// The tool's System.exit ends the child with status 0.
		assertEquals(0, p.exitValue());
		// jarContainsEntry is false, then rebuildJar finds no licence file under its hidden name and exits
		assertArrayEquals(new String[] {"", ""}, lines(new String(err)));
		assertArrayEquals(before, Files.readAllBytes(jar.toPath()));
	}

	@Test
	void copyOnACopyWritesOverTheJarItReadsAndFails() throws Exception {
		File jar = makeJar("copy.jar");
		// the temporary jar's name is the jar's own name plus a hidden (empty) suffix
		InvocationTargetException e = assertThrows(InvocationTargetException.class,
				() -> invoke("copyJarEntries", String.class, jar.getPath()));
		assertInstanceOf(IOException.class, e.getCause());
		// The jar was written over while being read and no longer opens.
		assertThrows(IOException.class, () -> new JarFile(jar).close());
	}

	/**
	 * Entry point for the child JVM: the first argument is a tool method name, the second a jar
	 * path.
	 */
	public static void main(String[] args) throws Exception {
		invoke(args[0], String.class, args[1]);
	}

	private File makeJar(String name) throws IOException {
		File jar = dir.resolve(name).toFile();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new ZipEntry("a.txt"));
			out.write("some text to compress, some text to compress".getBytes());
		}
		return jar;
	}

	private static void dispatch(String... args) throws Exception {
		invoke("dispatchArgs", String[].class, args);
	}

	private static void invoke(String name, Class type, Object arg) throws Exception {
		// allocateInstance makes the tool without running its constructor, which would stop at the
		// empty property key; Unsafe is reached by reflection.
		Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		f.setAccessible(true);
		Object unsafe = f.get(null);
		Object tool = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, JintegraLicenseTool.class);
		Method m = JintegraLicenseTool.class.getDeclaredMethod(name, type);
		m.setAccessible(true);
		// An exception from the method arrives wrapped in InvocationTargetException, as the copy
		// test expects.
		m.invoke(tool, arg);
	}

	interface Action {
		void run() throws Exception;
	}

	private static String[] stderrOf(Action action) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream err = System.err;
		// Autoflush, so every line reaches the buffer before System.err is restored.
		System.setErr(new PrintStream(bytes, true));
		try {
			action.run();
		} finally {
			// Restored even when the action throws.
			System.setErr(err);
		}
		return lines(bytes.toString());
	}

	private static String[] lines(String text) {
		// The -1 limit keeps trailing empty strings; the piece after the final newline is then
		// dropped: "a\n\n" splits to a, "", "" and gives a, "".
		String[] lines = text.split("\r?\n", -1);
		return java.util.Arrays.copyOf(lines, lines.length - 1);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
