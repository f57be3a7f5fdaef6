// Stand-in for the ksoap2 library's SoapPrimitive (ksoap2 is served by no registry this machine
// reaches): the text of a received element.
package org.ksoap2.serialization;

public class SoapPrimitive {
	private final String value;

	/**
	 * ksoap2's SoapPrimitive also holds the element's namespace and name.
	 */
	SoapPrimitive(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
