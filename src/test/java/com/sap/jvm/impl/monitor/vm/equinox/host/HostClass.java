package com.sap.jvm.impl.monitor.vm.equinox.host;

/** Copied into the host bundle of EquinoxClassLoaderExtractorTest. */
public class HostClass {
}
