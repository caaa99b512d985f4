/*
 * Abstract base for every value a script handles, plus static helpers that move values between
 * Java and script form. Subclasses supply the type tag, conversions, comparison and cloning. The
 * factory methods wrap plain Java values into the matching subclass. The get* helpers unwrap them:
 * a Java null or an FGVNull yields a default, and any type they do not accept raises an
 * FGException. NUMBER is the tag the helpers pair with FGVInteger, and FLOAT is the tag they pair
 * with FGVFloat.
 */
package de.lorvetia.fgscript;

import de.lorvetia.fgscript.variables.FGVBoolean;
import de.lorvetia.fgscript.variables.FGVFloat;
import de.lorvetia.fgscript.variables.FGVInteger;
import de.lorvetia.fgscript.variables.FGVNull;
import de.lorvetia.fgscript.variables.FGVString;

/**
 * This represents a variable that can be accessed in a FGScript state.
 */
public abstract class FGVariable {
    public abstract FGCompareResult compare(FGVariable value);

    public abstract Object getValue();
    public abstract FGVariableType getType();
    @Override
    public abstract String toString();
    public abstract int toInt();
    public abstract float toFloat();
    public abstract boolean toBoolean();
    @Override
    public abstract FGVariable clone();
    /**
     * Map keys default to the string form, so two values with equal text share one key unless a
     * subclass overrides this.
     */
    public String toMapKey() {return toString();}

    /**
     * Only Integer, Float, Boolean and String get a matching subclass. Any other object becomes a
     * string of its toString(), so a Long 5L turns into the string "5", not a number. A null
     * argument reaches obj.toString() and throws NullPointerException.
     */
    public static FGVariable generate(Object obj) {
        if (obj instanceof Integer) {
            return new FGVInteger((int)obj);
        } else if (obj instanceof Float) {
            return new FGVFloat((float)obj);
        } else if (obj instanceof Boolean) {
            return new FGVBoolean((boolean)obj);
        } else if (obj instanceof String) {
            return new FGVString((String)obj);
        } else return new FGVString(obj.toString());
    }

    /**
     * isPrimitive is false for ARRAY, MAP, CLASS_INSTANCE, JAVA_OBJECT and NULL, and true for
     * every other tag.
     */
    public enum FGVariableType {
        NUMBER(true),
        STRING(true),
        BOOLEAN(true),
        FLOAT(true),
        ARRAY(false),
        MAP(false),
        VECTOR(true),
        CLASS_INSTANCE(false),
        RAW(true),
        JAVA_OBJECT(false),
        NULL(false);

        public final boolean isPrimitive;

        FGVariableType(boolean isPrimitive) {
            this.isPrimitive = isPrimitive;
        }
    }

    public static enum FGCompareResult {
        LEFT_GREATER,
        LEFT_SMALLER,
        EQUAL,
        ERROR
    }

    public static FGVariable newNumber(int v) {
        return new FGVInteger(v);
    }

    public static FGVariable newFloat(float v) {
        return new FGVFloat(v);
    }

    public static FGVariable newString(String v) {
        return new FGVString(v);
    }

    public static FGVariable newBoolean(boolean v) {
        return new FGVBoolean(v);
    }

    /**
     * A FLOAT is returned as is and a NUMBER is widened, so FGVInteger 3 gives 3.0f. A null or
     * FGVNull gives 0.0f, and strings, booleans and any other type throw.
     */
    public static float getFloat(FGVariable variable) {
        if (variable == null || variable instanceof FGVNull) return 0.0f;
        if (variable.getType() == FGVariableType.FLOAT) return ((FGVFloat)variable).value;
        else if (variable.getType() == FGVariableType.NUMBER) return ((FGVInteger)variable).value;
        else throw new FGException("Trying to resolve float from a variable of type " + variable.getType().toString());
    }

    /**
     * The cast truncates a FLOAT toward zero, so 2.9f gives 2 and -2.9f gives -2. A null or
     * FGVNull gives 0.
     */
    public static int getNumber(FGVariable variable) {
        if (variable == null || variable instanceof FGVNull) return 0;
        if (variable.getType() == FGVariableType.FLOAT) return (int)((FGVFloat)variable).value;
        else if (variable.getType() == FGVariableType.NUMBER) return ((FGVInteger)variable).value;
        else throw new FGException("Trying to resolve number from a variable of type " + variable.getType().toString());
    }

    public static int getInteger(FGVariable variable) {
        return getNumber(variable);
    }

    /**
     * There is no coercion: only BOOLEAN is accepted, so a number such as 1 throws instead of
     * counting as true.
     */
    public static boolean getBoolean(FGVariable variable) {
        if (variable == null || variable instanceof FGVNull) return false;
        if (variable.getType() == FGVariableType.BOOLEAN) return ((FGVBoolean)variable).value;
        throw new FGException("Trying to resolve boolean from a variable of type " + variable.getType().toString());
    }

    /**
     * A null or FGVNull gives the literal text "<null>", not a Java null. Non-string types throw
     * rather than being converted with toString().
     */
    public static String getString(FGVariable variable) {
        if (variable == null || variable instanceof FGVNull) return "<null>";
        if (variable.getType() == FGVariableType.STRING) return ((FGVString)variable).value;
        throw new FGException("Trying to resolve string from a variable of type " + variable.getType().toString());
    }
}
