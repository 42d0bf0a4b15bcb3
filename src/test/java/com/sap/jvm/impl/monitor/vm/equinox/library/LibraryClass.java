package com.sap.jvm.impl.monitor.vm.equinox.library;

/** Copied into the library bundle of EquinoxClassLoaderExtractorTest. */
public class LibraryClass {
}
