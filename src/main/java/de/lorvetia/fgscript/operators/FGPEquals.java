/*
 * Yields an FGVBoolean for "==" that is true only when FGVariable.compare reports EQUAL, so
 * equality follows whatever rules compare applies across types.
 */
package de.lorvetia.fgscript.operators;

import de.lorvetia.fgscript.FGOperator;
import de.lorvetia.fgscript.FGOperatorType;
import de.lorvetia.fgscript.FGVariable;
import de.lorvetia.fgscript.FGVariable.FGCompareResult;
import de.lorvetia.fgscript.variables.FGVBoolean;

public class FGPEquals extends FGOperator {

	@Override
	public FGVariable compute(FGVariable left, FGVariable right) {
		return new FGVBoolean((left.compare(right) == FGCompareResult.EQUAL));
	}

	@Override
	public String getOperator() {
		return "==";
	}

	@Override
	public FGOperatorType getType() {
		return FGOperatorType.EQUALS;
	}

}
