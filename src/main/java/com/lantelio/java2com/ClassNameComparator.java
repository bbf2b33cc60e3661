package com.lantelio.java2com;

import java.util.Comparator;

/** Orders {@link JavaToIdlWrapperGenerator}s by the name of their Java class. */
class ClassNameComparator implements Comparator {
	ClassNameComparator(MappingDialog dialog) {
	}

	/**
	 * Compares full binary names with String.compareTo, so upper case sorts before lower case and
	 * nested classes sort by their '$' names.
	 */
	public int compare(Object a, Object b) {
		return ((JavaToIdlWrapperGenerator) a).sourceClass.getName()
			.compareTo(((JavaToIdlWrapperGenerator) b).sourceClass.getName());
	}
}
