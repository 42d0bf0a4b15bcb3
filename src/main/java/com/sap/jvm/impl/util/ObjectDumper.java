/*
 * Turns any object into a one-line diagnostic description, adding detail for Class and ClassLoader
 * instances at higher levels. dump picks a formatter by level and type. Class descriptions embed a
 * description of their defining loader. Loader descriptions come from private fields read by name
 * through getField, which yields null for any field it cannot find. Identities are shown with the
 * identity hash. The final helpers run dump over every class from VmNatives.getAllClasses0.
 */
package com.sap.jvm.impl.util;

import com.sap.jvm.impl.monitor.vm.natives.VmNatives;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;

public class ObjectDumper {

	/**
	 * Any level other than BASIC or DETAILED is handled exactly like NORMAL, since dump compares
	 * only those two.
	 */
	public static final int BASIC = 0;
	public static final int NORMAL = 1;
	public static final int DETAILED = 2;

	/**
	 * A null object gives "<null>" before any level check. Any Throwable raised while formatting,
	 * such as one from a loader's own toString, becomes the fallback text below instead of
	 * propagating.
	 */
	public static String dump(Object obj, int detailLevel) {
		try {
			if (obj == null) {
				return "<null>";
			} else if (detailLevel == BASIC) {
				return getBasicInformation(obj);
			} else if (obj instanceof java.lang.ClassLoader) {
				// Only DETAILED allows a loader's own toString, and only in the narrow case
				// checked in getDetailedLoaderInformation.
				if (detailLevel == DETAILED) {
					return getDetailedLoaderInformation(
							(java.lang.ClassLoader) obj, true);
				} else {
					return getDetailedLoaderInformation(
							(java.lang.ClassLoader) obj, false);
				}
			} else if (obj instanceof java.lang.Class) {
				if (detailLevel == DETAILED) {
					return getDetailedClassInformation((java.lang.Class) obj);
				} else {
					return getClassInformation((java.lang.Class) obj);
				}
			} else {
				return getBasicInformation(obj);
			}
		} catch (Throwable t) {
			try {
				// re-try to get the type, this might not be as unsafe as a
				// toString
				return obj.getClass() + hashString(obj);
			} catch (Throwable nested) {
				// obviously, things are unstable; do not risk anything more
				// intrusive
				return "<unknown object>";
			}
		}
	}

	/**
	 * Strings and StringBuffers embed their full content. Other objects print Class.toString plus
	 * the identity hash, e.g. "class java.lang.Object@1f".
	 */
	private static String getBasicInformation(Object obj) {
		if (obj instanceof java.lang.Class) {
			return getBasicClassInformation((java.lang.Class) obj);
		} else if (obj instanceof java.lang.ClassLoader) {
			return getBasicLoaderInformation((java.lang.ClassLoader) obj);
		} else if (obj instanceof String) {
			return "string \"" + obj.toString() + "\"" + hashString(obj);
		} else if (obj instanceof StringBuffer) {
			return "string buffer \"" + obj.toString() + "\"" + hashString(obj);
		} else {
			return obj.getClass() + hashString(obj);
		}
	}

	private static String getBasicClassInformation(Class clazz) {
		return "class " + clazz.getName() + hashString(clazz) + " ("
				+ getBasicLoaderInformation(clazz.getClassLoader()) + ")";
	}

	private static String getClassInformation(Class clazz) {
		return "class " + clazz.getName() + hashString(clazz) + " ("
				+ getDetailedLoaderInformation(clazz.getClassLoader(), false)
				+ ")";
	}

	private static String getDetailedClassInformation(Class clazz) {
		return "class " + clazz.getName() + hashString(clazz) + " ("
				+ getDetailedLoaderInformation(clazz.getClassLoader(), true)
				+ ")";
	}

	/**
	 * A null loader is the bootstrap loader. getLoaderName already adds brackets, so a loader
	 * named app of class com.x.L prints "loader <app> com.x.L@1f".
	 */
	private static String getBasicLoaderInformation(ClassLoader loader) {
		if (loader == null) {
			return "<boostrap classloader>";
		} else {
			String loaderName = getLoaderName(loader);
			return "loader "
					+ (loaderName == null ? "" : loaderName + " ")
					+ loader.getClass().getName() + hashString(loader);
		}
	}

	/**
	 * Compact form for each parent entry: the bracketed name alone, e.g. "<app>", or for an
	 * unnamed loader its class name plus identity hash.
	 */
	private static String getLoaderIdentifier(ClassLoader loader) {
		if (loader == null) {
			return "<boostrap classloader>";
		} else {
			String loaderName = getLoaderName(loader);
			if (loaderName != null) {
				if (loaderName.startsWith("<")) {
					return loaderName;
				} else {
					return "<" + loaderName + ">";
				}
			} else {
				return loader.getClass().getName() + hashString(loader);
			}
		}
	}

	private static String getDetailedLoaderInformation(ClassLoader loader,
			boolean allowToString) {
		if (loader == null) {
			return "<boostrap classloader>";
		} else {
			ClassLoader[] parents = getParents(loader);
			String[] urls = getUrls(loader);
			String loaderName = getLoaderName(loader);
			// getParents always returns at least one entry, so a length of 1 means no otherParents
			// were found. With no URLs and no name there is nothing to add, so the loader's own
			// toString is used when permitted.
			if ((parents.length == 1 && urls.length == 0 && loaderName == null && allowToString)) {
				return loader.toString();
			}

			// Shape, e.g. "loader <app> com.x.L@1f (resources: [a.jar], parents: [<ext>])"; empty
			// lists print as [].
			StringBuffer b = new StringBuffer(getBasicLoaderInformation(loader));
			b.append(" (resources: [");
			for (int i = 0; i < urls.length; i++) {
				if (i > 0) {
					b.append(", ");
				}
				b.append(urls[i]);
			}
			b.append("], parents: [");
			for (int i = 0; i < parents.length; i++) {
				if (i > 0) {
					b.append(", ");
				}
				b.append(getLoaderIdentifier(parents[i]));
			}
			b.append("])");
			return b.toString();
		}
	}

	private static String getLoaderName(ClassLoader loader) {
		// Tries a byte[] field called name first, decoded as UTF-8, then a String field of that
		// name. The result is bracketed, so app becomes "<app>".
		String name = utf8ToString((byte[]) getField(loader, byte[].class, "name"));
		if (name == null) {
			name = (String) getField(loader, String.class, "name");
		}
		if (name == null) {
			return null;
		}

		return "<" + name + ">";
	}

	private static ClassLoader[] getParents(ClassLoader loader) {
		// Index 0 holds the parent field's value, which may be null for bootstrap, followed by any
		// otherParents; two otherParents give an array of three.
		final ClassLoader parent = (java.lang.ClassLoader) getField(loader,
				java.lang.ClassLoader.class, "parent");
		final ClassLoader[] otherParents = (java.lang.ClassLoader[]) getField(loader,
				java.lang.ClassLoader[].class, "otherParents");
		if (otherParents == null) {
			return new ClassLoader[] { parent };
		} else {
			// the normal parent is the first element in the list
			ClassLoader[] result = new ClassLoader[otherParents.length + 1];
			System.arraycopy(otherParents, 0, result, 1, otherParents.length);
			result[0] = parent;
			return result;
		}
	}

	private static String[] getUrls(ClassLoader loader) {
		// Prefers a byte[][] urls field with each entry decoded as UTF-8. Otherwise a resource
		// field of any type is unpacked; with neither, the result is empty.
		byte[][] rawUrls = (byte[][]) getField(loader, byte[][].class, "urls");
		if (rawUrls != null) {
			String[] result = new String[rawUrls.length];
			for (int i = 0; i < rawUrls.length; i++) {
				result[i] = utf8ToString(rawUrls[i]);
			}
			return result;
		}
		Object resource = getField(loader, null, "resource");
		if (resource != null) {
			String[] resources = extractResourceStrings(resource);
			if (resources.length > 0) {
				return resources;
			}
		}
		return new String[0];
	}

	/**
	 * Classifies resources only by class-name suffix. Container kinds read an element array from
	 * res, jars or dirs, recurse into each element and concatenate the results in order. Leaf
	 * kinds contribute their jarName or dirName, and unknown kinds contribute nothing. For
	 * example, a MultipleResource holding a JarResource for a.jar and a DirsResource with one
	 * DirResource d yields [a.jar, d].
	 */
	private static String[] extractResourceStrings(Object resource) {
		final String clazz = resource.getClass().getName();
		boolean isMultiResource = clazz
				.endsWith(".MultipleResource");
		boolean isJarsResource = clazz.endsWith(".JarsResource");
		boolean isDirsResource = clazz.endsWith(".DirsResource");
		boolean isJarResource = clazz.endsWith(".JarResource");
		boolean isDirResource = clazz.endsWith(".DirResource");

		if (isMultiResource || isJarsResource || isDirsResource) {
			String field = isMultiResource ? "res" : (isJarsResource ? "jars"
					: "dirs");
			Object[] resources = (Object[]) getField(resource, null,
					field);
			String[] result = new String[0];
			for (int i = 0; i < resources.length; i++) {
				String[] toAdd = extractResourceStrings(resources[i]);
				String[] newResult = new String[result.length + toAdd.length];
				System.arraycopy(result, 0, newResult, 0, result.length);
				System.arraycopy(toAdd, 0, newResult, result.length,
						toAdd.length);
				result = newResult;
			}
			return result;
		} else if (isJarResource || isDirResource) {
			String field = isJarResource ? "jarName" : "dirName";
			String jar = (String) getField(resource, String.class, field);
			if (jar != null) {
				return new String[] { jar };
			} else {
				return new String[0];
			}
		} else {
			return new String[0];
		}
	}

	/**
	 * Uses System.identityHashCode, so an overridden hashCode is never invoked.
	 */
	private static String hashString(Object obj) {
		return "@" + Integer.toHexString(System.identityHashCode(obj));
	}

	/**
	 * Walks from the runtime class up through each superclass. It returns the first field with
	 * this name whose declared type is assignable to type, or any type when type is null. A
	 * same-named field of another type is skipped and the search goes on upward. Lookup and access
	 * exceptions are swallowed per class, so a missing field yields null. Access checks are
	 * disabled inside doPrivileged.
	 */
	private static Object getField(final Object obj, final Class type,
			final String name) {
		if (obj == null) {
			return null;
		} else {
			return AccessController.doPrivileged(new PrivilegedAction() {
				@Override
				public Object run() {
					// walk the class hierarchy manually, since
					// getDeclaredField only looks at the class itself
					for (Class clazz = obj.getClass(); clazz != null; clazz = clazz
							.getSuperclass()) {
						try {
							Field field = clazz.getDeclaredField(name);
							field.setAccessible(true);
							if (type == null
									|| type.isAssignableFrom(field.getType())) {
								return field.get(obj);
							}
						} catch (Exception t) {
							// java.lang.SecurityException ,
							// java.lang.NoSuchFieldException
						}
					}
					return null;
				}
			});
		}
	}

	/**
	 * Null in gives null out. Every Java platform must support UTF-8, so the catch branch is not
	 * expected to run.
	 */
	private static String utf8ToString(byte[] utf8) {
		if (utf8 == null) {
			return null;
		} else {
			try {
				return new String(utf8, "UTF-8");
			} catch (UnsupportedEncodingException t) {
				return null;
			}
		}
	}

	/**
	 * Prints each class's toString and its dump at the given level to standard output, between
	 * start and end marker lines.
	 */
	private static void dumpAllClasses(int details) {
		System.out.println("Dumping all classes");
		Class[] classes = VmNatives.getAllClasses0();
		for (int i = 0; i < classes.length; i++) {
			System.out.println(classes[i] + " " + dump(classes[i], details));
		}
		System.out.println("Done");
	}

	/**
	 * Returns the same lines as dumpAllClasses, in getAllClasses0 order, instead of printing them.
	 */
	private static String[] getAllClasses(int details) {
		Class[] classes = VmNatives.getAllClasses0();
		String[] result = new String[classes.length];
		for (int i = 0; i < classes.length; i++) {
			result[i] = classes[i] + " " + dump(classes[i], details);
		}
		return result;
	}

	/**
	 * Joins the DETAILED lines for every class, putting a newline after each one, including the
	 * last.
	 */
	private static String getAllClassDetails() {
		Class[] classes = VmNatives.getAllClasses0();
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < classes.length; i++) {
			result.append(classes[i] + " " + dump(classes[i], DETAILED) + "\n");
		}
		return result.toString();
	}
}
