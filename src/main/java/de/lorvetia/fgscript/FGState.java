package de.lorvetia.fgscript;

import de.lorvetia.fgscript.instructions.FGIBreak;
import de.lorvetia.fgscript.instructions.FGIReturn;
import de.lorvetia.fgscript.variables.FGVArray;
import de.lorvetia.fgscript.variables.FGVInteger;
import de.lorvetia.fgscript.variables.FGVMap;
import de.lorvetia.fgscript.variables.FGVNull;
import de.lorvetia.fgscript.variables.FGVString;

import java.util.HashMap;
import java.util.Map;

/**
 * This class represents the local state of a currently running FGScript.
 */
public class FGState {
    private HashMap<String, FGVariable> localVariables = new HashMap<>();
    private FGVariable returnValue;
    private FGScript currentScript;
    private boolean breakRequest = false;
    private FGClass classScope;
    private FGClassInstance classInstance;

    public void setClassInformation(FGClass classScope, FGClassInstance classInstance) {
        this.classScope = classScope;
        this.classInstance = classInstance;
    }

    public FGClass getClassScope() {
        return classScope;
    }

    public FGClassInstance getClassInstance() {
        return classInstance;
    }

    /**
     * Get the variable that is currently bound to the given variable name.
     *
     * Names starting with '_' are resolved as fields of the current class instance. Otherwise the local
     * variables are looked through first, then the current script's constants and globals, then the
     * class scope's constants, globals and the instance fields.
     *
     * @param name The variable name
     * @return Returns the value currently associated with name.
     */
    public FGVariable getLocalVariable(String name) {
        // The underscore prefix names an instance field only while a class instance is set.
        // Without one, "_x" is looked up as an ordinary name.
        if (classInstance != null && name.startsWith("_")) {
            name = name.substring(1);
            return classInstance.getFieldValue(name);
        }
        // This uses containsKey rather than a null check from get, so a local bound to null still
        // hides outer scopes.
        if (localVariables.containsKey(name)) {
            return localVariables.get(name);
        }
        if (currentScript != null) {
            FGVariable constant = currentScript.getConstantNE(name);
            if (constant != null) {
                return constant;
            }
            FGVariable global = currentScript.getGlobalNE(name);
            if (global != null) {
                return global;
            }
        }
        // Class-level lookup order is constants, then globals, then instance fields. The first
        // non-null hit wins.
        if (!localVariables.containsKey(name) && classScope != null) {
            FGVariable constant = classScope.getConstantNE(name);
            if (constant != null) return constant;
            FGVariable global = classScope.getGlobalNE(name);
            if (global != null) return global;
            FGVariable field = classInstance.getFieldValue(name);
            if (field != null) return field;
        }
        throw new FGException("Trying to access variable '" + name + "', which has not been defined yet");
    }

    /**
     * Associate a FGVariable value with the variable name.
     *
     * When a global variable is associated with the same name and no local one is, the global variable will be overwritten,
     * unless the name is declared constant (in that case a FGException will be thrown).
     *
     * @param name Variable name
     * @param value New value
     */
    public void setLocalVariable(String name, FGVariable value) {
        if (classInstance != null && name.startsWith("_")) {
            name = name.substring(1);
            classInstance.setFieldValue(name, value);
            return;
        }
        // A local, such as a parameter, hides a script constant or global of the same name, as it
        // does for reads; otherwise a script global is updated.
        if (currentScript != null && !localVariables.containsKey(name)) {
            if (currentScript.getConstantNE(name) != null) {
                throw new FGException("Constant '" + name + "' can not be overwritten to '" + value + "'");
            }
            if (currentScript.getGlobalNE(name) != null) {
                currentScript.setGlobal(name, value);
                return;
            }
        }
        if (localVariables.containsKey(name)) {
            localVariables.put(name, value);
            return;
        }
        // Class constants reject the write, class globals are updated, and declared fields go to
        // the instance.
        if (classScope != null) {
            if (classScope.getConstantNE(name) != null) {
                throw new FGException("Class constant '" + name + "' can not be overwritten to '" + value + "'");
            }
            if (classScope.getGlobalNE(name) != null) {
                classScope.setGlobal(name, value);
                return;
            }
            if (classScope.getField(name) != null) {
                classInstance.setFieldValue(name, value);
                return;
            }
        }
        // A name found in no scope becomes a new local.
        localVariables.put(name, value);
    }

    /**
     * Associate a FGVariable value with the variable name.
     *
     * When a local variable is associated with the same name, the local variable will be overwritten.
     *
     * @param name Variable name
     * @param value New value
     */
    void setLocalVariableNoGlobals(String name, FGVariable value) {
        localVariables.put(name, value);
    }

    void setCurrentScript(FGScript currentScript) {
        this.currentScript = currentScript;
    }

    /**
     * Returns a reference to the FGScript that the current execution state
     * is associated with.
     */
    public FGScript getCurrentScript() {
        return currentScript;
    }

    /**
     * Execute the given FGInstruction and pass through all of its successors,
     * until the end of the program, a return instruction or a break instruction was reached.
     *
     * @param instruction The instruction where the execution should start.
     */
    public void execute(FGInstruction instruction) {
        // Runs the linked chain until it ends (null), a return or break is seen, or a nested block
        // has set a return value.
        FGInstruction nextInstruction = instruction;
        while (nextInstruction != null) {
            try {
                nextInstruction.execute(this);
                // Checking after every instruction lets a break raised inside a nested block, such
                // as an if body, stop this chain too.
                if (breakRequest) break;
                // FGIReturn computes its result in its own execute, so it is read here only after
                // that call.
                if (nextInstruction instanceof FGIReturn) {
                    returnValue = ((FGIReturn)nextInstruction).getResult();
                    return;
                } else if (nextInstruction instanceof FGIBreak) {
                    breakRequest = true;
                    return;
                } else if (returnValue != null) {
                    return;
                }
                nextInstruction = nextInstruction.getNextInstruction();
            } catch (FGException e) {
                // An exception that already carries a positive line keeps the innermost line.
                // Otherwise this instruction's line is attached.
                if (e.getLine() > 0) throw e;
                throw new FGException(nextInstruction.getLineNumber(), e);
            } catch (Exception e) {
                throw new FGException(nextInstruction.getLineNumber(), e);
            }
        }
    }

    public void executeLoop(FGInstruction body, FGOperation condition) {
        // Clears any stale flag so a leftover break does not end this loop before its first pass.
        breakRequest = false;
        while (condition.compute(this).toBoolean()) {
            execute(body);
            if (returnValue != null) break;
            // The flag is consumed here so it does not also stop the chain that contains the loop.
            if (breakRequest) { breakRequest = false; break; }
        }
    }

    public void executeForLoop(FGInstruction body, String varname, FGOperation source, FGOperation dest, boolean includeDest) {
        breakRequest = false;
        int sourceNumber = source.compute(this).toInt(), destNumber = dest.compute(this).toInt();
        // Source 1, dest 4 gives 3 runs (1,2,3), or 4 with includeDest. Source 5, dest 2 counts
        // down 5,4,3(,2). Equal bounds give 0 runs, or 1 with includeDest.
        int executions = sourceNumber - destNumber;
        if (executions < 0) executions = -executions;
        if (includeDest) executions++;
        int direction = sourceNumber < destNumber ? 1 : -1;
        int current = sourceNumber;
        for (int i = 0; i < executions; i++) {
            // Assigning through setLocalVariable means a global or field with the same name
            // receives the counter.
            setLocalVariable(varname, new FGVInteger(current));
            execute(body);
            if (returnValue != null) break;
            if (breakRequest) { breakRequest = false; break; }
            current += direction;
        }
    }

    public void executeForEachLoop(FGInstruction body, FGOperation list, String local) {
        breakRequest = false;
        FGVariable var = list.compute(this);
        if (var instanceof FGVArray) {
            FGVArray array = (FGVArray)var;
            for (FGVariable item : array.getData()) {
                // The body receives a clone of each element rather than the element itself.
                setLocalVariable(local, item.clone());
                execute(body);
                if (returnValue != null) return;
                if (breakRequest) { breakRequest = false; return; }
            }
        } else if (var instanceof FGVMap) {
            FGVMap map = (FGVMap)var;
            // One map is reused for every entry. Its "index", "key" and "value" entries are
            // overwritten each pass; index counts from 0.
            FGVMap temp = new FGVMap();
            setLocalVariable(local, temp);
            int id = 0;
            for (Map.Entry<String, FGVariable> item : map.getItems()) {
                temp.set("index", new FGVInteger(id++));
                temp.set("key", new FGVString(item.getKey()));
                temp.set("value", item.getValue().clone());
                execute(body);
                if (returnValue != null) return;
                if (breakRequest) { breakRequest = false; return; }
            }
        } else {
            throw new FGException("foreach loop requires a map or an array, " + var.getType() + " provided");
        }
    }

    public FGVariable getReturnValue() {
        // A return without an expression stores FGVNull, which is reported as null here, the same
        // as no return at all.
        return returnValue instanceof FGVNull ? null : returnValue;
    }
}
