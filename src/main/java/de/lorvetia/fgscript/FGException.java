package de.lorvetia.fgscript;

/**
 * Thrown when any kind of error occurs in a fgScript call during runtime
 *
 */
public class FGException extends RuntimeException {
	private int line;
	private String error;

	@SuppressWarnings("javadoc")
	FGException(int line, Exception e) {
		// Wraps a Java exception with the script line. The stored error keeps the message and
		// class name but not the line, so the line is not repeated when rewrapped.
		super("Runtime exception at line " + line + ": " + e.getMessage() + " (" + e.getClass().getName() + ")", e);
		this.line = line;
		this.error = e.getMessage() + " (" + e.getClass().getName() + ")"; 
	}

	@SuppressWarnings("javadoc")
	FGException(int line, FGException e) {
		// Rewrapping keeps only the inner error text, so the outer line replaces any line the
		// inner exception held.
		super("Runtime exception at line " + line + ": " + e.getError(), e);
		this.line = line;
		this.error = e.getError();
	}

	@SuppressWarnings("javadoc")
	public FGException(String error) {
		super("Runtime exception: " + error);
		// Without a source location the line stays -1, for example when thrown from a library
		// function.
		this.line = -1;
		this.error = error;
	}

	/**
	 * Returns the (translated) error associated with this exception. If the exception was translated from a Java exception, 
	 * [exception message] ([exception class]) will be returned
	 * @return the english exception message as described above
	 */
	public String getError() {
		return error;
	}

	/**
	 * Returns the line number on which the exception was thrown. If the exception was thrown during an invoked function off a library or the like, no line
	 * number will be available and -1 will be returned
	 * @return the line number or -1 if no line number is available
	 */
	public int getLine() {
		return this.line;
	}
}
