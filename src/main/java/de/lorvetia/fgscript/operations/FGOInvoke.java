/*
 * Expression node that evaluates a function call by passing the current state to
 * FGFunctionCall.invoke.
 */
package de.lorvetia.fgscript.operations;

import de.lorvetia.fgscript.FGFunctionCall;
import de.lorvetia.fgscript.FGOperation;
import de.lorvetia.fgscript.FGState;
import de.lorvetia.fgscript.FGVariable;

public class FGOInvoke extends FGOperation {
    private FGFunctionCall call;

    public FGOInvoke(FGFunctionCall call) {
        this.call = call;
    }

    @Override
    public FGVariable compute(FGState state) {
        return call.invoke(state);
    }

    @Override
    public String toString() {
        // Builds name(arg1,arg2) from each argument's text form, with a comma between arguments
        // and none after the last; a call with no arguments gives name().
        StringBuilder params = new StringBuilder();
        for(int i = 0; i < call.getArgs().length; i++) {
            FGOperation arg = call.getArgs()[i];
            params.append(arg.toString());
            if(i < call.getArgs().length - 1) params.append(",");
        }
        return call.getFunction() + "(" + params + ")";
    }

    public FGFunctionCall getCall() {
        return call;
    }
}
