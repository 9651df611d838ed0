/*
 * Maps the standings document: a version, an optional final flag that reads as false when absent,
 * and the rows as entry elements directly under the root.
 */
package com.drabera.android.slf.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

@Root(name = "pointtable", strict = false)
public class PointTable {

	@Attribute
	private int version;

	@Attribute(name = "final", required = false)
	private boolean isFinal;

	@ElementList(entry = "entry", inline = true)
	private List<PointTableEntry> entries;

	public int getVersion() {
		return version;
	}

	public boolean isFinal() {
		return isFinal;
	}

	public List<PointTableEntry> getEntries() {
		return entries;
	}
}
