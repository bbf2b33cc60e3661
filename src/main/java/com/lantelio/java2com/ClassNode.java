package com.lantelio.java2com;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A node of the class tree in the name-mapping dialog: one exported Java
 * class and its members, or the node of the global renames, whose members
 * are bare member names that apply to every class. Keys into the name
 * mappings follow JavaToIdlWrapperGenerator.
 */
class ClassNode extends CheckableNode {
	/* the analysed class; null for the global node */
	JavaToIdlWrapperGenerator generator;
	Hashtable mappings;
	/* display names ("foo(int)") and mapping keys of the members */
	Vector fieldNames = new Vector();
	Vector fieldSignatures = new Vector();

	/** A node for an analysed class. */
	ClassNode(JavaToIdlWrapperGenerator generator, Hashtable mappings) {
		super(JavaToIdlWrapperGenerator.simpleName(generator.sourceClass), true);
		this.generator = generator;
		this.mappings = mappings;
		Class c = generator.sourceClass;
		Vector keys = new Vector();
		Method[] methods = c.getMethods();
		for (int i = 0; i < methods.length; i++) {
			Method m = methods[i];
			// The same member filter as the JavaToIdlWrapperGenerator constructor, so the listed
			// keys match the ones it maps.
			if (!m.isBridge() && !m.isSynthetic() && m.getDeclaringClass() != Object.class)
				keys.addElement(JavaToIdlWrapperGenerator.memberKey(c, m));
		}
		Field[] fields = c.getFields();
		for (int i = 0; i < fields.length; i++) {
			int mod = fields[i].getModifiers();
			Class t = fields[i].getType();
			// Only constants of primitive or String type are listed; instance fields are not.
			if (Modifier.isStatic(mod) && Modifier.isFinal(mod) && (t.isPrimitive() || t == String.class))
				keys.addElement(JavaToIdlWrapperGenerator.memberKey(c, fields[i]));
		}
		// Sorted by full key, so the overloads of a method sit together.
		java.util.Collections.sort(keys);
		for (int i = 0; i < keys.size(); i++) {
			String key = (String) keys.elementAt(i);
			fieldSignatures.addElement(key);
			// The display name is the key after the last dot before any '(':
			// "a.B.foo(java.lang.String)" gives "foo(java.lang.String)", and "a.B.X" gives "X".
			fieldNames.addElement(key.substring(key.lastIndexOf('.', key.indexOf('(') == -1 ? key.length() : key.indexOf('(')) + 1));
		}
	}

	/** The node of the global renames: the mapped names that are neither class nor member keys. */
	ClassNode(String title, Hashtable mappings) {
		super(title, false);
		this.mappings = mappings;
		for (Enumeration e = mappings.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			// Keys without '.' or '(' are taken as bare member renames.
			if (key.indexOf('.') == -1 && key.indexOf('(') == -1)
				addField(key);
		}
	}

	String getFullClassname() {
		// The global node has no generator, so its title stands in for the class name.
		return isGlobalMapping() ? (String) getUserObject() : generator.sourceClass.getName();
	}

	boolean isClass() {
		return !isGlobalMapping();
	}

	boolean isGlobalMapping() {
		return generator == null;
	}

	/** The COM name the class has when it is not renamed. */
	String getCOMName() {
		return JavaToIdlWrapperGenerator.simpleName(generator.sourceClass).replace('$', '_');
	}

	int getFieldCount() {
		return fieldNames.size();
	}

	String getFieldName(int i) {
		return (String) fieldNames.elementAt(i);
	}

	String getFieldSignature(int i) {
		return (String) fieldSignatures.elementAt(i);
	}

	/**
	 * The same text goes into both lists, so a global rename's display name and key are equal.
	 */
	void addField(String name) {
		fieldNames.addElement(name);
		fieldSignatures.addElement(name);
	}

	void removeField(String name) {
		fieldNames.removeElement(name);
		fieldSignatures.removeElement(name);
	}

	void updateFieldName(String oldName, String newName) {
		// oldName must be present; otherwise indexOf gives -1 and setElementAt throws.
		int i = fieldNames.indexOf(oldName);
		fieldNames.setElementAt(newName, i);
		fieldSignatures.setElementAt(newName, i);
	}

	/** Exported unless mapped to "". */
	boolean isSelected() {
		// Only a mapping to "" excludes the class. A missing mapping or any other name keeps it
		// exported.
		return isGlobalMapping() || !"".equals(mappings.get(getFullClassname()));
	}

	/** The class or one of its members has a mapping. */
	boolean isDirty() {
		// The global node counts as changed as soon as it holds any rename.
		if (isGlobalMapping())
			return getFieldCount() > 0;
		if (mappings.containsKey(getFullClassname()))
			return true;
		for (int i = 0; i < getFieldCount(); i++)
			if (mappings.containsKey(getFieldSignature(i)))
				return true;
		return false;
	}
}
