/*
 * Script value for an instance of a script-defined class. It hands comparison and string
 * conversion to the class's _compare and _toString methods when they exist. Method calls and field
 * access are checked for visibility against the caller's class scope. clone returns the same
 * object, so the instance is shared, and every instance converts to 1, 1.0 and true.
 */
package de.lorvetia.fgscript.variables;

import de.lorvetia.fgscript.FGClass;
import de.lorvetia.fgscript.FGClassInstance;
import de.lorvetia.fgscript.FGException;
import de.lorvetia.fgscript.FGField;
import de.lorvetia.fgscript.FGFunction;
import de.lorvetia.fgscript.FGVariable;

public class FGVObject extends FGVariable implements FGVFieldHolder {
	private FGClass classType;
	private FGClassInstance instance;

	public FGVObject(FGClassInstance instance) {
		this.instance = instance;
		// The class is read once here, and every later lookup uses this stored reference.
		this.classType = instance.getClassType();
	}

	@Override
	public FGCompareResult compare(FGVariable other) {
		// Only a _compare taking exactly one argument counts. A method of that name with another
		// arity is not found.
		FGFunction func = this.classType.getMethod("_compare", 1);
		if (func == null) {
			throw new FGException("Can not compare variable of type '" + classType.name + "', the class does not implement '_compare'");
		}
		// The script result goes through getNumber, and only the sign of that int matters: -5
		// gives LEFT_SMALLER, 0 gives EQUAL, and 3 gives LEFT_GREATER.
		int result = getNumber(this.classType.invokeMethod("_compare", instance, other));
		return result > 0 ? FGCompareResult.LEFT_GREATER : (result == 0 ? FGCompareResult.EQUAL : FGCompareResult.LEFT_SMALLER);
	}

	public FGVariable invokeMethod(String methodName, FGClass classScope, FGVariable... args) {
		// Methods are looked up by name together with argument count, so one name with two arities
		// resolves to different methods.
		FGFunction method = classType.getMethod(methodName, args.length);
		if (method == null) {
			throw new FGException("Trying to invoke method '" + methodName + "' with " + args.length + " parameters of '"
					+ classType.name + "' which does not exist");
		}
		// Non-public methods are allowed only when the caller's scope is this exact class object.
		// Any other class, or a null scope, is refused.
		if (method.getVisibility() != FGField.FGFieldVisibility.PUBLIC && classType != classScope) {
			throw new FGException("Trying to invoke private method '" + methodName + "' of '" + classType.name + "' from outside");
		}
		return classType.invokeMethod(method, instance, args);
	}

	public FGVariable accessField(String varname, FGClass classScope) {
		FGField field = classType.getField(varname);
		if (field == null) {
			throw new FGException("Trying to access field '" + varname + "' of '" + classType.name + "' which does not exist");
		}
		// Applies the same visibility rule as invokeMethod, here to the field's declared
		// visibility.
		if (field.visiblity != FGField.FGFieldVisibility.PUBLIC && classType != classScope) {
			throw new FGException("Trying to access private variable '" + varname + "' of " + classType.name + " from outside");
		}
		return instance.getFieldValue(varname);
	}

	public void changeField(String varname, FGVariable value, FGClass classScope) {
		FGField field = classType.getField(varname);
		if (field == null) {
			throw new FGException("Trying to set field '" + varname + "' of '" + classType.name + "' which does not exist");
		}
		if (field.visiblity != FGField.FGFieldVisibility.PUBLIC && classType != classScope) {
			throw new FGException("Trying to set private variable '" + varname + "' of " + classType.name + " from outside");
		}
		instance.setFieldValue(varname, value);
	}

	@Override
	public Object getValue() {
		return instance;
	}

	@Override
	public FGVariableType getType() {
		return FGVariableType.CLASS_INSTANCE;
	}

	@Override
	public String toString() {
		// Without a zero-argument _toString, the text is the class name, "@" and the instance's
		// globalID, for example "Point@12".
		FGFunction func = this.classType.getMethod("_toString", 0);
		if (func == null) {
			return this.classType.name + "@" + this.instance.globalID;
		}
		// The script method's return value is itself converted with toString, so a non-string
		// result is rendered by its own type.
		return this.classType.invokeMethod("_toString", instance).toString();
	}

	@Override
	public int toInt() {
		return 1;
	}

	@Override
	public float toFloat() {
		return 1.0f;
	}

	@Override
	public boolean toBoolean() {
		return true;
	}

	/**
	 * Note: does not clone
	 */
	@Override
	public FGVariable clone() {
		return this;
	}

	public FGClass getClassType() {
		return classType;
	}

	public FGClassInstance getInstance() {
		return instance;
	}

	@Override
	public FGVariable getElement(String varname, FGClass scope) {
		return accessField(varname, scope);
	}

	@Override
	public void setElement(String varname, FGVariable value, FGClass scope) {
		changeField(varname, value, scope);
	}
}
