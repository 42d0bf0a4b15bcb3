/*
 * Tests Bootstrap against extension jars named through the hostvm.extensions.jar and
 * hostvm.tools.extensions.jar system properties. Each test builds real jars holding one compiled
 * class, sets the properties, and checks availability, the reported paths, and whether enabling
 * makes the classes loadable. The properties are cleared after every test, so no test sees
 * another's jars. The tools extensions depend on the core jar: with only the tools property set,
 * the tools path is still reported, but nothing is available or enabled.
 */
package com.sap.jvm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The host VM's stand-in finds the extension jars through the hostvm.*extensions.jar properties. */
public class BootstrapTest {

	private static final String CORE = "hostvm.extensions.jar";
	private static final String TOOLS = "hostvm.tools.extensions.jar";

	@AfterEach
	public void clearJars() {
		System.clearProperty(CORE);
		System.clearProperty(TOOLS);
	}

	/** Compiles an empty public class of the given name into a jar of its own. */
	private static String jarWithClass(String className) throws Exception {
		Path dir = Files.createTempDirectory("extension");
		Path source = dir.resolve(className + ".java");
		Files.write(source, ("public class " + className + " {}").getBytes("UTF-8"));
		// The system compiler returns 0 on success. Passing null streams makes it use System.in,
		// out and err.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(), source.toString()));
		File jar = dir.resolve(className + ".jar").toFile();
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		out.putNextEntry(new JarEntry(className + ".class"));
		out.write(Files.readAllBytes(dir.resolve(className + ".class")));
		out.close();
		// Returned as a real path, and later compared as a plain string with the paths Bootstrap
		// reports.
		return jar.toPath().toRealPath().toString();
	}

	@Test
	public void namedJarsAreAvailableAndEnabled() throws Exception {
		String core = jarWithClass("CoreExtension");
		String tools = jarWithClass("ToolsExtension");
		System.setProperty(CORE, core);
		System.setProperty(TOOLS, tools);

		assertTrue(Bootstrap.areExtensionsAvailable());
		assertTrue(Bootstrap.areToolsExtensionsAvailable());
		assertEquals(core, Bootstrap.getExtensionsJarPath());
		assertEquals(tools, Bootstrap.getToolsExtensionsJarPath());
		// Only the tools extensions are enabled here, yet the core jar's class also becomes
		// loadable, as the next two lines check by name.
		assertTrue(Bootstrap.enableToolsExtensions());
		Class.forName("CoreExtension");
		Class.forName("ToolsExtension");
	}

	@Test
	public void nothingIsAvailableWithoutAJar() {
		// Both properties were cleared after the previous test, so every query here reports
		// nothing.
		assertFalse(Bootstrap.areExtensionsAvailable());
		assertFalse(Bootstrap.areToolsExtensionsAvailable());
		assertNull(Bootstrap.getExtensionsJarPath());
		assertFalse(Bootstrap.enableExtensions());
		assertFalse(Bootstrap.enableToolsExtensions());
	}

	@Test
	public void toolsNeedTheCoreJar() throws Exception {
		String tools = jarWithClass("ToolsOnlyExtension");
		System.setProperty(TOOLS, tools);

		assertEquals(tools, Bootstrap.getToolsExtensionsJarPath());
		assertFalse(Bootstrap.areToolsExtensionsAvailable());
		assertFalse(Bootstrap.enableToolsExtensions());
		// The tools native was never tried, so its jar was not added.
		assertThrows(ClassNotFoundException.class, () -> Class.forName("ToolsOnlyExtension"));
	}
}
