/*
 * Line and column of a place in a text file, compared line first and then column, and printed as
 * (line,column) for the prefix of messages.
 */
package com.galdafen.failure.commons.location;

/**
 * A place in a text file: line and column, ordered by line, then column.
 */
public class TextLocation extends Location {

	private final int line;
	private final int column;

	public TextLocation(int line, int column) {
		this.line = line;
		this.column = column;
	}

	public int compareTo(Object o) {
		TextLocation other = (TextLocation) o;
		if (line != other.line)
			return line < other.line ? -1 : 1;
		if (column != other.column)
			return column < other.column ? -1 : 1;
		return 0;
	}

	public boolean equals(Object o) {
		return (o instanceof TextLocation) && compareTo(o) == 0;
	}

	public int hashCode() {
		// Equal places always hash alike; for example (12,5) hashes to 12 * 31 + 5 = 377.
		return line * 31 + column;
	}

	public String toString() {
		return "(" + line + "," + column + ")";
	}

}
