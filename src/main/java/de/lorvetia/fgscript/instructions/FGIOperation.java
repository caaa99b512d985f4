/*
 * Evaluates an operation as a standalone statement: only the side effects of compute matter, and
 * the resulting value is dropped.
 */
package de.lorvetia.fgscript.instructions;

import de.lorvetia.fgscript.FGInstruction;
import de.lorvetia.fgscript.FGOperation;
import de.lorvetia.fgscript.FGState;

public class FGIOperation extends FGInstruction {
    private FGOperation operation;

    public FGIOperation(FGOperation operation) {
        this.operation = operation;
    }

    @Override
    public void execute(FGState state) {
        operation.compute(state);
    }

    @Override
    public String toString() {
        return "FGIOperation::< " + operation.toString() + " >";
    }

    @Override
    public char getSerializationIdentifier() {
        return 'O';
    }

    public FGOperation getOperation() {
        return operation;
    }
}
