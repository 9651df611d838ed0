package com.drabera.android.slf.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/** A team's row: played (O), won (G), drawn (B), lost (M), goals for (A) and against (Y), average, points. */
@Root(name = "entry", strict = false)
public class PointTableEntry {

	@Attribute
	private String team;

	@Attribute(required = false)
	private boolean on;

	@Attribute
	private int o, g, b, m, a, y, av, p;

	public String getTeam() {
		return team;
	}

	public boolean isOn() {
		return on;
	}

	public int getO() {
		return o;
	}

	public int getG() {
		return g;
	}

	public int getB() {
		return b;
	}

	public int getM() {
		return m;
	}

	public int getA() {
		return a;
	}

	public int getY() {
		return y;
	}

	public int getAv() {
		return av;
	}

	public int getP() {
		return p;
	}
}
