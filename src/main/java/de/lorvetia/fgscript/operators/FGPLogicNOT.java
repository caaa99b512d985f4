/*
 * Negates the toBoolean value of the left operand for "!". The right argument is ignored, so this
 * unary operator fits the two-argument compute signature.
 */
package de.lorvetia.fgscript.operators;

import de.lorvetia.fgscript.FGOperator;
import de.lorvetia.fgscript.FGOperatorType;
import de.lorvetia.fgscript.FGVariable;
import de.lorvetia.fgscript.variables.FGVBoolean;

public class FGPLogicNOT extends FGOperator {

	@Override
	public FGVariable compute(FGVariable left, FGVariable right) {
		return new FGVBoolean(!left.toBoolean());
	}

	@Override
	public String getOperator() {
		return "!";
	}

	@Override
	public FGOperatorType getType() {
		return FGOperatorType.LOGIC_NOT;
	}

}
