/*
 * Evaluates the operation and hands the resulting value, unformatted, to the printer held in the
 * static field FGConsole.printer. The output therefore goes wherever that shared printer is
 * currently set to send it, for every state at once.
 */
package de.lorvetia.fgscript.instructions;

import de.lorvetia.fgscript.FGConsole;
import de.lorvetia.fgscript.FGInstruction;
import de.lorvetia.fgscript.FGOperation;
import de.lorvetia.fgscript.FGState;
import de.lorvetia.fgscript.FGVariable;

public class FGIPrint extends FGInstruction {
    private FGOperation operation;

    public FGIPrint(FGOperation operation) {
        this.operation = operation;
    }

    @Override
    public void execute(FGState state) {
        FGVariable var = operation.compute(state);
        FGConsole.printer.print(var);
    }

    @Override
    public String toString() {
        return "FGIPrint print < " + operation.toString() + " >";
    }

    @Override
    public char getSerializationIdentifier() {
        return 'P';
    }

    public FGOperation getOperation() {
        return operation;
    }
}
