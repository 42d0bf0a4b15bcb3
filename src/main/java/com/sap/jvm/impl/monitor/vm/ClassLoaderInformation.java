/*
 * Holds the facts gathered about one class loader and hands them back through getters. The arrays
 * passed in are kept as they are, not copied, so a caller that changes them later also changes
 * what the getters return.
 */
package com.sap.jvm.impl.monitor.vm;

/**
 * Information on one class loader: its name, its parent loaders, the URLs it loads from and the
 * names of what it depends on. Any of them but the loader may be null.
 */
public class ClassLoaderInformation {

	private final ClassLoader loader;
	private final String name;
	private final ClassLoader[] parents;
	private final String[] urls;
	private final String[] dependencies;

	public ClassLoaderInformation(ClassLoader loader, String name, ClassLoader[] parents, String[] urls, String[] dependencies) {
		this.loader = loader;
		this.name = name;
		this.parents = parents;
		this.urls = urls;
		this.dependencies = dependencies;
	}

	public ClassLoader getLoader() {
		return loader;
	}

	public String getName() {
		return name;
	}

	public ClassLoader[] getParents() {
		return parents;
	}

	public String[] getUrls() {
		return urls;
	}

	public String[] getDependencies() {
		return dependencies;
	}
}
