/*
 * Only records its value. FGState.execute then copies getResult() into the state's return value
 * and stops the chain. A bare return stores an FGVNull rather than null, so enclosing loops still
 * see a return value and exit, while FGState.getReturnValue reports it as null.
 */
package de.lorvetia.fgscript.instructions;

import de.lorvetia.fgscript.FGException;
import de.lorvetia.fgscript.FGInstruction;
import de.lorvetia.fgscript.FGOperation;
import de.lorvetia.fgscript.FGState;
import de.lorvetia.fgscript.FGVariable;
import de.lorvetia.fgscript.variables.FGVNull;

public class FGIReturn extends FGInstruction {
    private FGOperation operation;
    private FGVariable result;

    public FGIReturn(FGOperation operation) {
        this.operation = operation;
    }

    @Override
    public void execute(FGState state) throws FGException {
        // The result is kept on the instruction itself, so each run overwrites it, and getResult()
        // only reflects the latest execution.
        result = operation == null ? new FGVNull() : operation.compute(state);
    }

    @Override
    public char getSerializationIdentifier() {
        return 'R';
    }

    public FGVariable getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "FGIReturn";
    }

    public FGOperation getOperation() {
        return operation;
    }
}
