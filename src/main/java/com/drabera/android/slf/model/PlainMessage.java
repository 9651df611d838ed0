/*
 * An event whose body is the element's text, kept as the message.
 */
package com.drabera.android.slf.model;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "message", strict = false)
public class PlainMessage extends Event {

	@Text
	private String message;

	public String getMessage() {
		return message;
	}
}
