/*
 * Registers global math functions with the script. abs, clamp and clamp01 switch on the first
 * argument's type, so integers stay integers and floats stay floats. The trigonometric, logarithm,
 * min and max functions accept a FLOAT or NUMBER first argument, return Java null for any other
 * type, and give a float result. floor, ceil, round, pow and mapf read their arguments as floats
 * without a type check. Results from Math are narrowed from double to float.
 */
package de.lorvetia.fgscript.libraries;

import de.lorvetia.fgscript.FGJavaFunction;
import de.lorvetia.fgscript.FGLibrary;
import de.lorvetia.fgscript.FGScript;
import de.lorvetia.fgscript.FGVariable;
import de.lorvetia.fgscript.variables.FGVFloat;
import de.lorvetia.fgscript.variables.FGVInteger;

public class FGLMaths implements FGLibrary {

    @Override
    public void addFunctions(FGScript script) {

        // A few mathematical operations

        script.addFunction(new FGJavaFunction("abs", 1, (args) -> {
            FGVariable in = args[0];
            switch (in.getType()) {
                case FLOAT: {
                    float x = FGVariable.getFloat(args[0]);
                    return FGVariable.newFloat(x < 0 ? -x : x);
                }
                case NUMBER: {
                    int x = FGVariable.getNumber(args[0]);
                    return FGVariable.newNumber(x < 0 ? -x : x);
                }
                default: {
                    return null;
                }
            }
        }));

        // clamp(x, lower, upper) takes its type from x; clamp(7, 0, 5) gives 5. The lower bound is
        // tested first, so when lower exceeds upper it wins: clamp(3, 5, 1) gives 5.
        script.addFunction(new FGJavaFunction("clamp", 3, (args) -> {
            FGVariable in = args[0];
            switch (in.getType()) {
                case FLOAT: {
                    float lower = FGVariable.getFloat(args[1]);
                    float upper = FGVariable.getFloat(args[2]);
                    float x = FGVariable.getFloat(args[0]);
                    return FGVariable.newFloat(x < lower ? lower : (x > upper ? upper : x));
                }
                case NUMBER: {
                    int lower = FGVariable.getNumber(args[1]);
                    int upper = FGVariable.getNumber(args[2]);
                    int x = FGVariable.getNumber(args[0]);
                    return FGVariable.newNumber(x < lower ? lower : (x > upper ? upper : x));
                }
                default: {
                    return null;
                }
            }
        }));

        script.addFunction(new FGJavaFunction("clamp01", 1, (args) -> {
            FGVariable in = args[0];
            switch (in.getType()) {
                case FLOAT: {
                    float x = FGVariable.getFloat(args[0]);
                    // For floats, 1.3 becomes 1 and -0.2 becomes 0.
                    return FGVariable.newFloat(x < 0 ? 0 : (x > 1 ? 1 : x));
                }
                case NUMBER: {
                    int x = FGVariable.getNumber(args[0]);
                    return FGVariable.newNumber((x > 0 ? 1 : 0));
                }
                default: {
                    return null;
                }
            }
        }));

        // The angle is in radians; a NUMBER argument is read through getFloat, so sin(1) treats
        // the integer as 1.0.
        script.addFunction(new FGJavaFunction("sin", 1, (args) -> {
            FGVariable in = args[0];
            if (in.getType() != FGVariable.FGVariableType.FLOAT
                    && in.getType() != FGVariable.FGVariableType.NUMBER) {
                return null;
            }

            float theta = FGVariable.getFloat(in);
            return FGVariable.newFloat((float) Math.sin(theta));
        }));

        // A negative input gives NaN, as Math.sqrt does.
        script.addFunction(new FGJavaFunction("sqrt", 1, (args) -> {
            FGVariable in = args[0];
            if (in.getType() != FGVariable.FGVariableType.FLOAT
                    && in.getType() != FGVariable.FGVariableType.NUMBER) {
                return null;
            }

            float rad = FGVariable.getFloat(in);
            return FGVariable.newFloat((float) Math.sqrt(rad));
        }));

        script.addFunction(new FGJavaFunction("cos", 1, (args) -> {
            FGVariable in = args[0];
            if (in.getType() != FGVariable.FGVariableType.FLOAT
                    && in.getType() != FGVariable.FGVariableType.NUMBER) {
                return null;
            }

            float theta = FGVariable.getFloat(in);
            return FGVariable.newFloat((float) Math.cos(theta));
        }));

        script.addFunction(new FGJavaFunction("tan", 1, (args) -> {
            FGVariable in = args[0];
            if (in.getType() != FGVariable.FGVariableType.FLOAT
                    && in.getType() != FGVariable.FGVariableType.NUMBER) {
                return null;
            }

            float theta = FGVariable.getFloat(in);
            return FGVariable.newFloat((float) Math.tan(theta));
        }));

        // Inputs outside [-1, 1] give NaN, here and in acos.
        script.addFunction(new FGJavaFunction("asin", 1, (args) -> {
            FGVariable in = args[0];
            if (in.getType() != FGVariable.FGVariableType.FLOAT
                    && in.getType() != FGVariable.FGVariableType.NUMBER) {
                return null;
            }

            float x = FGVariable.getFloat(in);
            return FGVariable.newFloat((float) Math.asin(x));
        }));

        script.addFunction(new FGJavaFunction("acos", 1, (args) -> {
            FGVariable in = args[0];
            if (in.getType() != FGVariable.FGVariableType.FLOAT
                    && in.getType() != FGVariable.FGVariableType.NUMBER) {
                return null;
            }

            float x = FGVariable.getFloat(in);
            return FGVariable.newFloat((float) Math.acos(x));
        }));

        script.addFunction(new FGJavaFunction("atan", 1, (args) -> {
            FGVariable in = args[0];
            if (in.getType() != FGVariable.FGVariableType.FLOAT
                    && in.getType() != FGVariable.FGVariableType.NUMBER) {
                return null;
            }

            float x = FGVariable.getFloat(in);
            return FGVariable.newFloat((float) Math.atan(x));
        }));

        // Passes its arguments to Math.atan2 in the same order, so atan2(1, 0) gives about 1.5708,
        // the angle of the point (0, 1).
        script.addFunction(new FGJavaFunction("atan2", 2, (args) -> {
            FGVariable in = args[0];
            if (in.getType() != FGVariable.FGVariableType.FLOAT
                    && in.getType() != FGVariable.FGVariableType.NUMBER) {
                return null;
            }

            float x = FGVariable.getFloat(in);
            float y = FGVariable.getFloat(args[1]);
            return FGVariable.newFloat((float) Math.atan2(x, y));
        }));

        // e and pi are narrowed to float, losing the digits a double would keep.
        script.addFunction(new FGJavaFunction("e", 0, (args) -> {
            return FGVariable.newFloat((float) Math.E);
        }));

        script.addFunction(new FGJavaFunction("pi", 0, (args) -> {
            return FGVariable.newFloat((float) Math.PI);
        }));

        // An input of 0 gives negative infinity and a negative input gives NaN, here and in ln.
        script.addFunction(new FGJavaFunction("log10", 1, (args) -> {
            FGVariable in = args[0];
            if (in.getType() != FGVariable.FGVariableType.FLOAT
                    && in.getType() != FGVariable.FGVariableType.NUMBER) {
                return null;
            }

            float x = FGVariable.getFloat(in);
            return FGVariable.newFloat((float) Math.log10(x));
        }));

        script.addFunction(new FGJavaFunction("ln", 1, (args) -> {
            FGVariable in = args[0];
            if (in.getType() != FGVariable.FGVariableType.FLOAT
                    && in.getType() != FGVariable.FGVariableType.NUMBER) {
                return null;
            }

            float x = FGVariable.getFloat(in);
            return FGVariable.newFloat((float) Math.log(x));
        }));

        // Always returns a float, so max(2, 3) gives 3.0 even for two integers.
        script.addFunction(new FGJavaFunction("max", 2, (args) -> {
            FGVariable in = args[0];
            if (in.getType() != FGVariable.FGVariableType.FLOAT
                    && in.getType() != FGVariable.FGVariableType.NUMBER) {
                return null;
            }

            float x = FGVariable.getFloat(in);
            float y = FGVariable.getFloat(args[1]);
            return FGVariable.newFloat((x > y ? x : y));
        }));

        script.addFunction(new FGJavaFunction("min", 2, (args) -> {
            FGVariable in = args[0];
            if (in.getType() != FGVariable.FGVariableType.FLOAT
                    && in.getType() != FGVariable.FGVariableType.NUMBER) {
                return null;
            }

            float x = FGVariable.getFloat(in);
            float y = FGVariable.getFloat(args[1]);
            return FGVariable.newFloat((x < y ? x : y));
        }));

        // floor, ceil and round return integers: floor(-1.5) gives -2, ceil(-1.5) gives -1, and
        // round(-1.5) gives -1 because Math.round rounds halves up.
        script.addFunction(new FGJavaFunction("floor", 1, (args) -> {
            FGVariable in = args[0];
            return new FGVInteger((int) Math.floor(in.toFloat()));
        }));

        script.addFunction(new FGJavaFunction("ceil", 1, (args) -> {
            FGVariable in = args[0];
            return new FGVInteger((int) Math.ceil(in.toFloat()));
        }));

        script.addFunction(new FGJavaFunction("round", 1, (args) -> {
            FGVariable in = args[0];
            return new FGVInteger(Math.round(in.toFloat()));
        }));

        // Always a float, e.g. pow(2, 10) gives 1024.0.
        script.addFunction(new FGJavaFunction("pow", 2, (FGVariable[] args) -> {
            float base = args[0].toFloat();
            float exp = args[1].toFloat();

            return new FGVFloat((float) Math.pow(base, exp));
        }));

        // Maps pos linearly from [inMin, inMax] to [outMin, outMax]: mapf(5, 0, 10, 100, 200)
        // gives 150, and values outside the range extrapolate, so pos 20 gives 300. Equal inMin
        // and inMax divide by zero, which in float arithmetic yields infinity or NaN instead of
        // throwing.
        script.addFunction(new FGJavaFunction("mapf", 5, (args) -> {
            float pos = FGVariable.getFloat(args[0]);
            float inMin = FGVariable.getFloat(args[1]);
            float inMax = FGVariable.getFloat(args[2]);
            float outMin = FGVariable.getFloat(args[3]);
            float outMax = FGVariable.getFloat(args[4]);

            float f = pos - inMin;
            f /= inMax - inMin;
            return new FGVFloat(f * (outMax - outMin) + outMin);
        }));

    }

}
