package com.sap.jvm.impl;

/**
 * Base class of the classes that declare natives of the host VM. The host VM binds the natives
 * of its subclasses itself; no class here loads a library for them.
 */
public abstract class WithSAPJVMAddons {
}
