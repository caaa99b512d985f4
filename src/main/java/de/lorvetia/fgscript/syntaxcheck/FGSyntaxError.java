/*
 * Immutable record of one syntax finding: its position as a line, column, character offset and
 * length, a numeric code from FGSyntaxErrorCode, and optional extra strings.
 */
package de.lorvetia.fgscript.syntaxcheck;

public class FGSyntaxError {

    private final int line;
    private final int column;
    private final int offset;
    private final int length;
  
    private final int errorCode;
    /**
     * Holds the caller's array as given, and getExtra hands out that same array, so later changes
     * to it show in the error.
     */
    private final String[] extra;

    FGSyntaxError(int line, int column, int offset, int length, int errorCode, String... extra) {
        this.line = line;
        this.column = column;
        this.offset = offset;
        this.length = length;
        this.errorCode = errorCode;
        this.extra = extra;
    }

    public int getOffset() {
        return offset;
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }

    public int getLength() {
        return length;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String[] getExtra() {
        return extra;
    }
}
