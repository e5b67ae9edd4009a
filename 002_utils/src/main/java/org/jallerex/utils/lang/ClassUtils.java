/*
 * Gives reflection helpers that walk a class's superclass and interface graph, derive short,
 * package and resource names from class names, and pick the most specific member of a set of
 * types. getCompatibleTypes feeds mostSpecificType, which removes every type that is a strict
 * supertype of another member.
 */
package org.jallerex.utils.lang;

import java.lang.reflect.Constructor;
import java.util.HashSet;
import java.util.Set;

public class ClassUtils {
	/**
	 * The search covers direct interfaces, their super-interfaces recursively, and then the
	 * superclass chain. A class equal to intr that is not its own supertype gives false.
	 */
	public static boolean hasInterface(Class<?> what, Class<?> intr) {
		Class<?>[] faces = what.getInterfaces();
		for (int i = 0; i < faces.length; ++i) {
			if (faces[i].equals(intr) || hasInterface(faces[i], intr)) {
				return true;
			}
		}
		Class<?> sup = what.getSuperclass();
		if (sup != null) {
			return hasInterface(sup, intr);
		}
		return false;
	}

	/** Get all the compatible types available for an object type. */
	public static Set<Class<?>> getCompatibleTypes(Class<?> type, boolean reflexive) {
		// Object is added explicitly because interfaces report a null superclass, so a walk that
		// starts at an interface would never reach it.
		HashSet<Class<?>> types = new HashSet<Class<?>>();
		types.add(Object.class);
		getCompatibleTypes(types, type);
		if (!reflexive)
			types.remove(type);
		return types;
	}

	private static void getCompatibleTypes(HashSet<Class<?>> types, Class<?> type) {
		// No visited check is made, so shared super-interfaces are walked again, but the set keeps
		// each type once.
		types.add(type);
		for (Class<?> face : type.getInterfaces()) {
			getCompatibleTypes(types, face);
		}
		Class<?> superClass = type.getSuperclass();
		if (superClass != null) {
			getCompatibleTypes(types, superClass);
		}
	}

	public static String getLocalClassPath(Class cls) {
		return getLocalClassPath(cls.getName());
	}

	public static String getLocalClassPath(String className) {

		String pathName = className.replace('.', '/');
		return PathUtils.getDir(pathName);

	}
	/**
	 * Only the part of the class name after the last delimiter is returned. A
	 * delimiter that does not occur results in the complete name being
	 * returned.
	 */
	public static String getShortClassName(String className, String delim) {
		return StringUtils.getAfterLast(className, delim, className);
	}

	public static String getClassFileName(Class clazz) {
		return clazz.getName().replace('.', '/') + ".class";
	}

	public static String getShortClassName(Class clazz) {
		return getShortClassName(clazz, true);
	}

	public static String getShortClassName(Class clazz, boolean removeOuterClassName) {
		// When the outer name is removed, only the text after the last '$' is kept, so a nested
		// class named Outer$Inner becomes Inner.
		String shortName = StringUtils.getAfterLast(clazz.getName(), ".");
		if (removeOuterClassName) {
			int lastIndex = shortName.lastIndexOf('$');
			if (lastIndex != -1) {
				shortName = shortName.substring(lastIndex + 1);
			}
		}
		return shortName;
	}

	public static String getShortClassName(String className) {
		return getShortClassName(className, ".");
	}

	public static String getPackageName(String className) {
		int x = className.lastIndexOf('.');
		// A name without a dot, as in the default package, gives null rather than an empty string.
		return x != -1 ? className.substring(0, x) : null;
	}

	public static String getPackageName(Class clazz) {
		return getPackageName(clazz.getName());
	}

	public static <T> Constructor<T> getCtor(Class<T> clazz, Class... params) {
		try {
			return clazz.getConstructor(params);
		} catch (Exception e) {
			// Checked reflection failures such as NoSuchMethodException become unchecked.
			throw new RuntimeException(e);
		}
	}

	public static Class<?> mostSpecificType(Set<Class<?>> types) {
		HashSet<Class<?>> nonLeaves = new HashSet<Class<?>>();
		for (Class<?> type : types) {
			// Each member's strict supertypes that are also members are marked as non-leaves. For
			// example, in {Object, Number, Integer} only Integer survives.
			nonLeaves.addAll(CollectionUtils.intersect(getCompatibleTypes(type, false), types));
		}
		Set<Class<?>> specificTypes = CollectionUtils.substract(types, nonLeaves);
		// An empty set, or one with no remaining type, makes iterator().next() throw
		// NoSuchElementException.
		if (specificTypes.size() > 1) {
			// prefer an interface among several candidates
			for (Class<?> c : specificTypes) {
				if (c.isInterface())
					return c;
			}
			// When no candidate is an interface, the choice follows the set's iteration order.
			return specificTypes.iterator().next();
		} else {
			return specificTypes.iterator().next();
		}
	}

	public static Class<Enum> getEnumClass(Class<Enum> clazz) {
		// A constant with its own body is an anonymous subclass whose isEnum() is false, so
		// stepping to the enclosing class recovers the enum type. Any other nested class is also
		// replaced by its enclosing class.
		if (!clazz.isEnum() && clazz.getEnclosingClass() != null)
			clazz = (Class<Enum>) (Class) clazz.getEnclosingClass();
		return clazz;
	}
}
