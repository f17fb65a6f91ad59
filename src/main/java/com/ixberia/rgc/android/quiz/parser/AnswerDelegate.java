/*
 * Builds one Answer from an answer element during SAX parsing. The opening tag creates the Answer
 * from its id and correctness attributes and starts a text buffer, character events fill that
 * buffer, and the closing tag sets the text and passes the Answer to the parent. The closing tag
 * also makes the parent the parser's content handler again. The parent must be a QuestionDelegate,
 * because endElement casts it to one.
 */
package com.ixberia.rgc.android.quiz.parser;

import com.ixberia.rgc.android.quiz.model.Answer;

import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AnswerDelegate extends QuizHandler
{
	private static final Logger LOGGER = Logger.getLogger(AnswerDelegate.class.getName());

	private Answer answer;
	private StringBuilder sbuf;

	public AnswerDelegate(QuizParser owner, QuizHandler parent)
	{
		super(owner, parent);
	}

	public Answer getAnswer()
	{
		return answer;
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException
	{
		qName = skipQNameAndLocalNameIfNecessary(localName, qName);

		if (qName.equals(Element.ANSWER.tagName()))
		{
			answer = new Answer();
			answer.setAid(getAttribute(atts, Attribute.ID));
			// The attribute is compared case-sensitively with "true", so "TRUE" or "yes" gives an
			// incorrect answer.
			answer.setCorrect(getAttribute(atts, Attribute.IS_CORRECT)
					.equals(Boolean.TRUE.toString()));
			sbuf = new StringBuilder();
		} else
			LOGGER.warning("startElement not allowed: " + qName);
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException
	{
		qName = skipQNameAndLocalNameIfNecessary(localName, qName);

		if (qName.equals(Element.ANSWER.tagName()))
		{
			answer.setText(sbuf.toString());
			sbuf = null;
			((QuestionDelegate) getParent()).addAnswer(answer);
			answer = null;
			// After this swap, later events go to the question again, so this delegate gets no
			// more calls.
			getOwner().setReaderDelegate(getParent());
		} else
			LOGGER.warning("endElement not allowed: " + qName);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException
	{
		if (sbuf != null)
			sbuf.append(ch, start, length);
	}
}
