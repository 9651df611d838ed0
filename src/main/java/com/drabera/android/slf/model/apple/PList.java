/*
 * Maps an Apple property list: a version attribute and one array of string entries. The
 * no-argument constructor lets Simple build it; the other fills both fields directly.
 */
package com.drabera.android.slf.model.apple;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

@Root(name = "plist")
public class PList {

	@Attribute
	private String version;

	@ElementList(name = "array", entry = "string")
	private List<String> array;

	public PList() {
	}

	public PList(String version, List<String> array) {
		this.version = version;
		this.array = array;
	}

	public List<String> getArray() {
		return array;
	}
}
