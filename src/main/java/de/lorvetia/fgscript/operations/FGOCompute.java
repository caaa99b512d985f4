/*
 * Expression node that applies an operator to one or two operand expressions. The left operand is
 * always evaluated first. A null right operand marks a unary operation, and in that case the
 * operator receives null as its second argument.
 */
package de.lorvetia.fgscript.operations;

import de.lorvetia.fgscript.FGOperation;
import de.lorvetia.fgscript.FGOperator;
import de.lorvetia.fgscript.FGState;
import de.lorvetia.fgscript.FGVariable;

public class FGOCompute extends FGOperation {
    private FGOperation left;
    private FGOperation right;
    private FGOperator operator;

    public FGOCompute(FGOperation left, FGOperation right, FGOperator operator) {
        this.left = left;
        this.right = right;
        this.operator = operator;
    }

    @Override
    public FGVariable compute(FGState state) {
        FGVariable oLeft = left.compute(state);
        FGVariable oRight = right == null ? null : right.compute(state);
        return operator.compute(oLeft, oRight);
    }

    @Override
    public String toString() {
        // Binary nodes print as [left]op[right] and unary ones as op[left]; an operator with
        // symbol - applied to 1 and 2 prints [1]-[2].
        return (right != null
                ? "[" + left.toString() + "]" + operator.getOperator() + "[" + right.toString() + "]"
                : operator.getOperator() + "[" + left.toString() + "]");
    }

    public FGOperation getLeft() {
        return left;
    }

    public FGOperation getRight() {
        return right;
    }

    public FGOperator getOperator() {
        return operator;
    }
}
