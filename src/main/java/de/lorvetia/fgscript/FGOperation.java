package de.lorvetia.fgscript;

/**
 * Represents an operation which can be computed to return a value. It can contain simple math or a function call
 *
 */
public abstract class FGOperation {
	
	/**
	 * Computes the operation and returns the underlying value or variable depending on the operation type
	 * @param state the function state for variables or the like
	 * @return the value/variable as a return value
	 */
	public abstract FGVariable compute(FGState state);

	/**
	 * Subclasses must supply a readable form, since this is used when printing operations.
	 */
	@Override
	public abstract String toString();

}
