package de.lorvetia.fgscript;

public class FGParserException extends Exception {
	public final static int ERROR_SYNTAX 		= 	0;
	public final static int ERROR_OTHER 		= 	1;
	
	private int lineNumber;
	private String description;
	/**
	 * Only the line constructor marks a syntax error; all others stay ERROR_OTHER.
	 */
	private int error = ERROR_OTHER;
	
	/**
	 * Creates a new ParserException without description
	 */
	FGParserException() {
		super();
	}
	
	/**
	 * Creates a new ParserException with the given description
	 * @param message
	 */
	FGParserException(String message) {
		super(message);
	}
	
	/**
	 * Creates a new ParserException with the given description and the cause
	 * @param message
	 * @param cause
	 */
	FGParserException(String message, Throwable cause) {
		super(message, cause);
	}
	
	/**
	 * Creates a new ParserException with the given cause
	 * @param cause
	 */
	FGParserException(Throwable cause) {
		super(cause);
	}
	
	/**
	 * Creates a new ParserException with the given source line and description
	 * @param line
	 * @param description
	 */
	FGParserException(int line, String description) {
		// The message is prefixed with "L" and the line, for example "L12: missing )", while the
		// description keeps the bare text.
		super("L" + line + ": " + description);
		this.lineNumber = line;
		this.description = description;
		this.error = ERROR_SYNTAX;
	}

	/**
	 * Returns the error type. Possible values:
	 * 	<ul>
	 * 		<li><code>FGParserException.ERROR_SYNTAX</code> - The error is a basic syntax error in the source code</li>
	 * 		<li><code>FGParserException.ERROR_OTHER</code> - The error is some other internal exception which may provide &lt;? extends Throwable&gt; cause data</li>
	 * 	</ul>
	 * @return the error type
	 */
	public int getErrorType() {
		return this.error;
	}
	
	/**
	 * Returns the line number which reported this exception. If the exception is not a syntax error, 0 will be returned.
	 * @return the line number 
	 */
	public int getLineNumber() {
		// Stays 0 unless the line constructor was used.
		return lineNumber;
	}
	
	/**
	 * Returns the human readable description of this exception. If the exception was no syntax error, null will be returned
	 * @return the description or null
	 */
	public String getDescription() {
		return description;
	}
}
