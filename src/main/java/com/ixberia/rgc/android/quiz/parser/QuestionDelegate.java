/*
 * Builds one Question from a question element and its children while it is the parser's active
 * content handler. Text, description and category reference children share one buffer, which is
 * opened on their start tag and read and cleared on their end tag. Answer children go to a new
 * AnswerDelegate, which calls addAnswer back. When the question closes, it is added to the
 * QuizDelegate parent and control returns there.
 */
package com.ixberia.rgc.android.quiz.parser;

import com.ixberia.rgc.android.quiz.model.Answer;
import com.ixberia.rgc.android.quiz.model.Category;
import com.ixberia.rgc.android.quiz.model.Question;

import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class QuestionDelegate extends QuizHandler
{
	private static final Logger LOGGER = Logger.getLogger(QuestionDelegate.class.getName());

	private Question question;
	private StringBuilder sbuf;

	public QuestionDelegate(QuizParser owner, QuizHandler parent)
	{
		super(owner, parent);
	}

	public Question getQuestion()
	{
		return question;
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException
	{
		qName = skipQNameAndLocalNameIfNecessary(localName, qName);

		if (qName.equals(Element.QUESTION.tagName()))
		{
			question = new Question();
			question.setQid(getAttribute(atts, Attribute.ID));
		} else if (qName.equals(Element.TEXT.tagName())
				|| qName.equals(Element.DESCRIPTION.tagName())
				|| qName.equals(Element.CATEGORY_REF.tagName()))
		{
			// Each of these children starts a fresh buffer, so text from earlier children or from
			// whitespace between tags is not carried over.
			sbuf = new StringBuilder();
		} else if (qName.equals(Element.ANSWER.tagName()))
		{
			// The new delegate becomes the handler first, and the start tag is then replayed to it
			// so that it creates its Answer from this same element.
			getOwner().setReaderDelegate(
					new AnswerDelegate(getOwner(), this));
			getOwner()
					.getReaderDelegate()
					.startElement(namespaceURI, localName, qName, atts);
		} else if (qName.equals(Element.CATEGORY_REF.tagName()))
		{
			//ignore
		} else
		{
			LOGGER.warning("startElement not allowed: " + qName);
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException
	{
		qName = skipQNameAndLocalNameIfNecessary(localName, qName);

		if (qName.equals(Element.QUESTION.tagName()))
		{
			((QuizDelegate) getParent()).addQuestion(question);
			question = null;
			getOwner().setReaderDelegate(getParent());
		} else if (qName.equals(Element.TEXT.tagName()))
		{
			question.setText(sbuf.toString());
			sbuf = null;
		} else if (qName.equals(Element.DESCRIPTION.tagName()))
		{
			question.setDescription(sbuf.toString());
			sbuf = null;
		} else if (qName.equals(Element.CATEGORY_REF.tagName()))
		{
			// The buffered text is the category id. It is looked up in the quiz being built, which
			// holds only categories that were already closed.
			String catId = sbuf.toString();
			sbuf = null;
			Category category = ((QuizDelegate) getParent()).getQuiz()
					.getCategory4CatId(catId);
			question.getCategories().add(category);
		} else
		{
			LOGGER.warning("endElement not allowed: " + qName);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException
	{
		if (sbuf != null)
			sbuf.append(ch, start, length);
	}

	/**
	 * Called by AnswerDelegate when an answer element ends, so answers are added in document
	 * order.
	 */
	public void addAnswer(Answer answer)
	{
		question.addAnswer(answer);
	}

}
