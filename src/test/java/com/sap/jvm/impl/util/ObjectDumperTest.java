/*
 * Pins down the text ObjectDumper.dump gives at its BASIC, NORMAL and DETAILED levels: for null,
 * strings, plain objects, classes and class loaders, and for the private all-class dumps. Loader
 * dumps pick up fields by name, so the test loaders declare parent, name, otherParents, urls and
 * resource themselves. The resource classes below are matched by the end of their class names.
 * Every expected string is rebuilt from class names and identity hashes, so the tests hold on any
 * run.
 */
package com.sap.jvm.impl.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

public class ObjectDumperTest {

	private static String hash(Object obj) {
		return "@" + Integer.toHexString(System.identityHashCode(obj));
	}

	private static final ClassLoader APP = ClassLoader.getSystemClassLoader();
	/**
	 * APP's parent, which is the only parent APP_INFO lists for the application loader.
	 */
	private static final ClassLoader PLATFORM = APP.getParent();

	/**
	 * On Java 12 and later, reflection never shows java.lang.ClassLoader's own fields, so a loader
	 * whose parent dump can read declares it itself, as the JDK's built-in loaders do.
	 */
	static class BytesNamedLoader extends ClassLoader {
		/**
		 * A field named parent, as dump looks for, set to APP so that the parents list begins with
		 * APP_ID.
		 */
		ClassLoader parent = APP;
		/**
		 * The name held as bytes. The test below expects it shown as text in angle brackets before
		 * the class name.
		 */
		byte[] name;
		ClassLoader[] otherParents;
		/**
		 * URLs held as bytes. A null entry appears as null in the resources list.
		 */
		byte[][] urls;
	}

	/** A loader with a String name and a resource object instead of URLs. */
	static class ResourceLoader extends ClassLoader {
		ClassLoader parent = APP;
		String name = "resources";
		/**
		 * Either a MultipleResource, whose res entries are walked, or a single resource object.
		 */
		Object resource;
	}

	private static final String APP_ID = APP.getClass().getName() + hash(APP);
	/**
	 * The application loader shows no resources and only its platform parent.
	 */
	private static final String APP_INFO = "loader " + APP_ID + " (resources: [], parents: ["
			+ PLATFORM.getClass().getName() + hash(PLATFORM) + "])";

	@Test
	public void dumpsAClassWithItsLoader() {
		// At NORMAL, a class is shown by its name and hash, followed by its loader's description
		// in brackets.
		assertEquals("class " + ObjectDumperTest.class.getName() + hash(ObjectDumperTest.class) + " (" + APP_INFO + ")",
				ObjectDumper.dump(ObjectDumperTest.class, ObjectDumper.NORMAL));
	}

	@Test
	public void nullAndBasicObjects() {
		assertEquals("<null>", ObjectDumper.dump(null, ObjectDumper.DETAILED));
		String s = "text";
		// At BASIC, strings and string buffers are quoted with their kind in front, and any other
		// object is shown as class plus its name.
		assertEquals("string \"text\"" + hash(s), ObjectDumper.dump(s, ObjectDumper.BASIC));
		StringBuffer b = new StringBuffer("buffer");
		assertEquals("string buffer \"buffer\"" + hash(b), ObjectDumper.dump(b, ObjectDumper.BASIC));
		Object o = new Object();
		assertEquals("class java.lang.Object" + hash(o), ObjectDumper.dump(o, ObjectDumper.BASIC));
	}

	@Test
	public void classesAtNormalAndDetailed() {
		// A null loader, as String.class has, is printed as the fixed label in angle brackets.
		assertEquals("class java.lang.String" + hash(String.class) + " (<boostrap classloader>)",
				ObjectDumper.dump(String.class, ObjectDumper.NORMAL));
		// The application loader has one parent, no resources and no name that dump can read.
		assertEquals("class " + ObjectDumperTest.class.getName() + hash(ObjectDumperTest.class) + " (" + APP + ")",
				ObjectDumper.dump(ObjectDumperTest.class, ObjectDumper.DETAILED));
	}

	@Test
	public void loadersWithTheirFields() throws Exception {
		ClassLoader plain = new ClassLoader(APP) {
		};
		BytesNamedLoader named = new BytesNamedLoader();
		named.name = "bytes".getBytes("UTF-8");
		// A null entry in otherParents is printed as the bootstrap label. The parents list puts
		// parent first, then the others in order.
		named.otherParents = new ClassLoader[] { null, plain };
		named.urls = new byte[][] { "file:/a.jar".getBytes("UTF-8"), null };
		assertEquals("loader <bytes> " + BytesNamedLoader.class.getName() + hash(named)
				+ " (resources: [file:/a.jar, null], parents: [" + APP_ID + ", <boostrap classloader>, "
				+ plain.getClass().getName() + hash(plain) + "])",
				ObjectDumper.dump(named, ObjectDumper.NORMAL));

		ResourceLoader withResources = new ResourceLoader();
		MultipleResource inner = new MultipleResource();
		inner.res = new Object[] { new JarResource("b.jar") };
		MultipleResource outer = new MultipleResource();
		// A nested MultipleResource is flattened in place, so b.jar follows /classes. The bare
		// Object matches no resource name and is dropped.
		outer.res = new Object[] { new JarResource("a.jar"), new DirResource("/classes"), inner, new Object() };
		withResources.resource = outer;
		assertEquals("loader <resources> " + ResourceLoader.class.getName() + hash(withResources)
				+ " (resources: [a.jar, /classes, b.jar], parents: [" + APP_ID + "])",
				ObjectDumper.dump(withResources, ObjectDumper.DETAILED));

		// A plain loader is shown by its own toString at DETAILED only.
		assertEquals(plain.toString(), ObjectDumper.dump(plain, ObjectDumper.DETAILED));
		assertEquals("loader " + plain.getClass().getName() + hash(plain) + " (resources: [], parents: [<boostrap classloader>])",
				ObjectDumper.dump(plain, ObjectDumper.NORMAL));
	}

	/** The VM calls the all-class dumps, which are private. */
	private static Object callPrivate(String name, Object... args) throws Exception {
		// The first declared method with the given name is the one invoked, so this relies on
		// those names not being overloaded.
		for (Method method : ObjectDumper.class.getDeclaredMethods()) {
			if (method.getName().equals(name)) {
				method.setAccessible(true);
				// Invoked with a null receiver, which works only because the all-class dumps are
				// static.
				return method.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static String line(int details) {
		// Each all-class line is the Class's toString, a space, then that class's dump at the same
		// level.
		return ObjectDumperTest.class + " " + ObjectDumper.dump(ObjectDumperTest.class, details);
	}

	@Test
	public void dumpsAllLoadedClasses() throws Exception {
		String[] lines = (String[]) callPrivate("getAllClasses", ObjectDumper.NORMAL);
		assertTrue(Arrays.asList(lines).contains(line(ObjectDumper.NORMAL)));
		assertTrue(Arrays.asList(lines).contains("class java.lang.String " + ObjectDumper.dump(String.class, ObjectDumper.NORMAL)));

		String details = (String) callPrivate("getAllClassDetails");
		// The detailed dump is a single string with one class per line, each line ending in a
		// newline.
		assertTrue(details.contains(line(ObjectDumper.DETAILED) + "\n"));

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			// dumpAllClasses prints to System.out, so the output is captured here and the stream
			// is put back in finally even if the call throws.
			callPrivate("dumpAllClasses", ObjectDumper.BASIC);
		} finally {
			System.setOut(out);
		}
		String text = printed.toString();
		assertTrue(text.startsWith("Dumping all classes\n") && text.endsWith("Done\n"));
		assertTrue(text.contains("\n" + line(ObjectDumper.BASIC) + "\n"));
	}

	@Test
	public void aFailingDumpFallsBackToClassAndHash() {
		ResourceLoader broken = new ResourceLoader();
		// Leaving res null makes the resource walk fail inside dump, which then returns only the
		// class name and hash.
		broken.resource = new MultipleResource(); // res is null
		assertEquals("class " + ResourceLoader.class.getName() + hash(broken),
				ObjectDumper.dump(broken, ObjectDumper.DETAILED));
	}
}

/** Resource types are matched by the end of their class name. */
class MultipleResource {
	/**
	 * Walked entry by entry. An entry may itself be another MultipleResource.
	 */
	Object[] res;
}

class JarResource {
	/**
	 * Listed among the resources exactly as given.
	 */
	String jarName;

	JarResource(String jarName) {
		this.jarName = jarName;
	}
}

class DirResource {
	/**
	 * Listed among the resources exactly as given, in walk order with the jars.
	 */
	String dirName;

	DirResource(String dirName) {
		this.dirName = dirName;
	}
}
