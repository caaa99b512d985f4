/*
 * Catalogues the script operators. Each constant ties a level, its source token, the class
 * implementing it and a one-character serialization code together. create instantiates the
 * implementing class reflectively through its no-argument constructor. ASSIGN is the only constant
 * without an implementing class.
 */
package de.lorvetia.fgscript;

import de.lorvetia.fgscript.operators.FGPAdd;
import de.lorvetia.fgscript.operators.FGPBitshiftLeft;
import de.lorvetia.fgscript.operators.FGPBitshiftRight;
import de.lorvetia.fgscript.operators.FGPBitwiseAND;
import de.lorvetia.fgscript.operators.FGPBitwiseOR;
import de.lorvetia.fgscript.operators.FGPBitwiseXOR;
import de.lorvetia.fgscript.operators.FGPConcatenate;
import de.lorvetia.fgscript.operators.FGPCross;
import de.lorvetia.fgscript.operators.FGPDivide;
import de.lorvetia.fgscript.operators.FGPEquals;
import de.lorvetia.fgscript.operators.FGPGreater;
import de.lorvetia.fgscript.operators.FGPGreaterEqual;
import de.lorvetia.fgscript.operators.FGPLogicAND;
import de.lorvetia.fgscript.operators.FGPLogicNOT;
import de.lorvetia.fgscript.operators.FGPLogicOR;
import de.lorvetia.fgscript.operators.FGPModulus;
import de.lorvetia.fgscript.operators.FGPMultiply;
import de.lorvetia.fgscript.operators.FGPNotEquals;
import de.lorvetia.fgscript.operators.FGPPower;
import de.lorvetia.fgscript.operators.FGPSmaller;
import de.lorvetia.fgscript.operators.FGPSmallerEqual;
import de.lorvetia.fgscript.operators.FGPSubtract;

/**
 * Provides a collection of constants to assign tokens and operator classes to, together
 *
 */
public enum FGOperatorType {
	ADD (10, "+", FGPAdd.class, '+'),
	ASSIGN (1, "=", null, '='),
	BITSHIFT_LEFT (9, "<<", FGPBitshiftLeft.class, 'L'),
	BITSHIFT_RIGHT (9, ">>", FGPBitshiftRight.class, 'R'),
	BITWISE_AND (6, "&", FGPBitwiseAND.class, '&'),
	BITWISE_OR (4, "|", FGPBitwiseOR.class, '|'),
	BITWISE_XOR (5, "\u00a7", FGPBitwiseXOR.class, '\u00a7'),
	CONCATENATE (10, "..", FGPConcatenate.class, '.'),
	CROSS (11, "#", FGPCross.class, '#'),
	DIVIDE (11, "/", FGPDivide.class, '/'),
	EQUALS (7, "==", FGPEquals.class, 'E'),
	GREATER (8, ">", FGPGreater.class, '>'),
	GREATER_EQUAL (8, ">=", FGPGreaterEqual.class, 'G'),
	LOGIC_AND (3, "&&", FGPLogicAND.class, 'A'),
	LOGIC_OR (2, "||", FGPLogicOR.class, 'O'),
	LOGIC_NOT (13, "!", FGPLogicNOT.class, '!'),
	MODULUS (11, "%", FGPModulus.class, '%'),
	MULTIPLY (11, "*", FGPMultiply.class, '*'),
	NOT_EQUALS (7, "!=", FGPNotEquals.class, 'U'),
	POWER (12, "^", FGPPower.class, '^'),
	SMALLER (8, "<", FGPSmaller.class, '<'),
	SMALLER_EQUALS (8, "<=", FGPSmallerEqual.class, 'S'),
	SUBTRACT (10, "-", FGPSubtract.class, '-');
	
	/**
	 * Levels range from 1 for ASSIGN to 13 for LOGIC_NOT. For example MULTIPLY, DIVIDE and MODULUS
	 * share 11, ADD, SUBTRACT and CONCATENATE share 10, and the comparisons share 8.
	 */
	public final int level;
	public final String operator;
	public final Class<? extends FGOperator> opClass;
	/**
	 * Multi-character tokens get a letter code so that every operator serializes as a single
	 * character, e.g. "<<" as 'L', ">=" as 'G' and "!=" as 'U'.
	 */
	public final char serialIdentifier;
	/**
	 * Lists every constant once. Each token that begins with a shorter token is placed before it,
	 * e.g. ">=" before ">", "==" before "=", "&&" before "&" and "<<" before "<", so trying the
	 * entries in order finds the longer match first.
	 */
	public static FGOperatorType[] CHECK_LIST = new FGOperatorType[] {
			BITSHIFT_LEFT,
			BITSHIFT_RIGHT,
			EQUALS,
			GREATER_EQUAL,
			NOT_EQUALS,
			SMALLER_EQUALS,
			LOGIC_AND,
			LOGIC_OR,
			ADD,
			ASSIGN,
			BITWISE_AND,
			BITWISE_OR,
			BITWISE_XOR,
			CONCATENATE,
			CROSS,
			DIVIDE,
			GREATER,
			LOGIC_NOT,
			MODULUS,
			MULTIPLY,
			POWER,
			SMALLER,
			SUBTRACT
	};
	
	private FGOperatorType(int level, String operator, Class<? extends FGOperator> opClass, char serialIdentifier) {
		this.level = level;
		this.operator = operator;
		this.opClass = opClass;
		this.serialIdentifier = serialIdentifier;
	}
	
	/**
	 * For ASSIGN the null operator class makes the reflective call fail. That failure, like a
	 * missing or inaccessible no-argument constructor, is rethrown as a parser exception that
	 * keeps the original cause.
	 */
	public static FGOperator create(FGOperatorType type) throws FGParserException {
		try {
			return type.opClass.newInstance();
		} catch (Exception e) {
			throw new FGParserException("Unexpected internal exception", e);
		}
	}
}
