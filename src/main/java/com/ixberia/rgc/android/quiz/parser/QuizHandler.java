/*
 * Serves as the common base of the quiz parsing delegates. It holds the parser whose content
 * handler the delegates swap, and the parent delegate that receives each finished object. Its
 * static helpers choose the element name to compare and read attributes by their defined names.
 */
package com.ixberia.rgc.android.quiz.parser;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class QuizHandler extends DefaultHandler
{
	private QuizParser owner;
	private QuizHandler parent;

	public QuizHandler(QuizParser owner, QuizHandler parent)
	{
		this.owner = owner;
		this.parent = parent;
	}

	public QuizParser getOwner()
	{
		return owner;
	}

	public QuizHandler getParent()
	{
		return parent;
	}

	// prefers the qualified name, falls back to the local name when it is empty
	static String skipQNameAndLocalNameIfNecessary(String localName,
			String qName)
	{
		if (!qName.equals(""))
			return qName;
		else
			return localName;
	}

	/**
	 * Uses SAX Attributes.getValue, which gives null when the attribute is absent.
	 */
	static String getAttribute(Attributes atts, Attribute attribute)
	{
		return atts.getValue(attribute.getAttrName());
	}
}
