/*
 * Shared constants that dtBase implements, so every dt- type inherits them: precision limits,
 * rounding mode codes, the base type codes returned by getBaseType, the boolean byte values, and
 * storage and display lengths for fixed-size types.
 */
package com.taldevex.dt;

/**
Common constants used by all dt- classes.
*/
public interface dtConstants
{

	int DEFAULT_PRECISION							= 23;
	int MAX_PRECISION								= 64;
	int MAX_GUARANTEED_PRECISION_INT				= 9;
	int MAX_GUARANTEED_PRECISION_LONG				= 18;

	//////////////////////////////////
	// Rounding modes
	//////////////////////////////////

	int ROUND_UP			= 0;

	int ROUND_DOWN			= 1;

	int ROUND_CEILING		= 2;

	int ROUND_FLOOR			= 3;

	int ROUND_HALF_UP		= 4;

	int ROUND_HALF_DOWN		= 5;

	int ROUND_HALF_EVEN		= 6;

	int ROUND_UNNECESSARY	= 7;



	/**
	 * dtBoolean keeps one of these in its single storage byte, and getBooleanValue is true only
	 * when that byte equals DT_BOOLEAN_TRUE.
	 */
	int DT_BOOLEAN_TRUE								= 1;
	int DT_BOOLEAN_FALSE							= 2;
	int DT_BOOLEAN_NULL								= 3;

	int DT_BASE_NUMERIC								= 1;
	int DT_BASE_STRING								= 2;
	int DT_BASE_BOOLEAN								= 3;
	int DT_BASE_DATETIME							= 4;
	int DT_BASE_BINARY								= 5;
	int DT_BASE_INPUT_STREAM						= 6;
	int DT_BASE_LOB									= 7;

	int DT_BOOLEAN_STORAGE_LENGTH					= 1;
	int DT_BOOLEAN_DISPLAY_LENGTH					= 7;

	int DT_DATE_LENGTH								= 6;
	int DT_DATE_DISPLAY_LENGTH						= 10;
	int DT_TIME_LENGTH								= 7;
	int DT_TIME_DISPLAY_LENGTH						= 18;
	/**
	 * Timestamp storage is date plus time: 6 + 7 = 13 bytes.
	 */
	int DT_TIMESTAMP_LENGTH							= (dtConstants.DT_DATE_LENGTH + dtConstants.DT_TIME_LENGTH);
	int DT_TIMESTAMP_DISPLAY_LENGTH					= 29;

	int DT_NUMBER_DEFAULT_SIZE						= 38;

	int DT_CHARACTER_DISPLAY_SIZE					= 64;
	/**
	 * dtBoolean upper-cases its input before comparing it to these labels.
	 */
	String DT_TRUE									="TRUE";
	String DT_FALSE									="FALSE";
	String DT_TRUE_NUMERIC							="1";
	String DT_FALSE_NUMERIC							="0";

	short MAX_DT_SMALLINT							= Short.MAX_VALUE;
	short MIN_DT_SMALLINT 							= Short.MIN_VALUE;
	int MAX_DT_INT									= Integer.MAX_VALUE;
	int MIN_DT_INT									= Integer.MIN_VALUE;
	long MAX_DT_BIGINT								= Long.MAX_VALUE;
	long MIN_DT_BIGINT								= Long.MIN_VALUE;

	/**
	 * These bounds equal Float.MAX_VALUE widened to double.
	 */
	double MIN_DT_REAL								= -3.4028234663852886e+38;
	double MAX_DT_REAL								= 3.4028234663852886e+38;
}
