/*
 * Builds a FIX news message (type B) with one headline and one text line, so LinesOfText is fixed
 * at 1.
 */
package com.melnebex.fix.message;

public class NewsMessage extends Message {

	public NewsMessage() {
		super("B");
	}

	public NewsMessage(String aHeadline, String aText) {
		super("B");
		setField("148", aHeadline); // Headline
		setField("33", 1); // LinesOfText
		setField("58", aText); // Text
	}
}
