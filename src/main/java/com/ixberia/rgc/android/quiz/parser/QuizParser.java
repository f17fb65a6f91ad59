/*
 * Parses quiz XML from a stream into a Quiz. parseQuiz sets up a SAX reader and starts it with a
 * root QuizDelegate. While parsing runs, the delegates call getReaderDelegate and
 * setReaderDelegate to pass the reader's content handler among themselves as elements open and
 * close. The result is stored and can be read again through getQuiz. The delegate accessors use
 * xmlReader, so they are valid only once parseQuiz has created it.
 */
package com.ixberia.rgc.android.quiz.parser;

import com.ixberia.rgc.android.quiz.model.Quiz;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class QuizParser
{
	private InputStream inputStream;
	private XMLReader xmlReader;

	//quiz
	private Quiz quiz;

	public QuizParser(InputStream inputStream)
	{
		this.inputStream = inputStream;
	}

	public Quiz parseQuiz() throws IOException, ParserConfigurationException,
			SAXException
	{
		SAXParserFactory parserFactory = SAXParserFactory
				.newInstance();
		SAXParser saxParser = parserFactory.newSAXParser();
		xmlReader = saxParser.getXMLReader();

		// do not resolve external entities where the reader allows turning them off
		try
		{
			// Readers that do not know or allow a feature throw a SAXException subclass, so
			// parsing continues without it.
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (SAXException e)
		{
			// feature not supported by this reader
		}
		try
		{
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e)
		{
			// feature not supported by this reader
		}

		// The null parent marks the root. The local reference is kept because the reader's handler
		// may have been swapped to another delegate by the time parsing ends.
		QuizDelegate quizDelegate = new QuizDelegate(this, null);
		xmlReader.setContentHandler(quizDelegate);
		xmlReader.parse(new InputSource(inputStream));

		setQuiz(quizDelegate.getQuiz());
		return getQuiz();
	}

	public Quiz getQuiz()
	{
		return quiz;
	}

	void setQuiz(Quiz quiz)
	{
		this.quiz = quiz;
	}

	ContentHandler getReaderDelegate()
	{
		// The reader's current content handler serves as the active delegate, so no separate state
		// is kept.
		return xmlReader.getContentHandler();
	}

	void setReaderDelegate(ContentHandler contentHandler)
	{
		xmlReader.setContentHandler(contentHandler);
	}

}
