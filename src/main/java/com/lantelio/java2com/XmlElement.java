/*
 * Parses one XML element, and recursively its children, straight from a PushbackReader. The
 * constructor reads the start tag and attributes, then gathers text and child elements until the
 * matching end tag. Every helper reads through readChar and pushes back a character it looked at
 * but does not consume. An element's text is all its text runs between children joined together,
 * whitespace included.
 */
package com.lantelio.java2com;

import java.io.EOFException;
import java.io.IOException;
import java.io.PushbackReader;
import java.util.Hashtable;
import java.util.Vector;

class XmlElement
{
	/**
	 * Holds the most recently read character and is shared by every helper in this class.
	 */
	char current;
	/* current came from an entity, so it is text */
	boolean entity;
	String tagName = "";
	Hashtable attributes;
	String text = "";
	Vector children;
	PushbackReader reader;
	void readChar() throws IOException
	{
		int c = reader.read();
		if (c == -1)
		{
			throw new EOFException();
		}
		current = (char)c;
		entity = false;
		if (current == '&')
			readEntity();
	}
	void readEntity() throws IOException
	{
		// This local shadows the element's text field, so the entity name never reaches the
		// element's text. Any name other than the one recognized raises an error that names it.
		String text = "";
		int c = reader.read();
		if (c == -1)
		{
			throw new EOFException();
		}
		current = (char)c;
		while(current != ';')
		{
			text = text + current;
			c = reader.read();
			if (c == -1)
			{
				throw new EOFException();
			}
			current = (char)c;
		}
		if (text.equals(decode("")))
		{
			current = '<';
			entity = true;
		}
		else
			throw new RuntimeException(Messages.translate(Messages.UNKNOWN_TH, text));
	}
	XmlElement(PushbackReader reader) throws IOException
	{
		attributes = new Hashtable();
		children = new Vector();
		this.reader = reader;
		readProlog();
		readAttributes();
		readChar();
		if (current == '/')
		{
			expect('>');
			return;
		}
		reader.unread(current);
		expect('>');
		while(true)
		{
			readChar();
			while(current != '<' || entity)
			{
				text = text + current;
				readChar();
			}
			skipWhitespace();
			readChar();
			if (current == '/')
			{
				readEndTag();
				return;
			}
			// The character is pushed back first and '<' last, so the child's readProlog reads '<'
			// and then the name. This requires a reader created with a pushback buffer of at least
			// two characters.
			reader.unread(current);
			reader.unread('<');
			children.addElement(new XmlElement(reader));
		}
	}
	private void readProlog() throws IOException
	{
		expect('<');
		readChar();
		if (current == '?')
		{
			// Skips an instruction starting with '<?' up to the next '>' and then starts over, so
			// several such instructions may come before the tag name.
			while (current != '>')
				readChar();
			readProlog();
		}
		else
		{
			reader.unread(current);
			tagName = readName();
			skipWhitespace();
		}
	}
	private void readAttributes() throws IOException
	{
		skipWhitespace();
		readChar();
		while(current != '/' && current != '>')
		{
			reader.unread(current);
			String name = readName();
			String value = "";
			expect('=');
			expect('"');
			readChar();
			// The value runs to the next '"', and there is no way to escape a quote inside it.
			while(current != '"')
			{
				value = value + current;
				readChar();
			}
			attributes.put(name, value);
			skipWhitespace();
			readChar();
		}
		reader.unread(current);
	}
	void readEndTag() throws IOException
	{
		String name = readName();
		if (!name.equals(tagName))
			throw new RuntimeException(Messages.translate(Messages.CLOSE_TAG_NAME_NOT_MATCHED, name, tagName));
		expect('>');
	}
	String readName() throws IOException
	{
		String value = "";
		readChar();
		while(true)
		{
			// Names may contain only letters, digits and '_'. A '-', '.' or ':' ends the name, and
			// the following check then fails.
			if (Character.isLetterOrDigit(current) || current == '_')
			{
				value = value + current;
				readChar();
			}
			else if (current == -1)
			{
				throw new EOFException();
			}
			else
			{
				reader.unread(current);
				break;
			}
		}
		if (value.length() == 0)
		{
			throw new RuntimeException(Messages.NAME_EXPECTED);
		}
		return value;
	}
	void skipWhitespace() throws IOException
	{
		readChar();
		while(current != -1 && Character.isWhitespace(current))
		{
			readChar();
		}
		reader.unread(current);
	}
	void expect(char expectedChar) throws IOException
	{
		skipWhitespace();
		readChar();
		if (current != expectedChar)
			throw new RuntimeException(Messages.translate(Messages.CHAR_EXPECTED, new Character(expectedChar)));
	}
	// XOR each character with a key that repeats every five positions
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();
		int len = chars.length;
		for (int counter = 0; counter < len; counter++)
		{
			chars[counter] ^= counter % 5 == 0 ? 91
							: (counter % 5 == 1 ? 53
							: (counter % 5 == 2 ? 3
							: (counter % 5 == 3 ? 29 : 49)));
		}
		return new String(chars);
	}
}
