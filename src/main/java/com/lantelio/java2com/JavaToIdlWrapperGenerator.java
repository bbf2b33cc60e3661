package com.lantelio.java2com;

import com.lantelio.jintegra.Uuid;

import java.awt.TextField;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Analyses one Java class and writes its part of the type library: the
 * forward declaration, constants module, dual interface (and coclass) of the
 * IDL, the struct of a struct class, and the Java wrapper that describes the
 * interface to the runtime (an InterfaceDesc registered under the IID).
 *
 * Name mappings (MappingTableModel, MappingEditorPanel): the key of a class is
 * its full name, the key of a member is the class name, '.', the member name
 * and, for a method, its parameter types in parentheses
 * ("a.B.foo(int,java.lang.String)"); a bare member name ("foo") renames that
 * member in every class. A mapping to "" leaves the class or member out.
 */
class JavaToIdlWrapperGenerator
{
	/* set when a wrapper was written that will not compile */
	static boolean compileWarning = false;

	/* the namespace of the analysed classes (the library name) */
	static String namespacePrefix = "";

	/**
	 * Static and shared by every generator. setNameMappings replaces the table, and null gives an
	 * empty one.
	 */
	static Hashtable nameMappings = new Hashtable();
	static Hashtable uuidMappings = new Hashtable();

	/* work list and table of analysed classes that addTypeToAnalyze uses:
	 * Main's, unless a caller that runs the analysis without Main hands in its own */
	static Vector workList = null;
	static Hashtable analyzedTable = null;

	/* the vtable of a dual interface starts behind IUnknown and IDispatch */
	static final int FIRST_OPNUM = 7;

	Class sourceClass;
	String namespace;
	String comName;
	String iid;
	String clsid;
	String recordId;

	/* included methods, sorted by key, and their COM names */
	Vector methods = new Vector();
	Vector methodNames = new Vector();
	/* public static final fields of primitive or String type, and their COM names */
	Vector constants = new Vector();
	Vector constantNames = new Vector();
	/* listener interfaces of add/remove pairs */
	Vector eventTypes = new Vector();
	/* public instance fields (for a struct) */
	Vector fields = new Vector();

	/**
	 * Analyses a class and queues the types it refers to.
	 */
	JavaToIdlWrapperGenerator(Class c, String namespace)
	{
		sourceClass = c;
		this.namespace = namespace;
		// Static, so the generator built last sets the prefix for all of them.
		namespacePrefix = namespace;
		comName = comNameOf(c);
		// Stored IDs are kept only when well formed. Each missing or malformed one gets a new
		// random UUID, so the IDs change between runs unless they are stored.
		String[] ids = (String[])uuidMappings.get(c.getName());
		iid = ids != null && isUuid(ids[0]) ? ids[0] : new Uuid().toString();
		clsid = ids != null && ids.length > 1 && isUuid(ids[1]) ? ids[1] : new Uuid().toString();
		recordId = ids != null && ids.length > 2 && isUuid(ids[2]) ? ids[2] : new Uuid().toString();

		Method[] all = c.getMethods();
		Vector sorted = new Vector();
		for (int i = 0; i < all.length; i++)
		{
			Method m = all[i];
			if (m.isBridge() || m.isSynthetic() || m.getDeclaringClass() == Object.class)
				continue;
			String key = memberKey(c, m);
			int at = 0;
			// Insertion sort by member key, so dispatch ids and vtable slots depend only on the
			// keys and not on the order of getMethods, which Java does not fix.
			while (at < sorted.size() && memberKey(c, (Method)sorted.elementAt(at)).compareTo(key) < 0)
				at++;
			sorted.insertElementAt(m, at);
		}
		Hashtable used = new Hashtable();
		for (int i = 0; i < sorted.size(); i++)
		{
			Method m = (Method)sorted.elementAt(i);
			// A mapping to "" leaves the method out, and it takes no id.
			String name = mappedName(memberKey(c, m), m.getName());
			if (name.equals(""))
				continue;
			String unique = name;
			// Names that clash regardless of case get a suffix: "Foo" next to "foo" becomes
			// "Foo_2", and a third becomes "Foo_3".
			for (int n = 2; used.containsKey(unique.toLowerCase()); n++)
				unique = name + "_" + n;
			used.put(unique.toLowerCase(), m);
			methods.addElement(m);
			methodNames.addElement(unique);
			Class[] params = m.getParameterTypes();
			for (int p = 0; p < params.length; p++)
				addTypeToAnalyze(params[p]);
			addTypeToAnalyze(m.getReturnType());
			// A method addX(X) with a matching removeX(X) makes X an event interface of the
			// coclass. Each interface is listed once.
			if (params.length == 1 && params[0].isInterface() && m.getName().equals("add" + params[0].getSimpleName())
				&& hasMethod(c, "remove" + params[0].getSimpleName(), params) && !eventTypes.contains(params[0]))
				eventTypes.addElement(params[0]);
		}

		Field[] declared = c.getFields();
		for (int i = 0; i < declared.length; i++)
		{
			Field f = declared[i];
			int mod = f.getModifiers();
			// Static final primitive or String fields become constants, other static fields are
			// dropped, and instance fields become struct members.
			if (Modifier.isStatic(mod) && Modifier.isFinal(mod) && (f.getType().isPrimitive() || f.getType() == String.class))
			{
				String name = mappedName(memberKey(c, f), f.getName());
				if (name.equals(""))
					continue;
				constants.addElement(f);
				constantNames.addElement(name);
			}
			else if (!Modifier.isStatic(mod))
			{
				fields.addElement(f);
				addTypeToAnalyze(f.getType());
			}
		}
	}

	static boolean hasMethod(Class c, String name, Class[] params)
	{
		try
		{
			return c.getMethod(name, params) != null;
		}
		catch (NoSuchMethodException e)
		{
			return false;
		}
	}

	/**
	 * Queues a type for analysis unless it is built in, already analysed or queued.
	 */
	static void addTypeToAnalyze(Class c)
	{
		// Arrays are unwrapped to their element type: int[][] queues nothing, while Foo[] queues
		// Foo.
		while (c.isArray())
			c = c.getComponentType();
		if (c.isPrimitive() || isBuiltIn(c))
			return;
		// Main's lists are used unless a caller set workList, and then analyzedTable must be set
		// too.
		Vector toDo = workList != null ? workList : Main.classesToAnalyze;
		Hashtable done = workList != null ? analyzedTable : Main.classesAnalyzed;
		if (done.containsKey(c) || toDo.contains(c))
			return;
		toDo.addElement(c);
	}

	/* Java's own types are not analysed, except listener interfaces (event sources) */
	static boolean isBuiltIn(Class c)
	{
		String name = c.getName();
		if (!name.startsWith("java.") && !name.startsWith("javax.") && !name.startsWith("sun."))
			return false;
		// EventListener subinterfaces in java., javax. and sun. packages are still analysed, but
		// EventListener itself is not.
		return !(c.isInterface() && java.util.EventListener.class.isAssignableFrom(c) && c != java.util.EventListener.class);
	}

	static void setNameMappings(Hashtable mappings)
	{
		nameMappings = mappings == null ? new Hashtable() : mappings;
	}

	/** Sets the IDs kept per class: class name to { IID, CLSID, struct ID }. */
	static void setUuidMappings(Hashtable mappings)
	{
		uuidMappings = mappings == null ? new Hashtable() : mappings;
	}

	static boolean isUuid(String text)
	{
		// Only the 8-4-4-4-12 hex form without braces is accepted.
		return text != null && text.matches("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");
	}

	/**
	 * Formats a UUID text as a C GUID initialiser.
	 */
	static String formatUuid(String uuid)
	{
		// "00112233-4455-6677-8899-aabbccddeeff" gives "{ 0x00112233, 0x4455, 0x6677, { 0x88,
		// 0x99, 0xaa, 0xbb, 0xcc, 0xdd, 0xee, 0xff } }".
		String hex = uuid.replace("-", "");
		StringBuffer buf = new StringBuffer("{ 0x" + hex.substring(0, 8) + ", 0x" + hex.substring(8, 12)
			+ ", 0x" + hex.substring(12, 16) + ", {");
		for (int i = 16; i < 32; i += 2)
			buf.append(i == 16 ? " 0x" : ", 0x").append(hex.substring(i, i + 2));
		return buf.append(" } }").toString();
	}

	String getIid()
	{
		return iid;
	}

	boolean isExcluded()
	{
		return "".equals(nameMappings.get(sourceClass.getName()));
	}

	static String simpleName(Class c)
	{
		String name = c.getName();
		// Keeps the '$' of a nested class: a.B$C gives B$C. Callers replace it where needed.
		return name.substring(name.lastIndexOf('.') + 1);
	}

	/** The COM name of a class: its mapping, else its simple name. */
	static String comNameOf(Class c)
	{
		String mapped = (String)nameMappings.get(c.getName());
		// An empty mapping marks exclusion rather than a name, so the simple name is used.
		if (mapped != null && !mapped.equals(""))
			return mapped;
		return simpleName(c).replace('$', '_');
	}

	static String memberKey(Class c, Method m)
	{
		StringBuffer key = new StringBuffer(c.getName() + "." + m.getName() + "(");
		Class[] params = m.getParameterTypes();
		for (int i = 0; i < params.length; i++)
			key.append(i == 0 ? "" : ",").append(params[i].getTypeName());
		return key.append(")").toString();
	}

	static String memberKey(Class c, Field f)
	{
		return c.getName() + "." + f.getName();
	}

	/* the mapping of a member key, else of the bare name, else the name itself */
	static String mappedName(String key, String name)
	{
		String mapped = (String)nameMappings.get(key);
		// A full-key mapping wins over a bare-name rename.
		if (mapped == null)
			mapped = (String)nameMappings.get(name);
		return mapped == null ? name : mapped;
	}

	/**
	 * Stores the names this class is written with in the name mappings.
	 */
	void saveNameMappings()
	{
		// Existing entries, including "" exclusions, are kept; only missing names are filled in.
		if (!nameMappings.containsKey(sourceClass.getName()))
			nameMappings.put(sourceClass.getName(), comName);
		for (int i = 0; i < methods.size(); i++)
		{
			String key = memberKey(sourceClass, (Method)methods.elementAt(i));
			if (!nameMappings.containsKey(key))
				nameMappings.put(key, methodNames.elementAt(i));
		}
		for (int i = 0; i < constants.size(); i++)
		{
			String key = memberKey(sourceClass, (Field)constants.elementAt(i));
			if (!nameMappings.containsKey(key))
				nameMappings.put(key, constantNames.elementAt(i));
		}
	}

	/** Writes the forward declaration of the interface. */
	void writeHeader(PrintStream ps)
	{
		if (isExcluded())
			return;
		ps.println("\tinterface I" + comName + ";");
	}

	/** Writes the constants of the class as an IDL module. */
	void writeConstants(PrintStream ps)
	{
		if (isExcluded() || constants.size() == 0)
			return;
		ps.println("\t[");
		ps.println("\t\tdllname(\"" + namespace + "\")");
		ps.println("\t]");
		ps.println("\tmodule " + comName + "Constants {");
		for (int i = 0; i < constants.size(); i++)
		{
			String decl = constantDecl((Field)constants.elementAt(i), (String)constantNames.elementAt(i));
			if (decl != null)
				ps.println("\t\t" + decl);
		}
		ps.println("\t};");
		ps.println("");
	}

	static String constantDecl(Field f, String name)
	{
		Object value;
		try
		{
			f.setAccessible(true);
			value = f.get(null);
		}
		catch (Exception e)
		{
			// A field whose value cannot be read is skipped.
			return null;
		}
		Class t = f.getType();
		if (t == String.class)
		{
			String s = (String)value;
			// Null strings and strings with characters outside printable ASCII are skipped.
			// Backslash and quote are escaped for the IDL literal.
			if (s == null || !s.matches("[\\x20-\\x7e]*"))
				return null;
			return "const LPSTR " + name + " = \"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\";";
		}
		if (t == boolean.class)
			return "const long " + name + " = " + (((Boolean)value).booleanValue() ? 1 : 0) + ";";
		if (t == char.class)
			return "const long " + name + " = " + (int)((Character)value).charValue() + ";";
		if (t == float.class || t == double.class)
		{
			double d = ((Number)value).doubleValue();
			// NaN and infinity have no IDL literal and are skipped.
			if (Double.isNaN(d) || Double.isInfinite(d))
				return null;
			return "const double " + name + " = " + d + ";";
		}
		long l = ((Number)value).longValue();
		// A value outside the int range does not fit an IDL long and is skipped, for example 1L <<
		// 40.
		if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE)
			return null;
		return "const long " + name + " = " + l + ";";
	}

	/** Writes the dual interface of the class and, for a class, its coclass. */
	void writeIdlInterface(PrintStream ps)
	{
		if (isExcluded())
			return;
		ps.println("\t[");
		ps.println("\t\todl,");
		ps.println("\t\tuuid(" + iid + "),");
		ps.println("\t\tdual,");
		ps.println("\t\toleautomation");
		ps.println("\t]");
		ps.println("\tinterface I" + comName + " : IDispatch {");
		for (int i = 0; i < methods.size(); i++)
		{
			Method m = (Method)methods.elementAt(i);
			// Dispatch ids start at 1 and follow the sorted method order.
			StringBuffer line = new StringBuffer("\t\t[id(" + (i + 1) + ")] HRESULT " + methodNames.elementAt(i) + "(");
			Class[] params = m.getParameterTypes();
			for (int p = 0; p < params.length; p++)
				line.append(p == 0 ? "" : ", ").append("[in] " + idlType(params[p]) + " p" + (p + 1));
			if (m.getReturnType() != void.class)
				line.append(params.length == 0 ? "" : ", ").append("[out, retval] " + idlType(m.getReturnType()) + "* retval");
			ps.println(line.append(");"));
		}
		ps.println("\t};");
		ps.println("");
		// An interface gets no coclass.
		if (sourceClass.isInterface())
			return;
		ps.println("\t[");
		ps.println("\t\tuuid(" + clsid + ")");
		ps.println("\t]");
		ps.println("\tcoclass " + comName + " {");
		ps.println("\t\t[default] interface I" + comName + ";");
		boolean first = true;
		for (int i = 0; i < eventTypes.size(); i++)
		{
			Class source = (Class)eventTypes.elementAt(i);
			// Excluded and built-in event interfaces are not listed. The first interface listed
			// becomes the default source.
			if (!isWritten(source))
				continue;
			ps.println("\t\t[" + (first ? "default, " : "") + "source] interface I" + comNameOf(source) + ";");
			first = false;
		}
		ps.println("\t};");
		ps.println("");
	}

	/* whether a class gets an interface of its own in this library */
	static boolean isWritten(Class c)
	{
		return !c.isPrimitive() && !isBuiltIn(c) && !"".equals(nameMappings.get(c.getName()));
	}

	/** The IDL type of a Java type. */
	static String idlType(Class t)
	{
		if (t == boolean.class) return "VARIANT_BOOL";
		if (t == byte.class) return "unsigned char";
		// char and short are both 16 bits wide.
		if (t == char.class || t == short.class) return "short";
		if (t == int.class) return "long";
		if (t == long.class) return "hyper";
		if (t == float.class) return "float";
		if (t == double.class) return "double";
		if (t == String.class) return "BSTR";
		if (t == java.util.Date.class) return "DATE";
		if (t == Object.class) return "VARIANT";
		if (t.isArray())
			return "SAFEARRAY(" + (t.getComponentType().isArray() ? "VARIANT" : idlType(t.getComponentType())) + ")";
		if (isWritten(t))
			return "I" + comNameOf(t) + "*";
		return "IDispatch*";
	}

	/** The VARIANT type code of a Java type. */
	static int variantType(Class t)
	{
		// The values are VARTYPE codes: VT_VOID 24, VT_BOOL 11, VT_UI1 17, VT_I2 2, VT_I4 3, VT_I8
		// 20, VT_R4 4, VT_R8 5, VT_BSTR 8, VT_DATE 7, VT_VARIANT 12 and VT_DISPATCH 9. 0x2000 is
		// VT_ARRAY, so int[] gives 0x2003.
		if (t == void.class) return 24;
		if (t == boolean.class) return 11;
		if (t == byte.class) return 17;
		if (t == char.class || t == short.class) return 2;
		if (t == int.class) return 3;
		if (t == long.class) return 20;
		if (t == float.class) return 4;
		if (t == double.class) return 5;
		if (t == String.class) return 8;
		if (t == java.util.Date.class) return 7;
		if (t == Object.class) return 12;
		if (t.isArray())
			return 0x2000 | (t.getComponentType().isArray() ? 12 : variantType(t.getComponentType()));
		return 9;
	}

	/**
	 * Writes the struct of a struct class: its typedef into the IDL and its
	 * declaration into the header. It is named after the class with "Struct"
	 * appended, apart from the interface and coclass the class also gets.
	 */
	void writeStruct(PrintStream headerps, PrintStream ps, String typelibUuid)
	{
		if (isExcluded())
			return;
		String name = comName + "Struct";
		ps.println("\ttypedef [uuid(" + recordId + ")] struct " + name + " {");
		headerps.println("struct " + name + " {");
		for (int i = 0; i < fields.size(); i++)
		{
			Field f = (Field)fields.elementAt(i);
			String field = mappedName(memberKey(sourceClass, f), f.getName());
			if (field.equals(""))
				continue;
			String type = idlType(f.getType());
			ps.println("\t\t" + type + " " + field + ";");
			// The header cannot use the IDL-only SAFEARRAY(...) and hyper, so they become
			// SAFEARRAY* and __int64.
			headerps.println("\t" + (type.startsWith("SAFEARRAY(") ? "SAFEARRAY*" : type.equals("hyper") ? "__int64" : type) + " " + field + ";");
		}
		ps.println("\t} " + name + ";");
		ps.println("");
		headerps.println("};");
		headerps.println("");
	}

	/** The name of the wrapper class: the class name with "Proxy" appended. */
	String wrapperName()
	{
		return sourceClass.getName() + "Proxy";
	}

	/**
	 * Writes the wrapper of the class into the package folder under destDir.
	 */
	void generateWrapper(TextField statusText, String destDir) throws IOException
	{
		if (isExcluded())
			return;
		String name = wrapperName();
		status(statusText, Messages.translate(Messages.CREATING_WRAPPER_FOR, sourceClass.getName()));
		// The wrapper is still written in these cases, but compileWarning is set.
		if (name.startsWith("java.") || Modifier.isPrivate(sourceClass.getModifiers()) || sourceClass.isAnonymousClass() || sourceClass.isLocalClass())
		{
			compileWarning = true;
			status(statusText, Messages.translate(Messages.GENERATED_WRAPPERS_WILL_NOT_COMPILE, sourceClass.getName()));
		}
		int dot = name.lastIndexOf('.');
		String pkg = dot < 0 ? null : name.substring(0, dot);
		String cls = name.substring(dot + 1);
		File dir = pkg == null ? new File(destDir) : new File(destDir, pkg.replace('.', File.separatorChar));
		dir.mkdirs();
		PrintStream ps = new PrintStream(new FileOutputStream(new File(dir, cls + ".java")));
		try
		{
			writeWrapper(ps, pkg, cls);
		}
		finally
		{
			ps.close();
		}
	}

	void writeWrapper(PrintStream ps, String pkg, String cls)
	{
		// Source form of a nested class name: a.B$C becomes a.B.C.
		String target = sourceClass.getName().replace('$', '.');
		if (pkg != null)
			ps.println("package " + pkg + ";");
		ps.println("");
		ps.println("import com.lantelio.jintegra.*;");
		ps.println("");
		ps.println("public class " + cls + " extends Dispatch" + (sourceClass.isInterface() ? " implements " + target : "") + " {");
		ps.println("");
		ps.println("\tpublic static final String IID = \"" + iid + "\";");
		ps.println("");
		// The 7 written here is the same offset as FIRST_OPNUM.
		ps.println("\tpublic static InterfaceDesc interfaceDesc = new InterfaceDesc(new Uuid(IID), " + target + ".class, null, 7, new MemberDesc[] {");
		for (int i = 0; i < methods.size(); i++)
		{
			Method m = (Method)methods.elementAt(i);
			Class[] params = m.getParameterTypes();
			StringBuffer types = new StringBuffer();
			for (int p = 0; p < params.length; p++)
				types.append(p == 0 ? " " : ", ").append(javaType(params[p]) + ".class");
			ps.println("\t\tnew MemberDesc(\"" + m.getName() + "\", new Class[] {" + types + (params.length == 0 ? "" : " ") + "}, new Param[] {");
			for (int p = 0; p < params.length; p++)
				ps.println("\t\t\tnew Param(\"p" + (p + 1) + "\", " + variantType(params[p]) + ", 2, 8, null, null),");
			if (m.getReturnType() == void.class)
				ps.println("\t\t\tnew Param(\"\", 24, 8, -842150451, null, null)");
			else
				ps.println("\t\t\tnew Param(\"retval\", " + variantType(m.getReturnType()) + ", 20, 8, null, null)");
			// No comma after the last member, because the array initializer closes next.
			ps.println("\t\t})" + (i + 1 < methods.size() ? "," : ""));
		}
		ps.println("\t});");
		ps.println("");
		ps.println("\tstatic {");
		ps.println("\t\tInterfaceDesc.register(interfaceDesc);");
		ps.println("\t}");
		ps.println("");
		ps.println("\tpublic " + cls + "(Object obj) throws java.io.IOException {");
		ps.println("\t\tsuper(obj, IID);");
		ps.println("\t\tqueryInterface();");
		ps.println("\t}");
		// Only interfaces get forwarders, and static methods are skipped. Slots count by position
		// in methods, so a skipped static method still uses its slot: the second method gets opnum
		// 8.
		if (sourceClass.isInterface())
			for (int i = 0; i < methods.size(); i++)
				if (!Modifier.isStatic(((Method)methods.elementAt(i)).getModifiers()))
					writeForwarder(ps, (Method)methods.elementAt(i), FIRST_OPNUM + i);
		ps.println("}");
	}

	/* a method of an interface that passes the call on to the COM object */
	static void writeForwarder(PrintStream ps, Method m, int opnum)
	{
		Class[] params = m.getParameterTypes();
		Class ret = m.getReturnType();
		StringBuffer decl = new StringBuffer();
		StringBuffer args = new StringBuffer();
		for (int p = 0; p < params.length; p++)
		{
			decl.append(p == 0 ? "" : ", ").append(javaType(params[p]) + " p" + (p + 1));
			args.append(wrap(params[p], "p" + (p + 1))).append(", ");
		}
		ps.println("");
		ps.println("\tpublic " + javaType(ret) + " " + m.getName() + "(" + decl + ") {");
		if (ret != void.class)
			ps.println("\t\tObject[] result = new Object[] { null };");
		ps.println("\t\ttry {");
		// The last array element receives the result, and for a void method it is null.
		ps.println("\t\t\tvtblInvoke(\"" + m.getName() + "\", " + opnum + ", new Object[] { " + args + (ret == void.class ? "null" : "result") + " });");
		ps.println("\t\t} catch (java.io.IOException e) {");
		ps.println("\t\t\tthrow new RuntimeException(e.toString());");
		ps.println("\t\t}");
		if (ret != void.class)
			ps.println("\t\treturn " + unwrap(ret, "result[0]") + ";");
		ps.println("\t}");
	}

	static String javaType(Class t)
	{
		return t.getTypeName().replace('$', '.');
	}

	static String wrap(Class t, String expr)
	{
		if (!t.isPrimitive())
			return expr;
		return boxOf(t) + ".valueOf(" + expr + ")";
	}

	static String unwrap(Class t, String expr)
	{
		if (!t.isPrimitive())
			return "(" + javaType(t) + ")" + expr;
		if (t == boolean.class)
			return "((Boolean)" + expr + ").booleanValue()";
		if (t == char.class)
			return "((Character)" + expr + ").charValue()";
		// Other primitives unbox through Number, so a long gives ((Number)x).longValue().
		return "((Number)" + expr + ")." + t.getName() + "Value()";
	}

	static String boxOf(Class t)
	{
		// int and char are the only boxes not named by capitalising the primitive: byte gives
		// Byte.
		if (t == int.class) return "Integer";
		if (t == char.class) return "Character";
		String name = t.getName();
		return Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}

	static void status(TextField statusText, String text)
	{
		// Without a text field, the status goes to standard output.
		if (statusText != null)
			statusText.setText(text);
		else
			System.out.println(text);
	}
}
