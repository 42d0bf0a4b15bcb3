/*
 * Starts an Equinox framework once for the class and installs three generated bundles: a library
 * that exports a package, a host that requires the library, and a fragment attached to the host.
 * It then checks what EquinoxClassLoaderExtractor reports for the host bundle's class loader. The
 * bundles are installed by reference, so their URLs are the jar files themselves, which is what
 * the URL assertion compares against. A loader from outside the framework gives null.
 */
package com.sap.jvm.impl.monitor.vm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.eclipse.osgi.launch.EquinoxFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;

import com.sap.jvm.impl.monitor.vm.equinox.host.HostClass;
import com.sap.jvm.impl.monitor.vm.equinox.library.LibraryClass;

/** Runs with com.sap.jvm.equinoxClassLoaderInfo=true, against a running Equinox framework. */
public class EquinoxClassLoaderExtractorTest {

	/**
	 * Static because BeforeAll and AfterAll run once per class and must reach the same framework
	 * and bundles the tests use.
	 */
	private static Path folder;
	private static Framework framework;
	private static File hostJar;
	private static File fragmentJar;
	private static Bundle library;
	private static Bundle host;

	/** Writes a bundle jar with one more header, holding a copy of the given test class. */
	private static File bundle(String name, String header, String value, Class<?> content) throws Exception {
		Manifest manifest = new Manifest();
		Attributes main = manifest.getMainAttributes();
		main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		// Bundle-ManifestVersion 2 marks the jar as an OSGi R4 bundle, whose headers include
		// Bundle-SymbolicName, Require-Bundle and Fragment-Host.
		main.putValue("Bundle-ManifestVersion", "2");
		main.putValue("Bundle-SymbolicName", name);
		main.putValue(header, value);
		File jar = folder.resolve(name + ".jar").toFile();
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest);
		if (content != null) {
			// The class file is copied byte for byte from the test class path at its package path,
			// so the bundle's own loader can define the class again. A null content gives a jar
			// with only a manifest, which is what the fragment needs.
			String path = content.getName().replace('.', '/') + ".class";
			out.putNextEntry(new JarEntry(path));
			InputStream in = content.getClassLoader().getResourceAsStream(path);
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
		}
		out.close();
		return jar;
	}

	@BeforeAll
	public static void startFramework() throws Exception {
		folder = Files.createTempDirectory("equinox");
		File libraryJar = bundle("test.library", "Export-Package", LibraryClass.class.getPackage().getName(), LibraryClass.class);
		hostJar = bundle("test.host", "Require-Bundle", "test.library", HostClass.class);
		fragmentJar = bundle("test.fragment", "Fragment-Host", "test.host", null);

		Map<String, String> config = new HashMap<String, String>();
		// Storage goes into the freshly created temporary folder, so each run starts from an empty
		// bundle cache.
		config.put("org.osgi.framework.storage", folder.resolve("storage").toString());
		framework = new EquinoxFactory().newFramework(config);
		framework.start();
		BundleContext context = framework.getBundleContext();
		// The reference: prefix makes the framework use the jar in place instead of copying it
		// into storage, so the bundles' URLs point at these files.
		library = context.installBundle("reference:" + libraryJar.toURI());
		host = context.installBundle("reference:" + hostJar.toURI());
		// The fragment is installed last. It attaches to the host when the host resolves, which
		// happens on the first loadClass in the test.
		context.installBundle("reference:" + fragmentJar.toURI());
	}

	@AfterAll
	public static void stopFramework() throws Exception {
		framework.stop();
		// Waits up to ten seconds for the framework to finish stopping.
		framework.waitForStop(10000);
	}

	@Test
	public void describesABundleClassLoader() throws Exception {
		// Loading through each bundle resolves it and gives the class the bundle's own loader
		// rather than the test's.
		ClassLoader libraryLoader = library.loadClass(LibraryClass.class.getName()).getClassLoader();
		ClassLoader hostLoader = host.loadClass(HostClass.class.getName()).getClassLoader();

		ClassLoaderInformation info = EquinoxClassLoaderExtractor.getInfo(hostLoader);
		assertSame(hostLoader, info.getLoader());
		assertEquals("test.host", info.getName());
		// The host's own jar comes first, then the fragment's, because a fragment's content is
		// appended to its host's class path.
		assertArrayEquals(new String[] { hostJar.toURI().toURL().toExternalForm(), fragmentJar.toURI().toURL().toExternalForm() },
				info.getUrls());
		// The required library's loader must be among the parents. Other parents may be present
		// too, so only membership is checked.
		assertTrue(Arrays.asList(info.getParents()).contains(libraryLoader));
		// Each dependency is a plain label: its kind, then the bundle's symbolic name.
		assertArrayEquals(new String[] { "Required Bundle: test.library", "Fragment: test.fragment" }, info.getDependencies());

		// The second call goes through the cached extractor.
		ClassLoaderInformation again = EquinoxClassLoaderExtractor.getInfo(hostLoader);
		assertEquals(info.getName(), again.getName());
		assertArrayEquals(info.getUrls(), again.getUrls());
		assertArrayEquals(info.getParents(), again.getParents());
		assertArrayEquals(info.getDependencies(), again.getDependencies());
	}

	@Test
	public void otherLoadersGiveNothing() {
		// The test's own loader is not a bundle loader, so the extractor returns null rather than
		// throwing.
		assertNull(EquinoxClassLoaderExtractor.getInfo(getClass().getClassLoader()));
	}
}
