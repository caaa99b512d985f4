/*
 * Yields true for ">" only when left.compare(right) returns LEFT_GREATER. Every other compare
 * result, EQUAL included, gives false.
 */
package de.lorvetia.fgscript.operators;

import de.lorvetia.fgscript.FGOperator;
import de.lorvetia.fgscript.FGOperatorType;
import de.lorvetia.fgscript.FGVariable;
import de.lorvetia.fgscript.FGVariable.FGCompareResult;
import de.lorvetia.fgscript.variables.FGVBoolean;

public class FGPGreater extends FGOperator {

	@Override
	public FGVariable compute(FGVariable left, FGVariable right) {
		return new FGVBoolean((left.compare(right) == FGCompareResult.LEFT_GREATER));
	}

	@Override
	public String getOperator() {
		return ">";
	}

	@Override
	public FGOperatorType getType() {
		return FGOperatorType.GREATER;
	}

}
