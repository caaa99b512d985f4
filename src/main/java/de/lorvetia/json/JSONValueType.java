/*
 * Type tag of each JSONValue; INTEGER values hold longs and FLOAT values hold floats.
 */
package de.lorvetia.json;

public enum JSONValueType {
	INTEGER,
	FLOAT,
	STRING,
	BOOLEAN,
	NULL,
	ARRAY,
	OBJECT
}
