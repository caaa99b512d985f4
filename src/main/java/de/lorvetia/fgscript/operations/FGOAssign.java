/*
 * Expression node for plain assignment. It evaluates the right-hand operation, stores the result
 * through the target and returns that same value, so an assignment can be used inside a larger
 * expression.
 */
package de.lorvetia.fgscript.operations;

import de.lorvetia.fgscript.FGOperation;
import de.lorvetia.fgscript.FGOperationTarget;
import de.lorvetia.fgscript.FGState;
import de.lorvetia.fgscript.FGVariable;

public class FGOAssign extends FGOperation {
    private FGOperationTarget target;
    private FGOperation operation;

    public FGOAssign(FGOperationTarget target, FGOperation operation) {
        this.target = target;
        this.operation = operation;
    }

    public FGOperationTarget getTarget() {
        return target;
    }

    public FGOperation getOperation() {
        return operation;
    }

    @Override
    public FGVariable compute(FGState state) {
        FGVariable value = operation.compute(state);
        target.writeTo(state, value);
        return value;
    }

    /**
     * The text form is the target path, an arrow and the value expression; assigning 5 to x prints
     * x->(5).
     */
    @Override
    public String toString() {
        return target.getPath() + "->(" + operation.toString() + ")";
    }
}
