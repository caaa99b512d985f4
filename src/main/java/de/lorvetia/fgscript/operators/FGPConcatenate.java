/*
 * Joins the string forms of both operands into a new FGVString for the ".." token. Any operand
 * type is accepted, including numbers and vectors, each rendered by its own toString.
 */
package de.lorvetia.fgscript.operators;

import de.lorvetia.fgscript.FGOperator;
import de.lorvetia.fgscript.FGOperatorType;
import de.lorvetia.fgscript.FGVariable;
import de.lorvetia.fgscript.variables.FGVString;

public class FGPConcatenate extends FGOperator {

	@Override
	public FGVariable compute(FGVariable left, FGVariable right) {
		return new FGVString(left.toString() + right.toString());
	}

	@Override
	public String getOperator() {
		return "..";
	}

	@Override
	public FGOperatorType getType() {
		return FGOperatorType.CONCATENATE;
	}

}
