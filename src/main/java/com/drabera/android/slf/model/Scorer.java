/*
 * One top-scorer row: the name, the count, an optional on flag that reads as false when absent,
 * and the team as a nested element.
 */
package com.drabera.android.slf.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "scorer", strict = false)
public class Scorer {

	@Attribute
	private String name;

	@Attribute
	private int count;

	@Attribute(required = false)
	private boolean on;

	@Element
	private Team team;

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public boolean isOn() {
		return on;
	}

	public Team getTeam() {
		return team;
	}
}
