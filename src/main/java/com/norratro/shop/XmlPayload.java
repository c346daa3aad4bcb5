package com.norratro.shop;

import android.util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * A store API answer in XML. parse walks the document and hands each element's start and
 * text to the subclass.
 */
public abstract class XmlPayload {

	private final String xml;

	protected XmlPayload(String xml) {
		this.xml = xml;
	}

	/**
	 * Throws the parser's errors and anything a subclass callback throws.
	 */
	public void parse() throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		// Holds the innermost open element. It is cleared at every end tag, so text between a
		// closing tag and the next opening tag never reaches text.
		String tag = null;
		// Parsing starts at START_DOCUMENT and stops at END_DOCUMENT.
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				tag = parser.getName();
				start(tag);
			} else if (event == XmlPullParser.END_TAG) {
				tag = null;
			} else if (event == XmlPullParser.TEXT && tag != null) {
				text(tag, parser.getText());
			}
		}
	}

	/** An element starts. */
	protected void start(String tag) {
	}

	/** Text inside the innermost open element. */
	protected abstract void text(String tag, String value);
}
