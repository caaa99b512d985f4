/*
 * Wraps a byte array as a script variable whose type reports as RAW; cloning copies the bytes into
 * a new array, so a clone and its source never share storage.
 */
package de.lorvetia.fgscript.variables;

import de.lorvetia.fgscript.FGVariable;

public class FGVRawData extends FGVariable
{
	/**
	 * Public and mutable, so callers can replace or edit the bytes directly.
	 */
	public byte[] data;

    public FGVRawData(byte[] data)
    {
        this.data = data;
    }

    @Override
    public FGCompareResult compare(FGVariable other)
    {
        return null;
    }

    @Override
    public Object getValue()
    {
        return null;
    }

    @Override
	public FGVariableType getType()
    {
		return FGVariableType.RAW;
	}

    @Override
    public String toString()
    {
        return null;
    }

    @Override
    public int toInt()
    {
        return 0;
    }

    @Override
    public float toFloat()
    {
        return 0;
    }

    @Override
    public boolean toBoolean()
    {
        return false;
    }

    @Override
    public FGVariable clone()
    {
        // A null array makes the clone throw NullPointerException here.
        byte[] copy = new byte[data.length];
        System.arraycopy(data, 0, copy, 0, data.length);
        return new FGVRawData(copy);
    }
}
