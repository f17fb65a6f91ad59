/*
 * Builds one Category from a category element's id and name attributes and passes it to the
 * QuizDelegate parent when the element closes. Control then returns to that parent. Character data
 * is not overridden here, so the DefaultHandler base ignores any text inside the element. The
 * parent must be a QuizDelegate, because endElement casts it to one.
 */
package com.ixberia.rgc.android.quiz.parser;

import com.ixberia.rgc.android.quiz.model.Category;

import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CategoryDelegate extends QuizHandler
{
	private static final Logger LOGGER = Logger.getLogger(CategoryDelegate.class.getName());

	private Category category;

	public CategoryDelegate(QuizParser owner, QuizHandler parent)
	{
		super(owner, parent);
	}

	public Category getCategory()
	{
		return category;
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException
	{
		qName = skipQNameAndLocalNameIfNecessary(localName, qName);

		if (qName.equals(Element.CATEGORY.tagName()))
		{
			category = new Category();
			category.setCatId(getAttribute(atts, Attribute.ID));
			category.setName(getAttribute(atts, Attribute.NAME));
		} else
			LOGGER.warning("startElement not allowed: " + qName);
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException
	{
		qName = skipQNameAndLocalNameIfNecessary(localName, qName);

		// The category joins the quiz only here, so question references resolve only to categories
		// whose elements closed earlier.
		if (qName.equals(Element.CATEGORY.tagName()))
		{
			((QuizDelegate) getParent()).addCategory(category);
			category = null;
			// Handing control back lets the quiz handler see the next category or question.
			getOwner().setReaderDelegate(getParent());
		} else
			LOGGER.warning("endElement not allowed: " + qName);
	}

}
