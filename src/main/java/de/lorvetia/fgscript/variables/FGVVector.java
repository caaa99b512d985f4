/*
 * Holds a fixed-size float vector as a script variable, whose components are reachable by a number
 * index or by a key starting with x, y, z or w for slots 0 to 3. Every keyed and named access ends
 * in the bounds-checked get or set by int, so a bad index always surfaces as FGException.
 * Comparison and truthiness use the Euclidean length, while toInt and toFloat report the component
 * count instead. Field access by name, through FGVFieldHolder, goes through the same letter
 * mapping.
 */
package de.lorvetia.fgscript.variables;

import de.lorvetia.fgscript.FGClass;
import de.lorvetia.fgscript.FGException;
import de.lorvetia.fgscript.FGVariable;

public class FGVVector extends FGVariable implements FGVFieldHolder
{
	/**
	 * Fixed at construction and always equal to values.length.
	 */
	private int size;
	private float[] values;
	
	public FGVVector(int size)
	{
		this.size = size;
		values = new float[size];
	}
	
	/**
	 * Copies into a new array, so changes to the copy do not reach the source vector.
	 */
	public FGVVector(FGVVector other)
	{
		this(other.size);
		System.arraycopy(other.values, 0, values, 0, size);
	}

	public FGVVector(float... values)
	{
		this(values.length);
		System.arraycopy(values, 0, this.values, 0, size);
	}
	
	public void set(int index, float f)
	{
		// Rejects the index with FGException rather than letting the array throw its own
		// exception.
		if(index < 0 || index >= size)
			throw new FGException("Vector index out of bounds (index: " + index + ", size: " + size + ")");
		values[index] = f;
	}
	
	public float get(int index)
	{
		if(index < 0 || index >= size)
			throw new FGException("Vector index out of bounds (index: " + index + ", size: " + size + ")");
		return values[index];
	}

	public void set(FGVariable key, FGVariable value)
	{
		// Like get, an index that is neither NUMBER, FLOAT nor a letter x/y/z/w is taken as a
		// number.
		int index = -1;
		
		if(key.getType() == FGVariableType.NUMBER)
			index = key.toInt();
		if(key.getType() == FGVariableType.FLOAT)
			index = (int) key.toFloat();
		
		// Only the first character counts, so "yellow" selects slot 1 like "y"; an empty key
		// string makes charAt throw StringIndexOutOfBoundsException.
		switch(key.toString().charAt(0))
		{
			case 'x':
				index = 0;
				break;
			case 'y':
				index = 1;
				break;
			case 'z':
				index = 2;
				break;
			case 'w':
				index = 3;
				break;
			default:
				if(key.getType() != FGVariableType.NUMBER && key.getType() != FGVariableType.FLOAT)
					index = key.toInt();
		}

		set(index, value.toFloat());
	}
	
	/**
	 * Any other first letter leaves i at -1, which set rejects with FGException; "zoom" maps to
	 * slot 2.
	 */
	public void setStringIndex(String index, float value)
	{
		int i = -1;
		switch(index.charAt(0))
		{
			case 'x':
				i = 0;
				break;
			case 'y':
				i = 1;
				break;
			case 'z':
				i = 2;
				break;
			case 'w':
				i = 3;
				break;
		}
		set(i, value);
	}
	
	public float getStringIndex(String index)
	{
		int i = -1;
		switch(index.charAt(0))
		{
			case 'x':
				i = 0;
				break;
			case 'y':
				i = 1;
				break;
			case 'z':
				i = 2;
				break;
			case 'w':
				i = 3;
				break;
		}
		return get(i);
	}

	/**
	 * NUMBER and FLOAT keys return before the letter switch, and a FLOAT index is truncated, so
	 * 1.9 reads slot 1.
	 */
	public FGVariable get(FGVariable key)
	{
		if(key.getType() == FGVariableType.NUMBER)
			return new FGVFloat(get(key.toInt()));
		if(key.getType() == FGVariableType.FLOAT)
			return new FGVFloat(get((int)key.toFloat()));
		switch(key.toString().charAt(0))
		{
			case 'x':
				return new FGVFloat(get(0));
			case 'y':
				return new FGVFloat(get(1));
			case 'z':
				return new FGVFloat(get(2));
			case 'w':
				return new FGVFloat(get(3));
		}
		return new FGVFloat(get(key.toInt()));
	}
	
	/**
	 * Returns the backing array itself, so writes through it skip the bounds checks and change
	 * this vector.
	 */
	public float[] getData()
	{
		return values;
	}
	
	/**
	 * Euclidean length: components (3, 4) give sqrt(9 + 16) = 5.
	 */
	public float length()
	{
		float r = 0;
		for(int i = 0; i < size; i++)
		{
			r += values[i] * values[i];
		}
		return (float)Math.sqrt(r);
	}

	@Override
	public FGCompareResult compare(FGVariable other)
	{
		// A number is compared against this vector's length and another vector by its length, so
		// (3, 4) compared with 5 or with (0, 5) is EQUAL.
		float f_other;
		if(other instanceof FGVInteger)
			f_other = ((FGVInteger)other).value;
		else if(other instanceof FGVFloat)
			f_other = ((FGVFloat)other).value;
		else if(other instanceof FGVVector)
			f_other = ((FGVVector)other).length();
		else
			throw new FGException("Can't compare vector to " + other.getType().toString());
		
		float l = length();
		return l < f_other ? FGCompareResult.LEFT_SMALLER : l > f_other ? FGCompareResult.LEFT_GREATER : FGCompareResult.EQUAL;
	}

	@Override
	public Object getValue()
	{
		return values;
	}

	@Override
	public FGVariableType getType()
	{
		return FGVariableType.VECTOR;
	}

	@Override
	public String toString()
	{
		// Components (1, 2) print as "vector[1.0,2.0]".
		StringBuilder sb = new StringBuilder();
		sb.append("vector[");
		for(float v : values)
			sb.append(v).append(",");
		// Drops the trailing comma; a size-0 vector has none.
		if(size > 0)
			sb = sb.deleteCharAt(sb.length() - 1);
		return sb.append("]").toString();
	}

	@Override
	public int toInt()
	{
		// Reports the component count, not the length: (3, 4) gives 2.
		return size;
	}

	@Override
	public float toFloat()
	{
		return size;
	}

	@Override
	public boolean toBoolean()
	{
		// False only when the squared components sum to zero, for example when all are zero.
		return length() > 0;
	}

	@Override
	public FGVariable clone()
	{
		return new FGVVector(this);
	}

	/**
	 * The scope is ignored; the name is read by its first letter only.
	 */
	@Override
	public FGVariable getElement(String varname, FGClass scope)
	{
		return new FGVFloat(getStringIndex(varname));
	}

	@Override
	public void setElement(String varname, FGVariable value, FGClass scope)
	{
		setStringIndex(varname, value.toFloat());
	}
}
