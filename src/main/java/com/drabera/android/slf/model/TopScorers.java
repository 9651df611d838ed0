/*
 * Maps the top-scorers document: a version, an optional final flag that reads as false when
 * absent, and the scorer rows as elements directly under the root.
 */
package com.drabera.android.slf.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

@Root(name = "topscorers", strict = false)
public class TopScorers {

	@Attribute
	private int version;

	@Attribute(name = "final", required = false)
	private boolean isFinal;

	@ElementList(entry = "scorer", inline = true)
	private List<Scorer> topScorers;

	public int getVersion() {
		return version;
	}

	public boolean isFinal() {
		return isFinal;
	}

	public List<Scorer> getTopScorers() {
		return topScorers;
	}
}
