/*
 * Runs a function call as a statement and keeps no result of its own. An FGException thrown by the
 * call that carries no line number is rewrapped by FGState.execute with this instruction's line
 * number.
 */
package de.lorvetia.fgscript.instructions;

import de.lorvetia.fgscript.FGException;
import de.lorvetia.fgscript.FGFunctionCall;
import de.lorvetia.fgscript.FGInstruction;
import de.lorvetia.fgscript.FGState;

/**
 * This class represents an instruction that invokes a function call.
 */
public class FGIInvoke extends FGInstruction {
    private FGFunctionCall call;

    public FGIInvoke(FGFunctionCall call) {
        this.call = call;
    }

    @Override
    public void execute(FGState state) throws FGException {
        call.invoke(state);
    }

    @Override
    public String toString() {
        return "FGIInvoke: " + call.toString();
    }

    @Override
    public char getSerializationIdentifier() {
        return 'I';
    }

    public FGFunctionCall getCall() {
        return call;
    }
}
