package com.taldevex.cast;

import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.util.utilSQL;

/*****************************************************************************
 *
 *   castOperatorType is a wrapper class around a
 *   dictionary or table of castIFactory generators.  The
 *   expression parser will use this table to create the
 *   required cast operator for the expression tree.
 *                                                                           
 ****************************************************************************/
public class castOperatorType implements castConstants
{   
	/**
	 * Keyed by castResultType.calculateKey(source, result). Filled only by the static block, so
	 * the set of legal casts is fixed when the class loads.
	 */
	private static collxnIntToObjHashtable factoryTable = null; // the factory table 
	
	/**
	 * Rules kept by the rows below: numeric sources reuse the string-to-number factories;
	 * same-type pairs 5, 4, 9, 6, 7, 8, 16, 91, 92, 93 and 121 use castStraightThroughFactory, but
	 * 2 to 2 and 3 to 3 go through the numeric and decimal factories; code 120 appears only as a
	 * source; any pair not listed, such as 16 to 4 or 92 to 91, fails in getCastOperator.
	 */
	static
	{   
		// The initial size 153 equals the number of pairs registered below: 18 from strings to
		// numbers and boolean, 64 numeric to numeric, 16 numeric to string, 17 from 120, and 38
		// others.
		factoryTable = new collxnIntToObjHashtable(153);
		//convert c to smallint
		registerFactory(1, 5, new castStringToSmallIntFactory());
		// java.sql.Types.VARCHAR is 12, so this is the same key as the literal 12 used in the
		// other rows.
		registerFactory(java.sql.Types.VARCHAR, 5, new castStringToSmallIntFactory());
		
		//convert c to integer
		registerFactory(1, 4, new castStringToIntegerFactory());
		registerFactory(12, 4, new castStringToIntegerFactory());
		
		//convert c to bigint
		registerFactory(1, 9, new castStringToBigIntFactory());
		registerFactory(12, 9, new castStringToBigIntFactory());
		
		//convert c to NUMERIC
		registerFactory(1, 2, new castStringToNumericFactory());
		registerFactory(12, 2, new castStringToNumericFactory());
		
		//convert c to DECIMAL
		registerFactory(1, 3, new castStringToDecimalFactory());
		registerFactory(12, 3, new castStringToDecimalFactory()); 
		//convert c to FLOAT
		registerFactory(1, 6, new castStringToFloatFactory());
		registerFactory(12, 6, new castStringToFloatFactory());
		
		//convert c to REAL
		registerFactory(1, 7, new castStringToRealFactory());
		registerFactory(12, 7, new castStringToRealFactory());
		
		//convert c to DOUBLE
		registerFactory(1, 8, new castStringToDoublePrecisionFactory());
		registerFactory(12, 8, new castStringToDoublePrecisionFactory());
		
		//convert c to BOOLEAN
		registerFactory(1, 16, new castStringToBooleanFactory());
		registerFactory(12, 16, new castStringToBooleanFactory());
		
		//convert Boolean to Boolean
		registerFactory(16, 16, new castStraightThroughFactory());
		
	  //convert Boolean to Char
		registerFactory(16, 1, new castBooleanToCharacterFactory());
		
		//convert Boolean to Varchar
		registerFactory(16, 12, new castBooleanToVarcharFactory());
		
		//convert c to Char
		registerFactory(1, 1, new castStringToCharacterFactory());
		
		//convert c to Varchar
		registerFactory(1, 12, new castStringToVarcharFactory());
		
		//convert vc to Char
		registerFactory(12, 1, new castStringToCharacterFactory());
		
		//convert vcto Varchar
		registerFactory(12, 12, new castVarcharToVarcharFactory());
		
		//convert c to Clob
		registerFactory(1, 40, new castStringToClobFactory());
		
		//convert vc to Clob
		registerFactory(12, 40, new castStringToClobFactory());
		
		//convert Clob to Clob
		registerFactory(40, 40, new castLobToClobFactory());
		
	        //convert clob to string
		registerFactory(40, 12, new castClobToStringFactory());
		// Both the 12 and 1 targets use castClobToStringFactory, whose operator reports CHAR as
		// its result type in either case.
		registerFactory(40, 1, new castClobToStringFactory());
		
		//convert c to Date
		registerFactory(1, 91, new castStringToDateFactory());
		
		//convert vc to Date
		registerFactory(12, 91, new castStringToDateFactory());
		
		//convert c to Time
		registerFactory(1, 92, new castStringToTimeFactory());
		
		//convert vc to time
		registerFactory(12, 92, new castStringToTimeFactory());
		
		//convert c to Timestamp
		registerFactory(1, 93, new castStringToTimestampFactory());
		
		//convert vc to Timestamp
		registerFactory(12, 93, new castStringToTimestampFactory());
		
		//convert a date to char
		registerFactory(91, 1, new castDateToStringFactory());
		
		//convert a date to varchar
		registerFactory(91, 12, new castDateToStringFactory());
		
		//convert a time to char
		registerFactory(92, 1, new castTimeToStringFactory());
		
		//convert a time to Timestamp
		registerFactory(92, 93, new castTimeToTimestampFactory());
		
		//convert a date to Timestamp
		registerFactory(91, 93, new castDateToTimestampFactory());
		
		//convert a time to varchar
		registerFactory(92, 12, new castTimeToStringFactory());
		
		//convert a Timestamp to char
		registerFactory(93, 1, new castTimestampToStringFactory());
		
		//convert a Timestamp to varchar
		registerFactory(93, 12, new castTimestampToStringFactory());
		
		//convert Timestamp to Time
		registerFactory(93, 92, new castTimestampToTimeFactory());
		
		//convert Timestamp to Date
		registerFactory(93, 91, new castTimestampToDateFactory());
		
		//convert date to date
		registerFactory(91, 91, new castStraightThroughFactory());
		
		//convert time to time
		registerFactory(92, 92, new castStraightThroughFactory());
		
		//convert timestamp to timestamp
		registerFactory(93, 93, new castStraightThroughFactory());
		
		//convert SMALLINT to SMALLINT
		registerFactory(5, 5, new castStraightThroughFactory());
		
		//convert INTEGER to SMALLINT
		registerFactory(4, 5, new castStringToSmallIntFactory());
		
		//convert BIGINT to SMALLINT
		registerFactory(9, 5, new castStringToSmallIntFactory());
		
		//convert NUMERIC to SMALLINT
		registerFactory(2, 5, new castStringToSmallIntFactory());
		
		//convert DECIMAL to SMALLINT
		registerFactory(3, 5, new castStringToSmallIntFactory());
		
		//convert FLOAT to SMALLINT
		registerFactory(6, 5, new castStringToSmallIntFactory());
		
		//convert REAL to SMALLINT
		registerFactory(7, 5, new castStringToSmallIntFactory());
		
		//convert Double PRECISION to SMALLINT
		registerFactory(8, 5, new castStringToSmallIntFactory());
		
		//convert SMALLINT to INTEGER
		registerFactory(5, 4, new castStringToIntegerFactory());
		
		//convert INTEGER to INTEGER
		registerFactory(4, 4, new castStraightThroughFactory());
		
		//convert BIGINT to INTEGER
		registerFactory(9, 4, new castStringToIntegerFactory());
		
		//convert NUMERIC to INTEGER
		registerFactory(2, 4, new castStringToIntegerFactory());
		
		//convert DECIMAL to INTEGER
		registerFactory(3, 4, new castStringToIntegerFactory());
		
		//convert FLOAT to INTEGER
		registerFactory(6, 4, new castStringToIntegerFactory());
		
		//convert REAL to INTEGER
		registerFactory(7, 4, new castStringToIntegerFactory());
		
		//convert Double PRECISION to INTEGER
		registerFactory(8, 4, new castStringToIntegerFactory());
		
		//convert SMALLINT to BIGINT
		registerFactory(5, 9, new castStringToBigIntFactory());
		
		//convert INTEGER to BIGINT
		registerFactory(4, 9, new castStringToBigIntFactory());
		
		//convert BIGINT to BIGINT
		registerFactory(9, 9, new castStraightThroughFactory());
		
		//convert NUMERIC to BIGINT
		registerFactory(2, 9, new castStringToBigIntFactory());
		
		//convert DECIMAL to BIGINT
		registerFactory(3, 9, new castStringToBigIntFactory());
		
		//convert FLOAT to BIGINT
		registerFactory(6, 9, new castStringToBigIntFactory());
		
		//convert REAL to BIGINT
		registerFactory(7, 9, new castStringToBigIntFactory());
		
		//convert Double PRECISION to BIGINT
		registerFactory(8, 9, new castStringToBigIntFactory());
		
		//convert SMALLINT to NUMERIC
		registerFactory(5, 2, new castStringToNumericFactory());
		
		//convert INTEGER to NUMERIC
		registerFactory(4, 2, new castStringToNumericFactory());
		
		//convert BIGINT to NUMERIC
		registerFactory(9, 2, new castStringToNumericFactory());
		
		//convert NUMERIC to NUMERIC
		registerFactory(2, 2, new castStringToNumericFactory());
		
		//convert DECIMAL to NUMERIC
		registerFactory(3, 2, new castStringToNumericFactory());
		
		//convert FLOAT to NUMERIC
		registerFactory(6, 2, new castStringToNumericFactory());
		
		//convert REAL to NUMERIC
		registerFactory(7, 2, new castStringToNumericFactory());
		
		//convert Double PRECISION to NUMERIC
		registerFactory(8, 2, new castStringToNumericFactory());
		
		//convert SMALLINT to DECIMAL
		registerFactory(5, 3, new castStringToDecimalFactory());
		
		//convert INTEGER to DECIMAL
		registerFactory(4, 3, new castStringToDecimalFactory());
		
		//convert BIGINT to DECIMAL
		registerFactory(9, 3, new castStringToDecimalFactory());
		
		//convert NUMERIC to DECIMAL
		registerFactory(2, 3, new castStringToDecimalFactory());
		
		//convert DECIMAL to DECIMAL
		registerFactory(3, 3, new castStringToDecimalFactory());
		
		//convert FLOAT to DECIMAL
		registerFactory(6, 3, new castStringToDecimalFactory());
		
		//convert REAL to DECIMAL
		registerFactory(7, 3, new castStringToDecimalFactory());
		
		//convert Double PRECISION to DECIMAL
		registerFactory(8, 3, new castStringToDecimalFactory());
		
		//convert SMALLINT to FLOAT
		registerFactory(5, 6, new castStringToFloatFactory());
		
		//convert INTEGER to FLOAT
		registerFactory(4, 6, new castStringToFloatFactory());
		
		//convert BIGINT to FLOAT
		registerFactory(9, 6, new castStringToFloatFactory());
		
		//convert NUMERIC to FLOAT
		registerFactory(2, 6, new castStringToFloatFactory());
		
		//convert DECIMAL to FLOAT
		registerFactory(3, 6, new castStringToFloatFactory());
		
		//convert FLOAT to FLOAT
		registerFactory(6, 6, new castStraightThroughFactory());
		
		//convert REAL to FLOAT
		registerFactory(7, 6, new castStringToFloatFactory());
		
		//convert Double PRECISION to FLOAT
		registerFactory(8, 6, new castStringToFloatFactory());
		
		//convert SMALLINT to REAL
		registerFactory(5, 7, new castStringToRealFactory());
		
		//convert INTEGER to REAL
		registerFactory(4, 7, new castStringToRealFactory());
		
		//convert BIGINT to REAL
		registerFactory(9, 7, new castStringToRealFactory());
		
		//convert NUMERIC to REAL
		registerFactory(2, 7, new castStringToRealFactory());
		
		//convert DECIMAL to REAL
		registerFactory(3, 7, new castStringToRealFactory());
		
		//convert FLOAT to REAL
		registerFactory(6, 7, new castStringToRealFactory());
		
		//convert REAL to REAL
		registerFactory(7, 7, new castStraightThroughFactory());
		
		//convert Double PRECISION to REAL
		registerFactory(8, 7, new castStringToRealFactory());
		
		//convert SMALLINT to Double PRECISION
		registerFactory(5, 8, new castStringToDoublePrecisionFactory());
		
		//convert INTEGER to Double PRECISION
		registerFactory(4, 8, new castStringToDoublePrecisionFactory());
		
		//convert BIGINT to Double PRECISION
		registerFactory(9, 8, new castStringToDoublePrecisionFactory());
		
		//convert NUMERIC to Double PRECISION
		registerFactory(2, 8, new castStringToDoublePrecisionFactory());
		
		//convert DECIMAL to Double PRECISION
		registerFactory(3, 8, new castStringToDoublePrecisionFactory());
		
		//convert FLOAT to Double PRECISION
		registerFactory(6, 8, new castStringToDoublePrecisionFactory());
		
		//convert REAL to Double PRECISION
		registerFactory(7, 8, new castStringToDoublePrecisionFactory());
		
		//convert DOUBLE to DOUBLE
		registerFactory(8, 8, new castStraightThroughFactory());
		
		//convert SMALLINT to CHAR
		registerFactory(5, 1, new castSmallIntToStringFactory());
		
		//convert SMALLINT to VARCHAR
		registerFactory(5, 12, new castSmallIntToStringFactory());
		
		//convert BIGINT to CHAR
		registerFactory(9, 1, new castBigIntToStringFactory());
		
		//convert BIGINT to VARCHAR
		registerFactory(9, 12, new castBigIntToStringFactory());
		
		//convert INTEGER to CHAR
		registerFactory(4, 1, new castIntegerToStringFactory());
		
		//convert INTEGER to VARCHAR
		registerFactory(4, 12, new castIntegerToStringFactory());
		
		//convert NUMERIC to CHAR
		registerFactory(2, 1, new castNumericToStringFactory());
		
		//convert NUMERIC to VARCHAR
		registerFactory(2, 12, new castNumericToStringFactory());
		
		//convert DECIMAL to CHAR
		registerFactory(3, 1, new castDecimalToStringFactory());
		
		//convert DECIMAL to VARCHAR
		registerFactory(3, 12, new castDecimalToStringFactory());
		
		//convert REAL to CHAR
		registerFactory(7, 1, new castRealToStringFactory());
		
		//convert REAL to VARCHAR
		registerFactory(7, 12, new castRealToStringFactory());
		
		//convert FLOAT to CHAR
		registerFactory(6, 1, new castFloatToStringFactory());
		
		//convert FLOAT to VARCHAR
		registerFactory(6, 12, new castFloatToStringFactory());
		
		//convert DOUBLE to CHAR
		registerFactory(8, 1, new castDoublePrecisionToStringFactory());
		
		//convert DOUBLE to VARCHAR
		registerFactory(8, 12, new castDoublePrecisionToStringFactory());
		
		//convert CHAR to BLOB
		registerFactory(1, 30, new castStringToBlobFactory());
		
		//convert VARCHAR to BLOB
		registerFactory(12, 30, new castStringToBlobFactory());
		
		//convert CLOB to BLOB
		registerFactory(40, 30, new castLobToBlobFactory());
		
		//convert BLOB to BLOB
		registerFactory(30, 30, new castLobToBlobFactory());
		
		//convert BINARY to BLOB
		registerFactory(121, 30, new castBinaryToBlobFactory());
		
		//convert BLOB to BINARY
		registerFactory(30, 121, new castBlobToBinaryFactory());
		
		//convert BINARY to BINARY
		registerFactory(121, 121, new castStraightThroughFactory());
		
		//convert MARKER to smallint
		registerFactory(120, 5, new castMarkerToAnyFactory());
		
		//convert MARKER to integer
		registerFactory(120, 4, new castMarkerToAnyFactory());
		
		//convert MARKER to bigint
		registerFactory(120, 9, new castMarkerToAnyFactory());
		
		//convert MARKER to NUMERIC
		registerFactory(120, 2, new castMarkerToAnyFactory());
		
		//convert MARKER to DECIMAL
		registerFactory(120, 3, new castMarkerToAnyFactory());
		
		//convert MARKER to FLOAT
		registerFactory(120, 6, new castMarkerToAnyFactory());
		
		//convert MARKER to REAL
		registerFactory(120, 7, new castMarkerToAnyFactory());
		
		//convert MARKER to Double PRECISION
		registerFactory(120, 8, new castMarkerToAnyFactory());
		
		//convert MARKER to BOOLEAN
		registerFactory(120, 16, new castMarkerToAnyFactory());
		
		//convert MARKER to CHAR
		registerFactory(120, 1, new castMarkerToAnyFactory());
		
		//convert MARKER to VARCHAR
		registerFactory(120, 12, new castMarkerToAnyFactory());
		
		//convert MARKER to DATE
		registerFactory(120, 91, new castMarkerToAnyFactory());
		
		//convert MARKER to TIME
		registerFactory(120, 92, new castMarkerToAnyFactory());
		
		//convert MARKER to TIMESTAMP
		registerFactory(120, 93, new castMarkerToAnyFactory());
		
		//convert MARKER to CLOB
		registerFactory(120, 40, new castMarkerToAnyFactory());
		
		//convert MARKER to BINARY
		registerFactory(120, 121, new castMarkerToAnyFactory());
		
		//convert MARKER to BLOB
		registerFactory(120, 30, new castMarkerToAnyFactory());
	}
	
	/**
	 * Returns a cast operator from the factory registered for the type pair.
	 * @param sourceType Requested source type.
	 * @param resultType Requested result type.
	 * @return castBase The appropriate operator for the type pair.
	 * @exception dbexcpException for unsupported cast type.
	 */
	public static castBase getCastOperator(int sourceType, int resultType)
		throws dbexcpException
	{   
		// A pair with no registered factory comes back as null.
		castIFactory fact = (castIFactory) factoryTable.get( 
					castResultType.calculateKey(
							sourceType, resultType));
		if (fact == null)
		{	Object[] args = { utilSQL.getTypeName(sourceType), 
											utilSQL.getTypeName(resultType) };

			// Error 25226 names both types through utilSQL.getTypeName.
			throw new dbexcpException(25226, args);
		}
		else
			return fact.makeNew();
	}
	
	
	/**
	 * Registers the new factory with the operator table created
	 * at class instantiation time.
	 * @param sourceType Requested source type.
	 * @param resultType Requested result type.
	 * @param ip Inserted cast factory creator.
	 */
	private static void registerFactory(int sourceType, 
			int resultType, 
			castIFactory ip)
	{   
		// Called only from the static block of this class.
		factoryTable.put( castResultType.calculateKey( sourceType, resultType), ip );
	}
	
}
