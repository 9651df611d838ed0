/*
 * Maps one special element of the remote config. Every attribute but timezone is required, and the
 * converter indexes these entries by their week number.
 */
package com.drabera.android.slf.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/** A week beyond the league's weeks, such as a cup round. */
@Root(name = "special", strict = false)
public class SpecialWeekData {

	/**
	 * Key of the converter's map, so when two entries share a week only the later one is kept.
	 */
	@Attribute
	private int week;

	@Attribute
	private String title;

	@Attribute
	private String buttonChar;

	@Attribute(name = "image")
	private String imageName;

	@Attribute(required = false)
	private String timezone;

	public int getWeek() {
		return week;
	}

	public String getTitle() {
		return title;
	}

	public String getButtonChar() {
		return buttonChar;
	}

	public String getImageName() {
		return imageName;
	}

	public String getTimezone() {
		return timezone;
	}
}
