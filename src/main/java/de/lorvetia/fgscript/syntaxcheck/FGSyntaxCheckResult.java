/*
 * Collects syntax warnings and errors in the order they are added, and exposes them for iteration,
 * counting and console output. The constructor and addSyntaxError are package-private, so only
 * code in this package can create and fill a result, while callers outside it just read it.
 */
package de.lorvetia.fgscript.syntaxcheck;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class FGSyntaxCheckResult implements Iterable<FGSyntaxError> {

    private ArrayList<FGSyntaxError> errors = new ArrayList<>();

    FGSyntaxCheckResult() {}

    @Override
    public Iterator<FGSyntaxError> iterator() {
        return errors.iterator();
    }

    public int getErrorCount() {
        return errors.size();
    }

    public boolean hasSyntaxErrors() {
        return errors.size() > 0;
    }

    void addSyntaxError(int line, int column, int offset, int length, int code, String... extra) {
        errors.add(new FGSyntaxError(line, column, offset, length, code, extra));
    }

    public void print() {
        if (errors.isEmpty()) {
            System.out.println("no errors");
        } else {
            for (FGSyntaxError error : errors) {
                // With no extra strings, varargs passes an empty array, which prints as ": []".
                // Only an explicit null skips that part. A code unknown to getErrorName prints as
                // "[null]".
                System.out.println("#" + error.getErrorCode() + " in line " + error.getLine() + " at column " + error.getColumn() + " (length=" + error.getLength() + ", offset=" + error.getOffset() + ")" +
                        (error.getExtra() == null ? "" : ": " + Arrays.toString(error.getExtra())) + " [" + FGSyntaxErrorCode.getErrorName(error.getErrorCode()) + "]");
            }
        }
    }

}
