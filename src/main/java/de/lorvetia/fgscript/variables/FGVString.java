package de.lorvetia.fgscript.variables;

import de.lorvetia.fgscript.FGVariable;

public class FGVString extends FGVariable
{
	public String value;
	
	public FGVString(String value)
	{
		this.value = value;
	}
	
	public String toString()
	{
		return value;
	}

	public int toInt()
	{
		// "true" and "false" map to 1 and 0; any other non-numeric text makes parseInt throw
		// NumberFormatException, e.g. "1.5".
		return value.equals("true") ? 1 : value.equals("false") ? 0 : Integer.parseInt(value);
	}

	@Override
	public float toFloat()
	{
		return value.equals("true") ? 1 : value.equals("false") ? 0 : Float.parseFloat(value);
	}

	public boolean toBoolean()
	{
		// Only the exact lowercase text "true" is true; "TRUE" and "1" are false.
		return value.equals("true");
	}

	@Override
	public FGVariable clone()
	{
		return new FGVString(value);
	}

	@Override
	public FGCompareResult compare(FGVariable other)
	{
		// Any variable is compared by its string form, so 10 compared to "9" is LEFT_SMALLER,
		// since '1' sorts before '9'. Script null has no string form and gives ERROR.
		String otherstr = other.toString();
		if(otherstr == null)
			return FGCompareResult.ERROR;
		if(value.equals(otherstr))
			return FGCompareResult.EQUAL;
		return value.compareTo(otherstr) < 0 ? FGCompareResult.LEFT_SMALLER : FGCompareResult.LEFT_GREATER;
	}

	@Override
	public Object getValue()
	{
		return value;
	}

	@Override
	public FGVariableType getType()
	{
		return FGVariableType.STRING;
	}

}
