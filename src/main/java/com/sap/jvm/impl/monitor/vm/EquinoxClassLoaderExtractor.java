/*
 * Reads class loader details for Equinox OSGi class loaders through reflection and returns them as
 * a ClassLoaderInformation holding the symbolic name, classpath URLs, the class loaders of
 * required bundles and a list of dependency names. It only works when the system property
 * com.sap.jvm.equinoxClassLoaderInfo is "true". getInfo filters loaders either by the remembered
 * loader class or by two fixed class names, then getInfoImpl runs inside doPrivileged. There it
 * reuses the cached extractor or builds one by resolving the Equinox classes, methods and fields
 * through the loader's own defining class loader. The extractor and the loader class are cached in
 * volatile static weak references, so once they are cleared the next call rebuilds them, and any
 * reflection failure ends in null rather than an exception.
 */
package com.sap.jvm.impl.monitor.vm;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;

/**
 * This class extracts class loader information for Equinox OSGi class loaders
 * by reflection. If the Equinox classes are not available, no information is provided.
 *
 */
public class EquinoxClassLoaderExtractor {
    
	/**
	 * Class names resolved by forName in getExtractor, where any missing class raises
	 * ClassNotFoundException and getInfoImpl returns null; DEFAULT_LOADER_NAME and
	 * COMPOSITE_CLASS_LOADER_NAME are only compared against loader class names in getInfo.
	 */
	private static final String BASE_CLASS_LOADER_NAME = "org.eclipse.osgi.baseadaptor.loader.BaseClassLoader";
    private static final String DEFAULT_LOADER_NAME = "org.eclipse.osgi.internal.baseadaptor.DefaultClassLoader";
    private static final String COMPOSITE_CLASS_LOADER_NAME = "org.eclipse.osgi.internal.composite.CompositeClassLoader";
    private static final String CLASS_PATH_MANAGER_NAME = "org.eclipse.osgi.baseadaptor.loader.ClasspathManager";
    private static final String CLASS_PATH_ENTRY_NAME = "org.eclipse.osgi.baseadaptor.loader.ClasspathEntry";
    private static final String FRAGMENT_CLASSPATH_NAME = "org.eclipse.osgi.baseadaptor.loader.FragmentClasspath";
    private static final String BUNDLE_FILE_NAME = "org.eclipse.osgi.baseadaptor.bundlefile.BundleFile";
    private static final String BUNDLE_LOADER_NAME = "org.eclipse.osgi.internal.loader.BundleLoader";
    private static final String ABSTRACT_BUNDLE_NAME = "org.eclipse.osgi.framework.internal.core.AbstractBundle";
    private static final String BUNDLE_HOST_NAME = "org.eclipse.osgi.framework.internal.core.BundleHost";
	private static final String BUNDLE_LOADER_PROXY_NAME = "org.eclipse.osgi.internal.loader.BundleLoaderProxy";
	
	/**
	 * Loader class for which an extractor was last built; it is set only inside getInfoImpl after
	 * getExtractor succeeded, and getInfo compares it by identity to bypass the name check.
	 */
	private static volatile WeakReference<Class<? extends ClassLoader>> loaderClassRef;
	/**
	 * Cached extractor shared by all threads; being weak, get() can return null at any time, which
	 * sends getInfoImpl back to building a new one.
	 */
	private static volatile WeakReference<EquinoxClassLoaderExtractor> extractorRef;
	
	/**
	 * Evaluated once during class initialization, so setting the system property later has no
	 * effect on this class.
	 */
	private static final boolean isEnabled = isEnabled();
	
	// classes used for classloader data retrieval

	private Class<?> baseClassLoaderClass;
	/**
	 * The Class and Method handles below are set only by getExtractor, and the instance methods
	 * invoke them without null checks, so an extractor is usable only after getExtractor has
	 * filled every one.
	 */
	private Class<?> bundleLoaderClass;
    private Class<?> classPathEntryClass;
    private Class<?> classpathManagerClass;
    private Class<?> fragmentClasspathClass;
	private Class<?> bundleFileClass;
    private Class<?> abstractBundleClass;
	private Class<?> bundleHostClass;
	private Class<?> bundleLoaderProxyClass;
	
	// methods used to retrieve classloader data
	
	private Method getClassPathManagerMethod;
	/**
	 * On a BaseClassLoader, getDelegate yields the object that getBundleLoader accepts only if it
	 * is a BundleLoader.
	 */
	private Method getDelegateMethod;

	// methods use to retrieve classpath entries
	
	private Method getFragmentClasspathsMethod;
	/**
	 * Host entries and fragment classpaths are read from the ClasspathManager in getUrls;
	 * getEntries then unpacks each fragment classpath.
	 */
	private Method getHostClassPathEntriesMethod;
	private Method getEntriesMethod;

	// methods used to retrieve bundle data
	
	private Method getBundleFileMethod;
	/**
	 * Bundle file to base File chain used by addUrlsForClasspathEntries, plus bundle, name and
	 * fragment lookups on BundleLoader, AbstractBundle and BundleHost.
	 */
	private Method getBaseFileMethod;
	private Method getBundleMethod;
	private Method getSymbolicNameMethod;
	private Method getFragmentsMethod;
	
	// methods used to retrieve required bundle data 
	private Method getBundleLoaderMethod;
	/**
	 * Called on BundleLoaderProxy objects taken from the requiredBundles field.
	 */
	private Method getSymbolicNameProxyMethod;
	
	// fields
	private Field requiredBundlesField;
	/**
	 * Fields declared on BundleLoader itself, read after setAccessible(true) in getExtractor.
	 */
	private Field classLoaderField;
	
	/**
	 * Get information for an OSGi class loader. The result is null, if the given loader
	 * is not supported or the corresponding library is not available.
	 * @param loader The loader.
	 * @return The information or null.
	 */
	public static ClassLoaderInformation getInfo(ClassLoader loader) {
		// this call is really fast 
		if (!isEnabled) {
			// The disabled path returns before the loader is touched at all.
			return null;
		}
		// The volatile field is copied into a local, so the null check and get() use the same
		// WeakReference.
		WeakReference<Class<? extends ClassLoader>> ref = loaderClassRef;
		// Class objects are compared by identity, so a same-named loader class from another
		// defining loader does not match; a cleared reference returns null and never matches
		// either.
		if (ref != null && ref.get() == loader.getClass()) {
				// loader can be cast to the remembered class.
				return getInfoImpl(loader);
		}
		// if the loader name matches a loader for Equinox, try to use the extractor.
		// special case, since we do not want to fail for cast exceptions.
		String name = loader.getClass().getName();
		// Only these two exact names reach getInfoImpl the first time, and loaderClassRef is only
		// set from there, so any other loader class, subclasses included, gets null.
		if (name.equals(DEFAULT_LOADER_NAME) || name.equals(COMPOSITE_CLASS_LOADER_NAME)) {
			return getInfoImpl(loader);
		}
		return null;
	}
	
	private static ClassLoaderInformation getInfoImpl(final ClassLoader loader) {
		// Any Throwable from the privileged block, including runtime exceptions raised by the
		// reflective calls, is turned into null.
		try {
			// doPrivileged lets loadClass, getDeclaredField and setAccessible run with this
			// class's permissions under a security manager.
			return AccessController.doPrivileged(new PrivilegedAction<ClassLoaderInformation>() {
			
				public ClassLoaderInformation run() {
					// The volatile field is read once, so a concurrent replacement cannot swap the
					// reference between the check and get().
					WeakReference<EquinoxClassLoaderExtractor> ref = extractorRef;
					if (ref != null) {
						// Do we have an extractor: Then it is a fairly large chance that it works.
						EquinoxClassLoaderExtractor extractor = ref.get();
						// A reference that is non-null but already cleared falls through to
						// rebuilding the extractor.
						if (extractor != null) {
							// run the extractor
							return extractor.getInfoForLoader(loader);
						}
					}
					// do not have an extractor we either can use or have not run before:
					try {
						// create an extractor using the loader class. This is the point in time
						// when potentially a class cast excxeption is thrown and the extractor cannot be
						// created
						EquinoxClassLoaderExtractor extractor = getExtractor(loader);
						
						// Let's remember the extractor and the loader class in case it works
						extractorRef = new WeakReference<EquinoxClassLoaderExtractor>(extractor);
						// The cache is written only after getExtractor has succeeded; if two
						// threads build at the same time, the later write stays.
						loaderClassRef = new WeakReference<Class<? extends ClassLoader>>(loader.getClass());
			
						// Let's get the information
						return extractor.getInfoForLoader(loader);
					} catch (ClassNotFoundException e) {
						// A missing class, method or field means the Equinox layout is not the
						// expected one, so null is returned and nothing is cached; the next call
						// tries to build again.
						return null;
					} catch (NoSuchMethodException e) {
						return null;
					} catch (NoSuchFieldException e) {
						return null;
					} catch (SecurityException e) {
						return null;
					}
				}
			});
		} catch (Throwable t) {
			// something did not work, no information available.
			return null;
		}
	}
	
	/**
	 * Retrieves detailed information for the given class loader.
	 * @param loader The request information for the loader.
	 * @return The information or null.
	 */
	public ClassLoaderInformation getInfoForLoader(ClassLoader loader) {
		// Only the checked reflection exceptions become null here; unchecked ones go up to the
		// Throwable handler in getInfoImpl.
		try {
		
			return getInfoForLoaderImpl(loader);
		
		} catch (IllegalAccessException e) {
			// something did not work, no information available.
			return null;
		} catch (InvocationTargetException e) {
			// something did not work, no information available.
			return null;
		}
	}
	
	/**
	 * Each step returns null for objects of an unexpected type and the next step accepts null, so
	 * partial information is still returned, for example URLs without a name.
	 */
	private ClassLoaderInformation getInfoForLoaderImpl(ClassLoader loader)
			throws IllegalAccessException, InvocationTargetException
	{
		String[] urls = getUrls(loader);
		Object bundleLoader = getBundleLoader(loader);
		Object bundle = getBundle(bundleLoader);
		String name = getSymbolicName(bundle);
		// The same proxy array feeds both the parent loaders and the "Required Bundle:" names.
		Object[] requiredBundles = getRequiredBundleProxies(bundleLoader);
		ClassLoader[] parents = getClassLoadersForProxies(requiredBundles);
		ArrayList<String> toAdd = new ArrayList<String>();
		addSymbolicNamesForProxies(requiredBundles, toAdd);
		// Fragment names follow the required-bundle names; a bundle requiring a and b with
		// fragment f gives ["Required Bundle: a", "Required Bundle: b", "Fragment: f"].
		addFragmentNames(bundle, toAdd);
		// An empty dependency list becomes null instead of an empty array.
		String[] dependencies = toAdd.size() == 0 ? null : toAdd.toArray(new String[toAdd.size()]);
		return new ClassLoaderInformation(loader, name, parents, urls, dependencies);
	}
	
	/**
	 * Every lookup goes through the defining loader of the loader's class, so the handles belong
	 * to the same framework instance as the loader; getMethod finds public methods, inherited ones
	 * included.
	 */
	private static EquinoxClassLoaderExtractor getExtractor(ClassLoader loader) throws ClassNotFoundException, NoSuchMethodException, NoSuchFieldException, SecurityException {
		EquinoxClassLoaderExtractor result = new EquinoxClassLoaderExtractor();
		result.baseClassLoaderClass = forName(loader, BASE_CLASS_LOADER_NAME);
		result.bundleLoaderClass = forName(loader, BUNDLE_LOADER_NAME);
		result.classPathEntryClass = forName(loader, CLASS_PATH_ENTRY_NAME);
		result.bundleFileClass = forName(loader, BUNDLE_FILE_NAME);
		result.classpathManagerClass = forName(loader, CLASS_PATH_MANAGER_NAME);
		result.fragmentClasspathClass = forName(loader, FRAGMENT_CLASSPATH_NAME);
		result.abstractBundleClass = forName(loader, ABSTRACT_BUNDLE_NAME);
		result.bundleHostClass = forName(loader, BUNDLE_HOST_NAME);
		result.bundleLoaderProxyClass = forName(loader, BUNDLE_LOADER_PROXY_NAME);
		
		result.getClassPathManagerMethod = result.baseClassLoaderClass.getMethod("getClasspathManager");
		result.getDelegateMethod = result.baseClassLoaderClass.getMethod("getDelegate");
		result.getFragmentClasspathsMethod = result.classpathManagerClass.getMethod("getFragmentClasspaths");
		result.getHostClassPathEntriesMethod = result.classpathManagerClass.getMethod("getHostClasspathEntries");
		result.getEntriesMethod = result.fragmentClasspathClass.getMethod("getEntries");
		result.getBundleFileMethod = result.classPathEntryClass.getMethod("getBundleFile");
		result.getBaseFileMethod = result.bundleFileClass.getMethod("getBaseFile");
		result.getBundleMethod = result.bundleLoaderClass.getMethod("getBundle");
		result.getSymbolicNameMethod = result.abstractBundleClass.getMethod("getSymbolicName");
		result.getFragmentsMethod = result.bundleHostClass.getMethod("getFragments");
		result.getBundleLoaderMethod = result.bundleLoaderProxyClass.getMethod("getBundleLoader");
		result.getSymbolicNameProxyMethod = result.bundleLoaderProxyClass.getMethod("getSymbolicName");
		
		// getDeclaredField finds the field whatever its access; setAccessible can throw
		// SecurityException, which getInfoImpl maps to null.
		result.requiredBundlesField = result.bundleLoaderClass.getDeclaredField("requiredBundles");
		result.requiredBundlesField.setAccessible(true);
		result.classLoaderField = result.bundleLoaderClass.getDeclaredField("classloader");
		result.classLoaderField.setAccessible(true);
		return result;
	}
	
	private Object getBundleLoader(Object loader) throws IllegalAccessException, InvocationTargetException {
		// Loaders that are not BaseClassLoader instances have no delegate to read.
		if (!baseClassLoaderClass.isAssignableFrom(loader.getClass())) {
			return null;
		}
		Object result = getDelegateMethod.invoke(loader);
		if (!bundleLoaderClass.isAssignableFrom(result.getClass())) {
			return null;
		}
		return result;
	}

	private Object getBundle(Object bundleLoader) throws IllegalAccessException, InvocationTargetException
	{
		if (bundleLoader == null) {
			return null;
		}
		Object bundle = getBundleMethod.invoke(bundleLoader);
		// Only AbstractBundle instances reach getSymbolicNameMethod, which is bound to that class.
		if (bundle == null || !abstractBundleClass.isAssignableFrom(bundle.getClass())) {
			return null;
		}
		return bundle;
	}

	private String getSymbolicName(Object bundle) throws IllegalAccessException, InvocationTargetException
	{
		if (bundle == null) {
			return null;
		}
		Object name = getSymbolicNameMethod.invoke(bundle);
		
		// Any non-String result, null included, becomes null.
		return name instanceof String ? (String)name : null;
	}
	
	private void addFragmentNames(Object bundle, ArrayList<String> toAdd) throws IllegalAccessException, InvocationTargetException {
		if (bundle == null) {
			return;
		}
		// Only BundleHost bundles carry fragments; other bundle types add nothing.
		if (!bundleHostClass.isAssignableFrom(bundle.getClass())) {
			return;
		}
		Object fragments = getFragmentsMethod.invoke(bundle);
		if (!(fragments instanceof Object[])) {
			return;
		}
		for (Object fragment : (Object[]) fragments) {
			if (fragment != null && abstractBundleClass.isAssignableFrom(fragment.getClass())) {
				// A fragment whose symbolic name is null is added as "Fragment: null" by string
				// concatenation.
				toAdd.add("Fragment: " + getSymbolicName(fragment));
			}
		}
	}

	private Object[] getRequiredBundleProxies(Object bundleLoader) throws IllegalAccessException, InvocationTargetException {
		if (bundleLoader == null) {
			return null;
		}
		// The private requiredBundles field is read directly; a value that is not an array gives
		// null.
		Object field = requiredBundlesField.get(bundleLoader);
		if (!(field instanceof Object[])) {
			return null;
		}
		return (Object[]) field;
	}

	/**
	 * Each proxy is followed to its BundleLoader and then to its classloader field; null or
	 * wrongly typed links are skipped, so the result can be shorter than proxies.
	 */
	private ClassLoader[] getClassLoadersForProxies(Object[] proxies) throws IllegalAccessException, InvocationTargetException {
		if (proxies == null) {
			return null;
		}
		ArrayList<ClassLoader> result = new ArrayList<ClassLoader>();
		for (Object proxy : proxies) {
			if (proxy == null || !bundleLoaderProxyClass.isAssignableFrom(proxy.getClass())) {
				continue;
			}
			Object loader = getBundleLoaderMethod.invoke(proxy);
			if (loader == null || !bundleLoaderClass.isAssignableFrom(loader.getClass())) {
				continue;
			}
			Object classLoader = classLoaderField.get(loader);
			if (classLoader instanceof ClassLoader) {
				result.add((ClassLoader)classLoader);
			}
		}
		// An empty result gives an empty array, not null, unlike getUrls.
		return result.toArray(new ClassLoader[result.size()]);
	}

	private void addSymbolicNamesForProxies(Object[] proxies, ArrayList<String> toAdd) throws IllegalAccessException, InvocationTargetException {
		if (proxies == null) {
			return;
		}
		for (Object proxy : proxies) {
			if (proxy == null || !bundleLoaderProxyClass.isAssignableFrom(proxy.getClass())) {
				continue;
			}
			// The name comes from the proxy itself, so a required bundle is listed even when its
			// class loader was skipped in getClassLoadersForProxies.
			toAdd.add("Required Bundle: " + (String) getSymbolicNameProxyMethod.invoke(proxy));
		}
	}

	private String[] getUrls(Object loader) throws IllegalAccessException, InvocationTargetException
	{
		if (loader == null) {
			return null;
		}
		if (!baseClassLoaderClass.isAssignableFrom(loader.getClass())) {
			return null;
		}

		// URLs are collected host entries first, then each fragment classpath's entries in array
		// order.
		Object manager = getClassPathManagerMethod.invoke(loader);
		if (manager == null) {
			return null;
		} 
		ArrayList<String> urls = new ArrayList<String>();
		
		Object classpathEntries = getHostClassPathEntriesMethod.invoke(manager);
		addUrlsForClasspathEntries(classpathEntries, urls);
		
		Object fragmentClasspaths = getFragmentClasspathsMethod.invoke(manager);
		if (fragmentClasspaths instanceof Object[]) {
			for (Object fragmentClasspath : (Object[]) fragmentClasspaths) {
				
				if (fragmentClasspathClass.isAssignableFrom(fragmentClasspath.getClass())) {
					classpathEntries = getEntriesMethod.invoke(fragmentClasspath);
					addUrlsForClasspathEntries(classpathEntries, urls);
				}
			}
		}
		
		// An empty URL list becomes null.
		return urls.size() == 0 ? null : urls.toArray(new String[urls.size()]);
	}
	
	private void addUrlsForClasspathEntries(Object classpathEntries, ArrayList<String> toAdd)
			throws IllegalAccessException, InvocationTargetException
	{
		if (classpathEntries instanceof Object[]) {
			for (Object entry : (Object[]) classpathEntries) {
				Object bundleFile = getBundleFileMethod.invoke(entry);
				if (bundleFile == null) {
					continue;
				}
				Object file = getBaseFileMethod.invoke(bundleFile);
				if (!(file instanceof File)) {
					continue;
				}
				try {
					// A File such as /opt/b/a.jar becomes a URL in external form
					// (file:/opt/b/a.jar); on MalformedURLException the plain path string is added
					// instead.
					toAdd.add(((File) file).toURL().toExternalForm());
				} catch (MalformedURLException e) {
					toAdd.add(((File) file).toString());
				}
			}
		}
	}
	
	private static Class<?> forName(ClassLoader loader, String name) throws ClassNotFoundException {
		// A loader class from the bootstrap loader has a null class loader, so the system class
		// loader is used instead.
		ClassLoader forNameLoader = loader.getClass().getClassLoader();
		if (forNameLoader == null) {
			return ClassLoader.getSystemClassLoader().loadClass(name);
		}
		return forNameLoader.loadClass(name);
	}
	
	private static boolean isEnabled() {
		return AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
			
			public Boolean run() {
				// Only the exact string "true" enables extraction; the property is read with this
				// class's permissions.
				return "true".equals(System.getProperty("com.sap.jvm.equinoxClassLoaderInfo"));
			}
		});
	}
}
