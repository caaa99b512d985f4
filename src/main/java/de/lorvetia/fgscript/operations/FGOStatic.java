/*
 * Expression node for a literal constant.
 */
package de.lorvetia.fgscript.operations;

import de.lorvetia.fgscript.FGOperation;
import de.lorvetia.fgscript.FGState;
import de.lorvetia.fgscript.FGVariable;

public class FGOStatic extends FGOperation {
    private FGVariable staticValue;

    public FGOStatic(FGVariable staticValue) {
        this.staticValue = staticValue;
    }

    /**
     * compute returns the stored instance itself on every evaluation, whereas getValue returns the
     * result of staticValue.clone() instead.
     */
    @Override
    public FGVariable compute(FGState state) {
        return staticValue;
    }

    @Override
    public String toString() {
        return staticValue.toString();
    }

    public FGVariable getValue() {
        return staticValue.clone();
    }
}
