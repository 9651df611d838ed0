package com.drabera.android.slf.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/** A team: in a game (name and score) or in the league's teams document (names and logo). */
@Root(name = "team", strict = false)
public class Team {

	@Attribute
	private String name;

	@Attribute(required = false)
	private Integer score;

	@Attribute(required = false)
	private String shortName;

	@Attribute(required = false)
	private String longName;

	@Attribute(required = false)
	private String logo;

	public String getName() {
		return name;
	}

	public Integer getScore() {
		return score;
	}

	public String getShortName() {
		return shortName;
	}

	public String getLongName() {
		return longName;
	}

	public String getLogo() {
		return logo;
	}
}
