package com.sap.jvm;

import com.sap.jvm.impl.monitor.vm.natives.VmNatives;

/** 
 * <p>
 * The <code>Bootstrap</code> class provides JVM specific functionalities which are independent
 * from the java monitoring and management package (java.lang.management).
 * </p>
 *
 */
public final class Bootstrap {

	/**
	 * Check if the SAP JVM Bootstrap extension library is available for this platform
	 * 
	 * @return true, if the extensions are available
	 */
	public static boolean areExtensionsAvailable() {
	    // Availability rests only on the native path lookup, and a null path counts as not
	    // available.
	    return getExtensionsJarPath() != null;
	}

	/**
	 * Check if the SAP JVM SDT Bootstrap extension library is available for this platform
	 * 
	 * @return true, if the extension is available
	 */
	public static boolean areToolsExtensionsAvailable() {
	    // The tools path is checked only when the core extensions are available, so a tools jar
	    // without the core jar reports false.
	    return areExtensionsAvailable() && getToolsExtensionsJarPath() != null;
	}

	/**
	 * Enable the SAP JVM Bootstrap extension library for this platform.
	 * After this call, the extensions are usable for the currently running JVM.
     *
	 * @return true if the library was successfully loaded, false otherwise
	 */
	public static boolean enableExtensions() {
	    return VmNatives.enableExtensions0();
	}

	/**
	 * Enable the SAP JVM SDT Bootstrap extension library for this platform.
	 * This method loads the core bootstrap extension library. After this call, the SDT 
	 * extensions are usable for the currently running JVM.
     *
	 * @return true if both libraries were successfully loaded, false otherwise
	 */
	public static boolean enableToolsExtensions() {
	    // The core library must be enabled first. If that fails, the tools library is never tried
	    // and the result is false.
	    if (!enableExtensions()) {
	        return false;
	    }
	    return VmNatives.enableToolsExtensions0();
	}

	/**
	 * Get the absolute path to the SAP JVM Bootstrap extension library, if it is available for this platform.
	 * The caller should never load a library found on this path: use <code>enableExtensions()</code> instead.
	 * 
	 * @return the full path of the extension library or null if the library is not available
	 */
	public static String getExtensionsJarPath() {
	    // Call enableExtensions() rather than loading the library found at this path.
	    return VmNatives.getExtensionsJarPath0();
	}

    /**
     * Get the absolute path to the SAP JVM SDT bootstrap extension library, if it is available for this platform.
     * The SDT bootstrap extension library should be loaded before calling <code>getToolsExtensionsJarPath()</code>, since
     * <code>enableToolsExtensions()</code> might change the jar path reported by this method.
     * The caller should never load a library found on this path: use <code>enableToolsExtensions()</code> instead.
     * 
     * @return the full path of the extension library or null if the library is not available
     */
    public static String getToolsExtensionsJarPath() {
        // The reported path may change after enableToolsExtensions(), so read it after enabling.
        return VmNatives.getToolsExtensionsJarPath0();
    }

}
