/*
 * Expression node that reads a variable's current value through its target each time it is
 * evaluated.
 */
package de.lorvetia.fgscript.operations;

import de.lorvetia.fgscript.FGOperation;
import de.lorvetia.fgscript.FGOperationTarget;
import de.lorvetia.fgscript.FGState;
import de.lorvetia.fgscript.FGVariable;

public class FGOVariable extends FGOperation {
    private FGOperationTarget target;

    public FGOVariable(FGOperationTarget target) {
        this.target = target;
    }

    @Override
    public FGVariable compute(FGState state) {
        return target.readFrom(state);
    }

    /**
     * The text form puts $ before the path, so the path count prints as $count.
     */
    @Override
    public String toString() {
        return "$" + target.getPath();
    }

    public String getVariableName() {
        return target.getPath();
    }

    public FGOperationTarget getTargetVariable() {
        return target;
    }
}
