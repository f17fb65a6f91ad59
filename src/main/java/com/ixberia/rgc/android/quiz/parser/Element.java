package com.ixberia.rgc.android.quiz.parser;

/**
 * The elements of the quiz XML:
 * <pre>
 * &lt;quiz&gt;
 *   &lt;category id="..." name="..."/&gt;
 *   &lt;question id="..."&gt;
 *     &lt;text&gt;...&lt;/text&gt;
 *     &lt;description&gt;...&lt;/description&gt;
 *     &lt;category_ref&gt;category id&lt;/category_ref&gt;
 *     &lt;answer id="..." is_correct="true"&gt;...&lt;/answer&gt;
 *   &lt;/question&gt;
 * &lt;/quiz&gt;
 * </pre>
 */
public enum Element
{
	QUIZ("quiz"),
	CATEGORY("category"),
	QUESTION("question"),
	TEXT("text"),
	DESCRIPTION("description"),
	CATEGORY_REF("category_ref"),
	ANSWER("answer");

	private final String tagName;

	Element(String tagName)
	{
		this.tagName = tagName;
	}

	public String tagName()
	{
		return tagName;
	}
}
