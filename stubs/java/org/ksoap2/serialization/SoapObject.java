// Stand-in for the ksoap2 library's SoapObject (ksoap2 is served by no registry this machine
// reaches): an element with a namespace, a name and named properties in order.
package org.ksoap2.serialization;

import java.util.ArrayList;

public class SoapObject {
	final String namespace;
	final String name;
	final ArrayList<String> propertyNames = new ArrayList<String>();
	final ArrayList<Object> propertyValues = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public void addProperty(String name, Object value) {
		propertyNames.add(name);
		propertyValues.add(value);
	}

	/** The first property with this name, or null when there is none. */
	public Object getProperty(String name) {
		// ksoap2 throws a RuntimeException for a name it lacks instead of giving null.
		int i = propertyNames.indexOf(name);
		return i < 0 ? null : propertyValues.get(i);
	}
}
