/*
 * Acts as the root SAX handler, which creates the Quiz when the document starts. For each category
 * or question element, it installs a child delegate as the reader's content handler and forwards
 * the start tag to it. The child delegate reports the finished object back through addCategory or
 * addQuestion and then reinstalls this handler. Only the quiz wrapper element is accepted
 * directly, and any other tag is logged and skipped.
 */
package com.ixberia.rgc.android.quiz.parser;

import com.ixberia.rgc.android.quiz.model.Category;
import com.ixberia.rgc.android.quiz.model.Question;
import com.ixberia.rgc.android.quiz.model.Quiz;

import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class QuizDelegate extends QuizHandler
{
	private static final Logger LOGGER = Logger.getLogger(QuizDelegate.class.getName());

	private Quiz quiz;

	public QuizDelegate(QuizParser owner, QuizHandler parent)
	{
		super(owner, parent);
	}

	public Quiz getQuiz()
	{
		return quiz;
	}

	void addCategory(Category category)
	{
		quiz.addCategory(category);
	}

	void addQuestion(Question question)
	{
		// The question's own category list, filled from its category references, is passed along
		// with it.
		quiz.addQuestion(question, question.getCategories());
	}

	@Override
	public void startDocument() throws SAXException
	{
		// Only this handler gets startDocument, because it is installed before parsing begins, so
		// the Quiz exists before any child delegate runs.
		quiz = new Quiz();
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException
	{
		qName = skipQNameAndLocalNameIfNecessary(localName, qName);

		if (qName.equals(Element.QUIZ.tagName()))
		{
			//ignore
		} else if (qName.equals(Element.CATEGORY.tagName()))
		{
			// The child is made the handler before forwarding, so that its following character and
			// end events reach it.
			getOwner().setReaderDelegate(
					new CategoryDelegate(getOwner(), this));
			getOwner()
					.getReaderDelegate()
					.startElement(namespaceURI, localName, qName, atts);
		} else if (qName.equals(Element.QUESTION.tagName()))
		{
			getOwner().setReaderDelegate(
					new QuestionDelegate(getOwner(), this));
			getOwner()
					.getReaderDelegate()
					.startElement(namespaceURI, localName, qName, atts);
		} else
		{
			LOGGER.warning("startElement not allowed: " + qName);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{
		qName = skipQNameAndLocalNameIfNecessary(localName, qName);

		if (qName.equals(Element.QUIZ.tagName()))
		{
			//ignore
		} else
		{
			LOGGER.warning("endElement not allowed: " + qName);
		}
	}
}
