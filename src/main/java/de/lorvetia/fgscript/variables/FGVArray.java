/*
 * Fixed-size array value for the script runtime. Its numeric and boolean conversions are based on
 * its size. It compares only with other arrays, and only by length. Because clone returns the same
 * instance, every holder of the value sees writes made through set.
 */
package de.lorvetia.fgscript.variables;

import de.lorvetia.fgscript.FGException;
import de.lorvetia.fgscript.FGVariable;

public class FGVArray extends FGVariable {

	private int size;
	private FGVariable[] data;

	/**
	 * Slots start as Java null, not FGVNull. A negative size makes the allocation throw
	 * NegativeArraySizeException.
	 */
	public FGVArray(int size) {
		this.size = size; 
		this.data = new FGVariable[size];
	}
	
	/**
	 * Copies each element through clone and replaces Java null with FGVNull. Arrays, maps and
	 * objects return themselves from clone, so nested ones stay shared.
	 */
	public FGVArray(FGVariable[] vals) {
		this.size = vals.length;
		this.data = new FGVariable[size];
		int i = 0;
		for (FGVariable v : vals) {
			data[i++] = v == null ? new FGVNull() : v.clone();
		}
	}

	@Override
	public FGCompareResult compare(FGVariable other) {
		if (other instanceof FGVArray) {
			// Only lengths matter, so [1,2] and [7,9] compare EQUAL.
			return this.size < ((FGVArray) other).size ? FGCompareResult.LEFT_SMALLER
					: this.size > ((FGVArray) other).size ? FGCompareResult.LEFT_GREATER : FGCompareResult.EQUAL;
		}
		throw new FGException("Can't compare array to " + other.getType().toString());
	}

	@Override
	public Object getValue() {
		return data;
	}

	@Override
	public FGVariableType getType() {
		return FGVariableType.ARRAY;
	}

	@Override
	public String toString() {
		return "array[" + size + "]";
	}

	@Override
	public int toInt() {
		return size;
	}

	@Override
	public float toFloat() {
		return size;
	}

	@Override
	public boolean toBoolean() {
		return size > 0;
	}

	/**
	 * Note: does not clone
	 */
	@Override
	public FGVariable clone() {
		return this;
	}

	public FGVariable[] getData() {
		return data;
	}
	
	public int getSize() {
		return size;
	}

	public FGVariable get(int index) {
		// Valid indices run from 0 to size-1. For size 3, index 3 or -1 throws an FGException.
		if (index >= 0 && index < size) {
			return data[index];
		}
		throw new FGException("Array index out of bounds (index: " + index + ", size: " + size + ")");
	}

	public void set(int index, FGVariable var) {
		if (index >= 0 && index < size) {
			data[index] = var;
		} else {
			throw new FGException("Array index out of bounds (index: " + index + ", size: " + size + ")");
		}
	}

	public int containsValue(FGVariable var) {
		for (int i = 0; i < size; i++) {
			// data[i].compare(var) can throw for mismatched types and returns null for FGVNull
			// elements. Neither case counts as a match, and a set slot never matches Java null.
			if ((data[i] == null && var == null) || (data[i] != null && var != null && data[i].compare(var) == FGCompareResult.EQUAL)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Uses the same match rule as containsValue but counts every hit. A compare that throws ends
	 * the count with that exception.
	 */
	public int countValue(FGVariable var) {
		int occ = 0;
		for (int i = 0; i < size; i++) {
			if ((data[i] == null && var == null) || (data[i] != null && var != null && data[i].compare(var) == FGCompareResult.EQUAL)) {
				occ++;
			}
		}
		return occ;
	}


}
