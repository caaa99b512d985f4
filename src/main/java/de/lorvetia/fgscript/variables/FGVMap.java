/*
 * String-keyed map value for the script runtime. Script keys become strings through toMapKey on
 * set and get, and values are stored as given. clone returns this, so the map is shared. Size
 * drives comparison and the numeric and boolean conversions. As a field holder, element reads and
 * writes ignore the class scope.
 */
package de.lorvetia.fgscript.variables;

import de.lorvetia.fgscript.FGClass;
import de.lorvetia.fgscript.FGException;
import de.lorvetia.fgscript.FGVariable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FGVMap extends FGVariable implements FGVFieldHolder {

	/**
	 * A HashMap keeps no order, so getItems, containsValue and countValue visit entries in an
	 * unspecified order.
	 */
	private HashMap<String, FGVariable> values = new HashMap<>();

	@Override
	public FGCompareResult compare(FGVariable other) {
		if (other instanceof FGVMap) {
			return this.values.size() < ((FGVMap) other).values.size() ? FGCompareResult.LEFT_SMALLER
					: this.values.size() > ((FGVMap) other).values.size() ? FGCompareResult.LEFT_GREATER
							: FGCompareResult.EQUAL;
		}
		throw new FGException("Can't compare map to " + other.getType().toString());
	}

	@Override
	public Object getValue() {
		return values;
	}

	@Override
	public FGVariableType getType() {
		return FGVariableType.MAP;
	}

	@Override
	public FGVariable getElement(String varname, FGClass scope) {
		// A missing key throws through get. The scope argument plays no part here.
		return get(varname);
	}

	@Override
	public void setElement(String varname, FGVariable value, FGClass scope) {
		set(varname, value);
	}

	@Override
	public String toString() {
		return "map[" + values.size() + "]";
	}

	@Override
	public int toInt() {
		return values.size();
	}

	@Override
	public float toFloat() {
		return values.size();
	}

	@Override
	public boolean toBoolean() {
		return !values.isEmpty();
	}

	/**
	 * Note: does not clone
	 */
	@Override
	public FGVariable clone() {
		return this;
	}

	/**
	 * This also throws when the key is present but mapped to Java null, since HashMap.get returns
	 * null in both cases.
	 */
	public FGVariable get(String index) {
		FGVariable v = values.get(index);
		if (v == null) {
			throw new FGException("Undefined map index '" + index + "'");
		}
		return v;
	}

	public FGVariable get(FGVariable var) {
		String index = var.toMapKey();
		return get(index);
	}

	public boolean containsKey(FGVariable target) {
		return values.containsKey(target.toString());
	}

	public void set(FGVariable key, FGVariable var) {
		// Only class instances and types whose isPrimitive flag is set may be keys, so an array or
		// map key throws.
		if (key.getType() != FGVariableType.CLASS_INSTANCE && !key.getType().isPrimitive) {
			throw new FGException(
					"Can't use non-primitive variable type (" + key.getType() + ") for map indices");
		}
		set(key.toMapKey(), var);
	}

	public void set(String index, FGVariable var) {
		values.put(index, var);
	}

	public FGVariable containsValue(FGVariable var) {
		for (Map.Entry<String, FGVariable> e : values.entrySet()) {
			FGVariable data = e.getValue();
			if ((data == null && var == null) || (data != null && var != null && data.compare(var) == FGCompareResult.EQUAL)) {
				// Returns the matching key as a string, or boolean false when nothing matches.
				// With several matches, which key comes back depends on HashMap iteration order.
				return new FGVString(e.getKey());
			}
		}
		return new FGVBoolean(false);
	}

	public int countValue(FGVariable var) {
		int count = 0;
		for (Map.Entry<String, FGVariable> e : values.entrySet()) {
			FGVariable data = e.getValue();
			if ((data == null && var == null) || (data != null && var != null && data.compare(var) == FGCompareResult.EQUAL)) {
				count++;
			}
		}
		return count;
	}

	public int getSize() {
		return values.size();
	}

	public void clear() {
		values.clear();
	}

	/**
	 * The returned set is a live view of the map, so removing entries from it removes them from
	 * the map.
	 */
	public Set<Map.Entry<String, FGVariable>> getItems() {
		return values.entrySet();
	}

	public boolean remove(FGVariable var) {
		return values.remove(var.toString()) != null;
	}

}
