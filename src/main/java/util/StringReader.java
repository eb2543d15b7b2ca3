package util;

import java.io.Reader;

/**
 * A Reader over a String, since CLDC has no java.io.StringReader.
 */
public class StringReader extends Reader
{
	private String text;
	private int next = 0;

	public StringReader(String s)
	{
		text = s;
	}

	public int read(char[] cbuf, int off, int len)
	{
		if (next >= text.length())
			return -1;
		int n = Math.min(len, text.length() - next);
		text.getChars(next, next + n, cbuf, off);
		next += n;
		return n;
	}

	public void close()
	{
	}
}
