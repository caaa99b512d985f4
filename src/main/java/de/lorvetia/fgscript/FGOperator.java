package de.lorvetia.fgscript;

/**
 * Represents an operator for operations and operation containers in FGParser. More specific operators like FGPAdd are contained in the 
 * <code>de.lorvetia.fgscript.operators</code> package
 *
 */
public abstract class FGOperator {
	
	/**
	 * Uses the two ports of the parent operation container (if any) and compiles them to a new value depending upon the operator type
	 * @param a the value associated with the first port
	 * @param b the value associated with the second port
	 * @return the result of a <i>operator</i> b, e.g. a + b
	 */
	public abstract FGVariable compute(FGVariable a, FGVariable b);
	
	/**
	 * Returns the assigned operator token, e.g. "+" for FGPAdd
	 * @return the string with the operator token in it
	 */
	public abstract String getOperator();
	
	/**
	 * Returns the type of this operator according to <code>FGOperatorType.*</code>
	 * @return the type
	 */
	public abstract FGOperatorType getType();
	
}
