/*
 * Runs an if/else. The condition is evaluated once and converted with toBoolean(), and then either
 * the if chain or the else chain is run through FGState.execute, which follows each branch's
 * successors. A return inside a branch sets the state's return value, so the caller's execute loop
 * stops right after this instruction.
 */
package de.lorvetia.fgscript.instructions;

import de.lorvetia.fgscript.FGInstruction;
import de.lorvetia.fgscript.FGOperation;
import de.lorvetia.fgscript.FGState;

/**
 * This class represents the if/else instruction.
 */
public class FGICondition extends FGInstruction {
    private FGInstruction _if;
    private FGInstruction _else;
    private FGOperation condition;

    public FGICondition(FGOperation condition) {
        this.condition = condition;
    }

    public void setIf(FGInstruction _if) {
        this._if = _if;
    }

    public void setElse(FGInstruction _else) {
        this._else = _else;
    }

    public FGInstruction getIf() {
        return _if;
    }

    public FGInstruction getElse() {
        return _else;
    }

    public FGOperation getCondition() {
        return condition;
    }

    @Override
    public void execute(FGState state) {
        if (condition.compute(state).toBoolean()) {
            // A null _if simply runs nothing, because FGState.execute stops as soon as it reaches
            // a null instruction.
            state.execute(_if);
        } else if (_else != null) {
            state.execute(_else);
        }
    }

    @Override
    public String toString() {
        return "FGICondition if < " + condition.toString() + " > then < " + (_if == null ? "null" : _if.toString()) + " > else < " + (_else == null ? "null" : _else.toString()) + " >";
    }

    @Override
    public char getSerializationIdentifier() {
        return 'C';
    }
}
