/*
 * Drives the library end to end from a main method. It wraps a GcProblemReporting and a
 * SystemProblemReporting in StandardMBeans, registers both with the platform MBean server, and
 * prints every attribute read back through that server. Registration must come first, since
 * getMBeanInfo and getAttribute look the beans up by name. It then prints what Bootstrap reports
 * on the extension jars, the thread ids from VmHelper, one -XX option with its type through
 * VmXXOptionValue, and an ObjectDumper dump of this class.
 */
import java.lang.management.ManagementFactory;
import java.util.Arrays;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import com.sap.jvm.Bootstrap;
import com.sap.jvm.impl.monitor.vm.GcProblemReporting;
import com.sap.jvm.impl.monitor.vm.SystemProblemReporting;
import com.sap.jvm.impl.monitor.vm.VmHelper;
import com.sap.jvm.impl.monitor.vm.natives.VmXXOptionValue;
import com.sap.jvm.impl.util.ObjectDumper;
import com.sap.jvm.monitor.vm.GcProblemReportingMBean;
import com.sap.jvm.monitor.vm.SystemProblemReportingMBean;

/**
 * Uses the library as a host would: registers the problem reporting MBeans and reads them back
 * through the MBean server, then asks Bootstrap, VmHelper, VmXXOptionValue and ObjectDumper.
 * Run it with the host VM's stand-in loaded, as the README shows.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// One collection runs first, so the figures after the last GC describe a collection made
		// in this run.
		System.gc();
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		ObjectName gc = new ObjectName("com.sap.jvm.monitor.vm:type=GcProblemReporting");
		ObjectName system = new ObjectName("com.sap.jvm.monitor.vm:type=SystemProblemReporting");
		// StandardMBean is given the interface, so the attributes are that interface's getters.
		// Registering a name a second time in the same server throws.
		server.registerMBean(new StandardMBean(new GcProblemReporting(), GcProblemReportingMBean.class), gc);
		server.registerMBean(new StandardMBean(new SystemProblemReporting(), SystemProblemReportingMBean.class), system);
		for (ObjectName name : new ObjectName[] { gc, system }) {
			System.out.println(name);
			for (MBeanAttributeInfo attribute : server.getMBeanInfo(name).getAttributes()) {
				// getAttribute calls the matching getter, and show turns the array results into
				// readable text.
				System.out.println("  " + attribute.getName() + " = " + show(server.getAttribute(name, attribute.getName())));
			}
		}

		System.out.println("extensions available: " + Bootstrap.areExtensionsAvailable()
				+ ", tools extensions available: " + Bootstrap.areToolsExtensionsAvailable());
		System.out.println("extensions jar: " + Bootstrap.getExtensionsJarPath()
				+ ", tools extensions jar: " + Bootstrap.getToolsExtensionsJarPath());
		System.out.println("thread ids: " + Arrays.toString(VmHelper.getAllThreadIds()));
		VmXXOptionValue option = new VmXXOptionValue("MaxHeapFreeRatio");
		System.out.println("-XX:" + option.getName() + " = " + option.getValue() + " (type " + option.getDataTape() + ")");
		System.out.println(ObjectDumper.dump(Example.class, ObjectDumper.DETAILED));
	}

	/**
	 * Arrays would print by identity through String.valueOf, so the double and int arrays the
	 * MBeans return are spelled out element by element. Anything else, null included, goes through
	 * String.valueOf, which gives "null" for null.
	 */
	private static String show(Object value) {
		if (value instanceof double[]) {
			return Arrays.toString((double[]) value);
		}
		if (value instanceof int[]) {
			return Arrays.toString((int[]) value);
		}
		return String.valueOf(value);
	}
}
