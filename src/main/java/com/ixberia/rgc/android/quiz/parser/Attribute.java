package com.ixberia.rgc.android.quiz.parser;

/**
 * The attributes of the quiz XML: id of category, question and answer, name of a category, and
 * is_correct ("true" or not) of an answer.
 */
public enum Attribute
{
	ID("id"),
	NAME("name"),
	IS_CORRECT("is_correct");

	private final String attrName;

	Attribute(String attrName)
	{
		this.attrName = attrName;
	}

	public String getAttrName()
	{
		return attrName;
	}
}
