/*
 * Returns the disjunction of both operands' toBoolean values as an FGVBoolean for "||".
 * right.toBoolean() is skipped when left already converts to true.
 */
package de.lorvetia.fgscript.operators;

import de.lorvetia.fgscript.FGOperator;
import de.lorvetia.fgscript.FGOperatorType;
import de.lorvetia.fgscript.FGVariable;
import de.lorvetia.fgscript.variables.FGVBoolean;

public class FGPLogicOR extends FGOperator {

	@Override
	public FGVariable compute(FGVariable left, FGVariable right) {
		return new FGVBoolean(left.toBoolean() || right.toBoolean());
	}

	@Override
	public String getOperator() {
		return "||";
	}

	@Override
	public FGOperatorType getType() {
		return FGOperatorType.LOGIC_OR;
	}

}
