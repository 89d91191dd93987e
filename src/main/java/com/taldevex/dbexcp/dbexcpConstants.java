package com.taldevex.dbexcp;

/**
 * This interface contains the error codes used by the engine's
 * exceptions. Comments starting with `X:` mark engine-specific errors.
 */

public interface dbexcpConstants {
  // Successful Completion
  public static final int dbexcpSuccessfulCompletion = 0;

  // No data
  public static final int dbexcpNoDataFound = 1;

  // General SQL exception and warning
  public static final int dbexcpSQLException = 501;
  /**
   * Every field here is implicitly public, static and final, and each is a compile-time constant,
   * so javac copies the number into every class that reads it. After changing a value, every class
   * that uses it must be recompiled, or it keeps the old number. Java also accepts two fields with
   * the same value, so a new code has to be checked against the whole file by hand.
   */
  public static final int dbexcpSQLWarning = 502;

  // Warnings
  public static final int dbexcpWQExprTooLong = 1001;
  public static final int dbexcpWDefValueTooLong = 1002;
  public static final int dbexcpWDynamicResultSets = 1003;
  public static final int dbexcpWAdditionalResultSets = 1004;
  public static final int dbexcpWTooManyResultSets = 1005;
  public static final int dbexcpWCursorConflict = 1006;
  public static final int dbexcpWDisconnectError = 1007;
  public static final int dbexcpWNullValueEliminated = 1008;
  /**
   * This warning code, 1009, is separate from the data exception dbexcpDEStringRightTruncation
   * (25201); the names differ only in prefix.
   */
  public static final int dbexcpWStringRightTruncation = 1009;
  public static final int dbexcpWPrivilegeNotRevoked = 1010;
  public static final int dbexcpWRoleNotRevoked = 1011;
  public static final int dbexcpWZipBitPadding = 1012;
  public static final int dbexcpWSearchCondTooLong = 1013;
  public static final int dbexcpWExternalRoutine = 1014;
  /**
   * Distinct from dbexcpOrderByExpNotFound (15008). Only the W prefix separates this warning code
   * from the data dictionary code.
   */
  public static final int dbexcpWOrderByExpNotFound = 1015;
  public static final int dbexcpWMismatchInAssignmentTerms = 1016;
  public static final int dbexcpWOldDB = 1017;
  public static final int dbexcpWDBExistsConnecting = 1018;
  public static final int dbexcpWDBExistsOverwriting = 1019;
  public static final int dbexcpWGrantToDBANotAllowed = 1020;
  public static final int dbexcpWGrantToSchemaOwnerNotAllowed = 1021;
  public static final int dbexcpWCannotGrantPrivToYourGrantor = 1022;
  public static final int dbexcpWCannotGrantRoleToYourGrantor = 1023;
  public static final int dbexcpWDefaultRoleNotSet = 1024;
  /**
   * Sits in the 1001-1028 block under the warnings heading although its name has no W prefix. The
   * same holds for 1027 and 1028 below.
   */
  public static final int dbexcpCursorDowngraded = 1025;
  public static final int dbexcpWPreviousDBCreateFailed = 1026;
  public static final int dbexcpEvalMsg = 1027;
  /**
   * The warning block runs from 1001 to 1028 with no gaps, so a new warning would take 1029.
   */
  public static final int dbexcpRestrictedVersionMsg = 1028;

  // Connection Exception
  public static final int dbexcpNoConnectionExists = 2003;
  /**
   * Connection codes are not contiguous: 2005, 2007-2008, 2010-2011 and 2013 have no constant
   * here. From 2014 the block runs without gaps to 2031.
   */
  public static final int dbexcpConnectionRejected = 2004;
  public static final int dbexcpConnectionFailure = 2006;
  // X: JDBC driver was  not found while connecting
  public static final int dbexcpJDBCDriverNotFound = 2009;
  public static final int dbexcpTimeLimitExpired = 2012;
  public static final int dbexcpLockedByAnotherProcess = 2014;
  public static final int dbexcpDataSourceNotFound = 2015;
  public static final int dbexcpMismatchClientServerVersions = 2016;
  public static final int dbexcpServerNewerVersion = 2017;
  public static final int dbexcpTriggerUpgradeFailed = 2018;
  /**
   * License file conditions come in pairs with a Default variant, and here the Default code comes
   * first: NotFoundDefault 2019 then NotFound 2020, and InvalidDefault 2021 then Invalid 2022.
   */
  public static final int dbexcpLicenseFileNotFoundDefault = 2019;
  public static final int dbexcpLicenseFileNotFound = 2020;
  public static final int dbexcpLicenseFileInvalidDefault = 2021;
  public static final int dbexcpLicenseFileInvalid = 2022;
  public static final int dbexcpVersionNotSame = 2023;
  public static final int dbexcpEncryptionNotAllowed = 2024;
  /**
   * Unlike the two pairs above, the plain code (2025) here comes before its Default variant
   * (2026).
   */
  public static final int dbexcpLicenseFileNotMatching = 2025;
  public static final int dbexcpLicenseFileNotMatchingDefault = 2026;
  public static final int dbexcpUpgradeFailed = 2027;
  /**
   * A separate code from dbexcpVersionNotSame (2023) and dbexcpMismatchClientServerVersions
   * (2016).
   */
  public static final int dbexcpVersionNotMatch = 2028;
  public static final int dbexcpUseWithError = 2029;
  public static final int dbexcpNodeError = 2030;
  public static final int dbexcpIniFileNotFound = 2031;

  // Data Exception
  public static final int dbexcpDEStringRightTruncation = 25201;
  public static final int dbexcpDENullValueNoIndicator = 25202;
  public static final int dbexcpDENumericValueRange = 25203;
  public static final int dbexcpDENullValueNotAllowed = 25204;
  public static final int dbexcpDEErrorInAssignment = 25205;
  public static final int dbexcpDEInvalidDatetimeFormat = 25206;
  public static final int dbexcpDEDatetimeOverflow = 25207;
  public static final int dbexcpDEInvalidTimezone = 25208;
  public static final int dbexcpDEInvalidIndicatorValue = 25209;
  public static final int dbexcpDESubstringError = 25210;
  public static final int dbexcpDEDivisionByZero = 25211;
  public static final int dbexcpDEInvalidUpdateValue = 25212;
  public static final int dbexcpDEIntervalOverflow = 25213;
  public static final int dbexcpDEInvalidCharCast = 25214;
  public static final int dbexcpDEInvalidEscapeChar = 25215;
  public static final int dbexcpDEInvalidLimitValue = 25216;
  public static final int dbexcpDEIndicatorOverflow = 25217;

  public static final int dbexcpDEInvalidParameterValue = 25218;
  public static final int dbexcpDEInvalidEscapeSequence = 25219;

  // String length mismatch
  public static final int dbexcpDEStringLengthMismatch = 25220;

  // Error for trim string
  public static final int dbexcpDETrimError = 25221;
  public static final int dbexcpDERowAlreadyExists = 25222;
  public static final int dbexcpDENullValueInTarget = 25223;

  public static final int dbexcpDEInvalidExpression = 25224;
  public static final int dbexcpDENullRowNotAllowed = 25225;
  public static final int dbexcpDENoApplicableCastOperator = 25226;
  /**
   * This "already exists" code lives in the 252xx data exception block. The table, routine,
   * trigger and role versions (15011, 15026, 15027, 15073) sit in the 15000 data dictionary class.
   */
  public static final int dbexcpUserAlreadyExists = 25227;
  public static final int dbexcpSchemaAlreadyExists = 25228;  
  /**
   * Distinct from dbexcpDERowAlreadyExists (25222) a few lines up.
   */
  public static final int dbexcpDuplicateRow = 25229;

  public static final int dbexcpDEDataRightTruncation = 25230;
  public static final int dbexcpDEBinaryData = 25231;
  public static final int dbexcpDECharacterData = 25232;
  
  public static final int dbexcpDEInvalidDataLength = 25233;
  /**
   * Data exception codes run from 25201 to 25234 without gaps, so the next free code in this block
   * is 25235. Codes from 25301 onward already belong to routine exceptions.
   */
  public static final int dbexcpDEInvalidData = 25234;
       
  // External routine exceptions
  public static final int dbexcpERContainingSQLDisallowed = 25301;
  public static final int dbexcpERModifyingSQLDisallowed = 25302;
  public static final int dbexcpERProhibitedSQLStmt = 25303;
  public static final int dbexcpERReadingSQLDisallowed = 25304;
  public static final int dbexcpERInvalidSQLStateReturned = 25305;
  public static final int dbexcpERNullValueNotAllowed = 25306;

  // SQL routine exceptions
  public static final int dbexcpSRModifyingSQLDisallowed = 25307;
  /**
   * The SQL routine codes 25307-25310 continue the external routine numbering 25301-25306 without
   * starting a new base. ModifyingSQLDisallowed, ProhibitedSQLStmt and ReadingSQLDisallowed each
   * exist in both groups, as 25302/25307, 25303/25308 and 25304/25309.
   */
  public static final int dbexcpSRProhibitedSQLStmt = 25308;
  public static final int dbexcpSRReadingSQLDisallowed = 25309;
  public static final int dbexcpSRNoReturnStatementExecuted = 25310;  

  // Invalid Transaction State
  public static final int dbexcpITSBranchXactive = 25403;
  
  /**
   * By value this belongs to the 10001-10067 syntax block, where it fills the slot between 10045
   * and 10047, even though it is declared among the transaction codes. The value, not the position
   * in the file, decides its class.
   */
  public static final int dbexcpInvalidRightJoin = 10046;

  /**
   * The invalid-transaction-state sequence 25401 to 25410 is complete only when
   * dbexcpITSBranchXactive (25403), declared above out of numeric order, is counted.
   */
  public static final int dbexcpInvalidTransactionInitiation = 25401;
  public static final int dbexcpITSActiveSQLX = 25402;
  public static final int dbexcpITSAccessMode = 25404;
  public static final int dbexcpITSIsolationLevel = 25405;
  public static final int dbexcpITSNoActiveSQLX = 25406;
  public static final int dbexcpITSReadOnlySQLX = 25407;
  // X: when reading/writing from/to a meta data xlog and
  // data record in the same xlog file
  public static final int dbexcpITSMixingSchemaDataStmts = 25408;
  // X: when isolation level of the current transaction
  // is greater than isolation set up for the opening of
  // a held cursor
  public static final int dbexcpITSHeldCursorIsolationLevel = 25409;
  public static final int dbexcpITSInvalidXTermination = 25410;

  /**
   * These rollback codes, 25411 to 25414, continue the transaction sequence. They are separate
   * from the XA_RB codes in the 28000 block.
   */
  public static final int dbexcpXRBSerializationFailure = 25411;
  public static final int dbexcpXRBIntegrityConstraintViolation = 25412;
  public static final int dbexcpXRBCompletionUnknown = 25413;
  public static final int dbexcpXRBTriggeredActionExcept = 25414;

  public static final int dbexcpSavepointSpecificationExcept = 25415;
  public static final int dbexcpTooManySavepoints = 25416;
  public static final int dbexcpStmtNotAllowed = 25417;
  /**
   * Separate from dbexcpLogOffInTxn (25009) in the runtime class.
   */
  public static final int dbexcpDataLogOff = 25418;
  public static final int dbexcpIOException = 25419;
    
  // Triggered Data Change Violation
  public static final int dbexcpTriggerDataChangeViolation = 25702;
  /**
   * Declaration order here is not numeric: 25702 and 25703 come before the triggered-action code
   * 25501 below. No constant in this interface has 25701 or 25601.
   */
  public static final int dbexcpTriggerExceedMaxRecursionLevel = 25703;

  // Triggered action exception
  public static final int dbexcpTriggerActionException = 25501;

  // Cardinality, check option and integrity constraint violations
  public static final int dbexcpCardinalityViolation = 26801;
  public static final int dbexcpWithCheckOptionViolation = 26802;
  public static final int dbexcpIntegrityConstraintViolation = 26803;

  // X/Open XA return codes
  public static final int dbexcpXA_RBBASE = 28000;
  /**
   * These codes run one by one from 28000 to 28024 and do not carry the X/Open XA return values.
   * XA_RBBASE and XA_RBROLLBACK share a value in the XA standard but get 28000 and 28001 here, and
   * the negative XAER_ codes get positive numbers. XA_RBCOMMFAIL 101 maps to 28002, an offset of
   * 27901, while XAER_NOTA -4 maps to 28019, an offset of 28023. So no single offset converts
   * between the two sets, and each code has to be mapped one by one.
   */
  public static final int dbexcpXA_RBROLLBACK = 28001;
  public static final int dbexcpXA_RBCOMMFAIL = 28002;
  public static final int dbexcpXA_RBDEADLOCK = 28003;
  public static final int dbexcpXA_RBINTEGRITY = 28004;
  public static final int dbexcpXA_RBOTHER = 28005;
  public static final int dbexcpXA_RBPROTO = 28006;
  public static final int dbexcpXA_RBTIMEOUT = 28007;
  public static final int dbexcpXA_RBTRANSIENT = 28008;
  public static final int dbexcpXA_RBEND = 28009;
  public static final int dbexcpXA_NOMIGRATE = 28010;
  public static final int dbexcpXA_HEURHAZ = 28011;
  public static final int dbexcpXA_HEURCOM = 28012;
  public static final int dbexcpXA_HEURRB = 28013;
  public static final int dbexcpXA_HEURMIX = 28014;
  public static final int dbexcpXA_RETRY = 28015;
  public static final int dbexcpXA_RDONLY = 28016;
  public static final int dbexcpXAER_ASYNC = 28017;
  public static final int dbexcpXAER_RMERR = 28018;
  public static final int dbexcpXAER_NOTA = 28019;
  public static final int dbexcpXAER_INVAL = 28020;
  public static final int dbexcpXAER_PROTO = 28021;
  public static final int dbexcpXAER_RMFAIL = 28022;
  public static final int dbexcpXAER_DUPID = 28023;
  public static final int dbexcpXAER_OUTSIDE = 28024;

  // Invalid Cursor Name
  public static final int dbexcpAmbigousCursorName = 25101;
  public static final int dbexcpInvalidCursorName = 25102;

  // Invalid Cursor State
  public static final int dbexcpCursorSensitivityRejected = 25103;
  /**
   * Cursor state does not start a new hundred. Codes 25103-25108 continue the cursor-name codes
   * 25101-25102, so the 251xx block holds both groups.
   */
  public static final int dbexcpCursorSensitivityFailed = 25104;
  public static final int dbexcpInvalidCursorState = 25105;
  public static final int dbexcpCursorOperationFailed = 25106;
  public static final int dbexcpCursorUpdateFailed = 25107;
  public static final int dbexcpNotOnValidRow = 25108;

  // Syntax Error or Access Violation
  public static final int dbexcpInvalidSQL  = 10001;
  public static final int dbexcpMissingEndingDoubleQuote = 10002;
  public static final int dbexcpMissingEndingSingleQuote = 10003;

  // X: Unexpected character found during parser
  public static final int dbexcpUnexpectedCharacterFound = 10004;

  // X: Unexpected token found during parsing
  public static final int dbexcpUnexpectedTokenFound = 10005;

  public static final int dbexcpExpectedTerm = 10006;
  public static final int dbexcpMissingQueryExpression = 10007;

  // X: Only constant values are allowed for this operation
  public static final int dbexcpNotConstantExpression = 10008;
  public static final int dbexcpMissingRelationalOperator = 10009;

  // X: attempted to access an invalid SQL datatype
  public static final int dbexcpInvalidSQLDatatype = 10010;

  // X: attempted to create a varchar table with size > table page size
  public static final int dbexcpLOBSizeTooLarge = 10011;

  // X: when specifying a default value for column not of the correct type
  public static final int dbexcpInvalidDefaultValue = 10012;

  // X: when specifying ALL default values
  public static final int dbexcpDefaultValuesFound = 10013;
	
  // X: when creating blob/clob using stmt
  public static final int dbexcpInvalidBlobFormat = 10014;

  public static final int dbexcpLikeOnlyForCharacters = 10015;
  public static final int dbexcpInvalidGrantObjectType = 10016;
  public static final int dbexcpInvalidGrantPrivilegeType = 10017;

  // X: when the revoke object type is not a table token
  public static final int dbexcpInvalidRevokeObjectType = 10018;

  // X: when role is specified in revoke privilege
  public static final int dbexcpInvalidRevokePrivilegeType = 10019;

  // X: The <correlation name> in trigger definition cannot refer to
  // the trigger table
  public static final int dbexcpInvalidTableBefore = 10020;

  // X: Column not allowed for after delete referencing clause
  public static final int dbexcpInvalidAfterDeleteStatement = 10021;

  // X: OLD_TABLE not allowed in before delete row triggers
  public static final int dbexcpInvalidBeforeDelete = 10022;

  // X: NEW_TABLE and OLD_TABLE not allowed in before delete/update row
  // triggers
  public static final int dbexcpInvalidBeforeInsert = 10023;

  public static final int dbexcpInvalidAliasValuesEqual = 10024;

  // X: Attempt to set an invalid system parameter
  public static final int dbexcpNoSuchSetParameter = 10025;

  public static final int dbexcpNoReferentialAction = 10026;
  public static final int dbexcpScaleGPrecision = 10027;

  // Lob page size is too large
  public static final int dbexcpLobPageSizeTooLarge = 10028;

  // There are too many page sizes
  public static final int dbexcpTooManyPageSizes = 10029;

 

  // There is duplication in page size definition
  public static final int dbexcpDupPageSizeDef = 10030;

  // The page size is too small
  public static final int dbexcpSizeTooSmall = 10031;

  // Table page size is too large
  public static final int dbexcpTblPageSizeTooLarge = 10032;

  public static final int dbexcpNewValuesStatementTrigger = 10033;

  public static final int dbexcpInvalidRowTrigger = 10034;
 
  public static final int dbexcpOnlyRoutineInvocationAllowed = 10035;  
  
  public static final int dbexcpInvalidTriggerAliasNameUsed = 10036;  

  public static final int dbexcpTableNotFoundForTrigger = 10037;

  public static final int dbexcpInvalidInsertTrigger = 10038;
 
  public static final int dbexcpInvalidDeleteTrigger = 10039;  

  public static final int dbexcpTriggerAliasExists = 10040;  

  public static final int dbexcpInvalidStatementTrigger = 10041;
  public static final int dbexcpInvalidBeforeTrigger = 10042;
  public static final int dbexcpInvalidParameterMode = 10043;
  public static final int dbexcpNoColumnsExistForConstraint = 10044;

  public static final int dbexcpFloatPrecisionGreaterSizeNotAllowed = 10045;

  /**
   * 10046 does not appear at this point because it is declared as dbexcpInvalidRightJoin among the
   * transaction codes.
   */
  public static final int dbexcpViewTextTooLong = 10047;
  public static final int dbexcpViewContainsParameter = 10048;
  public static final int dbexcpDifferentUnionTypes = 10049;

  public static final int dbexcpInvalidDatatypeForIdentity = 10050;
  public static final int dbexcpInvalidIdentityValue = 10051;
  public static final int dbexcpDuplicateIdentityColumn = 10052;
  public static final int dbexcpGeneratedKeysLimitReached = 10053;
  public static final int dbexcpIdentityColumnNoUpdate = 10054;

  public static final int dbexcpTriggerStmtNotAllowed = 10055;

  public static final int dbexcpTriggerCompilationErr = 10056;

  public static final int dbexcpConstantAllowedInValues = 10057;

  public static final int dbexcpUnterminatedComment = 10058;
  
  /**
   * Separate from dbexcpIndexKeyTooLong (10066).
   */
  public static final int dbexcpIndexRowTooLong = 10059;
  
  public static final int dbexcpColumnNameIsReservedWord = 10060;
  
  public static final int dbexcpSubQueryNotAllowedInTrigger = 10061;
  
  public static final int dbexcpInvalidLocale = 10062;
  public static final int dbexcpInvalidDeferrableConstraint = 10063;
  public static final int dbexcpDeferredUniqueConstraintNotSupported = 10064;
  
  public static final int dbexcpConstraintIsNotDeferrable = 10065;
  
  public static final int dbexcpIndexKeyTooLong = 10066;

  /**
   * This is the last syntax code. Once 10046 is counted, the block 10001-10067 has no gaps, so the
   * next code would be 10068.
   */
  public static final int dbexcpCaseAllResultsNull = 10067;

  // Class 15000 -- Data Dictionary
  public static final int dbexcpDataDictionary = 15000;
  public static final int dbexcpAccessRuleViolation = 15001;
  public static final int dbexcpDependentConstraintsExist = 15002;
  public static final int dbexcpAmbiguousColumnReference = 15003;
  public static final int dbexcpColumnNotFoundInTable = 15004;
  public static final int dbexcpTableNameTwice = 15005;
  public static final int dbexcpInvalidTable = 15006;
  public static final int dbexcpInvalidOrderByNumber = 15007;
  public static final int dbexcpOrderByExpNotFound = 15008;
  public static final int dbexcpTableNotFound = 15009;
  public static final int dbexcpIndexNotFound = 15010;
  public static final int dbexcpTableExists = 15011;
  public static final int dbexcpIndexExists = 15012;
  public static final int dbexcpSchemaNotFound = 15013;
  public static final int dbexcpColumnTooLong = 15014;
  public static final int dbexcpMultiplePrimaryKeys = 15015;
  public static final int dbexcpKeyColumnNull = 15016;
  public static final int dbexcpForeignKeyNotExist = 15017;
  public static final int dbexcpUndefinedColumn = 15018;
  public static final int dbexcpDuplicateColumn = 15019;
  public static final int dbexcpNotGroupColumn = 15020;
  public static final int dbexcpDatabaseNotFound = 15021;
  public static final int dbexcpUserNotFound = 15022;
  public static final int dbexcpRoutineNotFound = 15023;
  public static final int dbexcpTriggerNotFound = 15024;
  public static final int dbexcpNoRoutineFound = 15025;
  public static final int dbexcpRoutineAlreadyExists = 15026;
  public static final int dbexcpTriggerAlreadyExists = 15027;
  public static final int dbexcpRoutineRuntimeException = 15028;
  public static final int dbexcpRoutineMethodNotFound = 15029;
  public static final int dbexcpRoutineThrewException = 15030;
  public static final int dbexcpRoutineNameError = 15031;
  public static final int dbexcpInvalidJoinColumnReference = 15032;

  // X: Set database to open/create using a locale different
  // from that of the database being opened.
  public static final int dbexcpCreateOpenDatabase = 15033;
  
  // X: Non-sys admin user attempted to connect to CDB
  public static final int dbexcpInvalidSysAdminCDB = 15034;

  public static final int dbexcpIncompatibleTypesInUnion = 15035;
  public static final int dbexcpNumberOfExpressionsDifferentInUnion = 15036;
  public static final int dbexcpSchemaIdNotFound = 15037;
  public static final int dbexcpTableIdNotFound = 15038;
  public static final int dbexcpUpdateSetDifferentNumber = 15039;

  public static final int dbexcpDropSysTableNotSysAdmin = 15040;
  public static final int dbexcpUpdateSysTableNotSysAdmin = 15041;

  public static final int dbexcpNoPrimaryForeignKeysPair = 15042;
  public static final int dbexcpInvalidNegateDataType = 15043;
  public static final int dbexcpPrimaryKeyDefaultNull = 15044;

  public static final int dbexcpInvalidConstraintType = 15045;
  /**
   * A separate code from dbexcpRoutineNotFound (15023) and dbexcpNoRoutineFound (15025).
   */
  public static final int dbexcpRoutineNotFound2 = 15046;

  public static final int dbexcpInvalidFKColCnt = 15047;
  public static final int dbexcpInvalidFKColMismatch = 15048;
  public static final int dbexcpAccessRuleViolationSchemaCreate = 15049;
  public static final int dbexcpAccessRuleViolationSchemaDrop = 15050;
  public static final int dbexcpConstraintColumnNotFound = 15051;
  public static final int dbexcpColumnMultiUseInConstraint = 15052;
  public static final int dbexcpRoutineBodyLanguageMismatch = 15053;
  /**
   * 15054 has no constant here; the sequence jumps from 15053 to 15055.
   */
  public static final int dbexcpNotFullyQualifiedUsingClause = 15055;
  public static final int dbexcpConstraintNotFound = 15056;
  public static final int dbexcpConstraintExists = 15057;
  public static final int dbexcpNoPrimaryKeyFound = 15058;
  public static final int dbexcpLanguageRoutineBodyMismatch = 15059;
  public static final int dbexcpRoutineNotOutParameter = 15060;

  public static final int dbexcpRoutineTypesAllowed = 15061;
  public static final int dbexcpDuplicateNaturalJoinColumn = 15062;
  public static final int dbexcpAmbiguousUsingJoinColumn = 15063;
  public static final int dbexcpAmbiguousViewColumnName = 15064;
  public static final int dbexcpNumViewColsMismatch = 15065;
  public static final int dbexcpViewNotAllowed = 15066;
  public static final int dbexcpRefConstraintReferencesView = 15067;
  public static final int dbexcpViewNotUpdateable = 15068;
  public static final int dbexcpSimilarIndexExists = 15069;
  public static final int dbexcpDependentViewExists = 15070;
  public static final int dbexcpIllegalUserOrRoleName = 15071;
  public static final int dbexcpUserOrRoleNotFound = 15072;
  public static final int dbexcpRoleAlreadyExists = 15073;
  public static final int dbexcpRoleGrantCycle = 15074;
  public static final int dbexcpCurrentRoleIsNull = 15075;
  public static final int dbexcpCannotDropPredefinedUser = 15076;
  public static final int dbexcpCannotDropPredefinedRole = 15077;
  public static final int dbexcpCannotDropDBOwner = 15078;
  public static final int dbexcpRoleAccessRuleViolation = 15079;
  public static final int dbexcpGrantPrivViolation = 15080;
  public static final int dbexcpGrantRoleViolation = 15081;
  public static final int dbexcpDependentTablePrivExists = 15082;
  public static final int dbexcpDependentColumnPrivExists = 15083;
  public static final int dbexcpDependentRoutinePrivExists = 15084;
  public static final int dbexcpDependentRoleExists = 15085;
  public static final int dbexcpDependentUserExists = 15086;
  public static final int dbexcpNotAuthorized = 15087;
 
  // Must be DBA for this operation
  public static final int dbexcpMustBeDBA  = 15088;

  public static final int dbexcpIndexAndTableSchemaNotSame  = 15089;
  public static final int dbexcpDependentIndexesExist  = 15090;
  public static final int dbexcpDependentRoutinesExist  = 15091;
  public static final int dbexcpDependentSchemasExist  = 15092;
  public static final int dbexcpDependentTablesExist  = 15093;
  public static final int dbexcpDependentTriggersExist  = 15094;
  public static final int dbexcpInvalidPassword  = 15095;
  public static final int dbexcpPredefinedUserAlreadyExists  = 15096;
  public static final int dbexcpTableChanged  = 15097;
  public static final int dbexcpRoutineMustBeStatic = 15098;
  public static final int dbexcpDependentViewsExist = 15099;
  public static final int dbexcpRenameTableSchemaInvalid = 15100;
  public static final int dbexcpRenameTableNameExists = 15101;
  
  public static final int dbexcpTempTableNotAllowed = 15102;
  public static final int dbexcpPrimaryKeyRequired = 15103;
  public static final int dbexcpPrimaryKeyAlreadyExists = 15104;
  public static final int dbexcpPrimaryKeyCannotBeDropped = 15105;
  public static final int dbexcpColumnCannotBeDropped = 15106;
  public static final int dbexcpIdentityColumnNotAllowed = 15107;
  public static final int dbexcpTempKeySequencedTabsNotSupported = 15108;

  public static final int dbexcpForUpdateNotAllowed = 15109;
  public static final int dbexcpAmbiguousOrderByReference = 15110;
  
  
  public static final int dbexcpTableStructureNotMatch = 15111;
  
  public static final int dbexcpCallStatementRequired = 15112;
  
  public static final int dbexcpRoutineInvalidParamIndex = 15113;
  
  public static final int dbexcpCantAlterDataType = 15114;
  public static final int dbexcpCantDecDataLength = 15115;
  
  public static final int dbexcpCantAlterColUsedInRC = 15116;
  
  public static final int dbexcpCantAlterDefValInIndexTable = 15117;
  public static final int dbexcpCantAlterThisDataLength = 15118;
  public static final int dbexcpCantAlterToNull = 15119;
  /**
   * This is the last entry of the data dictionary run that starts at 15000. The schema codes that
   * follow start at 15300.
   */
  public static final int dbexcpIncompatibleTypesInCase = 15120;

  // Schema related requests
  public static final int dbexcpInvalidSchema = 15300;
  /**
   * 15301 has no constant; the schema block has 15300 and 15302-15304.
   */
  public static final int dbexcpInvalidSchemaList = 15302;
  public static final int dbexcpInvalidSchemaUser = 15303;
  public static final int dbexcpTruncateTableCheckFailed = 15304;


  // Class 20000 - 20099 -- Query Evaluation
  public static final int dbexcpQueryError = 20000;
  public static final int dbexcpNoPlanDueToHalloweenProb = 20001;
  public static final int dbexcpNoPlanDueToForcedJoinOrder = 20002;
  public static final int dbexcpNoPlanGenerated = 20003;
  /**
   * Query evaluation codes end at 20004, leaving 20005 to 20099 within the stated class range.
   */
  public static final int dbexcpOptimizerInternalError = 20004;

  // Class 25000 - 25099 -- Runtime Execution
  public static final int dbexcpRuntimeExecution = 25000;
  /**
   * The runtime execution class is stated as 25000-25099 and is used only up to 25039. The 25101,
   * 25201, 25301, 25401, 25501 and 25701 series also begin with 25, so the leading two digits
   * alone do not identify a class.
   */
  public static final int dbexcpRTEBind = 25001;
  public static final int dbexcpRTEDescribe = 25002;
  public static final int dbexcpRTEFetch = 25003;
  public static final int dbexcpMarkerMismatch = 25004;
  public static final int dbexcpInvalidBooleanValue = 25005;
  public static final int dbexcpNotSupported = 25006;
  public static final int dbexcpCastResultType = 25007;
  /**
   * This is one of three null-not-allowed codes. The others are dbexcpDENullValueNotAllowed
   * (25204) among data exceptions and dbexcpERNullValueNotAllowed (25306) for external routines.
   */
  public static final int dbexcpNullNotAllowed = 25008;
  public static final int dbexcpLogOffInTxn = 25009;
  public static final int dbexcpInvStmtForPlanOnly = 25010;
  public static final int dbexcpNotSingleScalarValue = 25011;
  public static final int dbexcpInvalidResultSet = 25012;
  public static final int dbexcpRTEGetResultSet = 25013;
  public static final int dbexcpUserSignalStatementInvoked = 25014;
  public static final int dbexcpInvalidConversion = 25015;
  public static final int dbexcpDefaultValueRequired = 25016;
  public static final int dbexcpInvalidResultSetType = 25017;
  public static final int dbexcpInvalidResultSetCType = 25018;

  public static final int dbexcpInvalidResultSetMethod = 25019;
  public static final int dbexcpLogOnInTxn= 25020;
  public static final int dbexcpInvalidIsolationAccessCombo = 25021;
  public static final int dbexcpInvalidConnection = 25022;
  public static final int dbexcpNoConnectionFound = 25023;
  /**
   * XA conditions also appear here in the runtime class, at 25024 to 25026, apart from the
   * 28000-28024 return-code block. A range test for XA codes has to cover both.
   */
  public static final int dbexcpXATranExist = 25024;
  // X/Open XA Context Not Found XA-specific error
  public static final int dbexcpXATranNotFound = 25025; 
  // X/Open XA Invalid Scan State XA-specific error
  public static final int dbexcpXAInvalidScan = 25026;
  public static final int dbexcpTxnInUse = 25027;
  public static final int dbexcpSetTransactionFailed = 25028;
  public static final int dbexcpNotToolsBackup = 25029;
  public static final int dbexcpInvalidBackupClass = 25030;
  public static final int dbexcpBackupSecurityViolation = 25031;
  public static final int dbexcpBackupError = 25032;
  
  // Internal error; check for invalid parameters.
  public static final int dbexcpInternalError = 25033;
  
  // This is the object is busy exception.
  public static final int dbexcpTempTableInUse = 25034;

  // This is the exception for backup cancelled.
  public static final int dbexcpBackupCancelled = 25035;

  // This is the exception for pending backup.
  public static final int dbexcpBackupInProgress = 25036;

  // This is the exception thrown when invoking stored procedure violates security.
  public static final int dbexcpSpSecurity = 25037;
  
  // This is the exception thrown when the query execution times out
  public static final int dbexcpQueryTimeout = 25038;
  
  // This is the exception thrown when the query execution is cancelled
  public static final int dbexcpQueryCancelled = 25039;

  // This is the exception when index field does not match search key
  public static final int dbexcpIndexFieldNotMatch = 35000;

  // Class 40000 - 40099 -- Catalogs

  public static final int dbexcpCatalogsError = 40000;
  // X: This is a bug inside the catalog implementation
  public static final int dbexcpCatalogsIntErr = 40001;

  // Class 45000 - 45099 -- Space Manager
  public static final int dbexcpSpaceMgrError = 45000;

  // Class 50000 - 50099 -- Cache
  public static final int dbexcpCacheErrFull = 50000;
  /**
   * In this class the base value 50000 is already a specific condition, a full cache. The bases
   * 20000, 25000, 40000 and 45000 are instead general class codes.
   */
  public static final int dbexcpCacheErrIOError = 50001;
  public static final int dbexcpCacheErrPageNotFound = 50002;
  public static final int dbexcpCacheErrPageZeroNotAllowed = 50003;
  public static final int dbexcpCacheErrPageNotFlushable = 50004;
  public static final int dbexcpCacheErrPageFactoryNull = 50005;
  public static final int dbexcpCacheDatabaseNotFound = 50006;
  public static final int dbexcpCacheServerDatabaseNotFound = 50007;
  // Exception for trying to create a pre-existing Engine repository
  public static final int dbexcpCacheDatabaseAlreadyExists = 50008;
  // Thrown when we try to drop file from cache but the ref count would go
  // below zero
  public static final int dbexcpCacheErrRefCountBelowZero = 50009;
  // no context was available for the cache
  public static final int dbexcpCacheNoContext = 50010;
  // exception thrown when a file offset overflows
  public static final int dbexcpCacheFileOverflow = 50011;
  
  // exception thrown when a file assertion fails,
  // implying a serious file integrity error
  public static final int dbexcpCacheFileIntegrityError = 50012;
  // runtime exception version of the FileNotFoundException thrown when an open is
  // unsuccessful.
  public static final int dbexcpCacheFileOpenError = 50013;
  

  // Class 55000 - 55099 -- Transaction Manager
  public static final int dbexcpTransactionMgrError = 55000; 

  // Class 60000 - 60099 -- Log Manager
  public static final int dbexcpLogMgrError = 60000;
  public static final int dbexcpLogFileEOFException = 60001;
  // Class 65000 - 65099 -- Recovery Manager
  public static final int dbexcpRecoveryMgrError = 65000;
  public static final int dbexcpInconsistentLog = 65001;
  
  // Class 70000 - 70099 -- Unisync Command
  public static final int dbexcpUnisyncCmdInternalError = 70000;
  public static final int dbexcpFilterTableNotSpecified = 70001;
  public static final int dbexcpUnisyncTableNotFound = 70002;
  public static final int dbexcpUnisyncNoPrimaryKeys = 70003;  
  public static final int dbexcpUnisyncOutOfMemScopeDelRowList = 70004;  
  public static final int dbexcpUnisyncKeyColEntryNotFound = 70005;
  // Class 75000 - 75099
  public static final int dbexcpFileIOError = 75000;
  /**
   * License file codes appear both here (75002, 75003) and in the connection block (2019-2022,
   * 2025-2026). The two groups are separate codes.
   */
  public static final int dbexcpUnsupportedEncodingException = 75001;
  public static final int dbexcpLicenseFileIOError = 75002;
  public static final int dbexcpInvalidLicenseFile = 75003;
  
  // Class 76000 - 76099 -- DbgaManagerImpl
  public static final int dbexcpDbgaErrorOnPropertiesFile = 76000;
  public static final int dbexcpDbgaManagerCreationFailure = 76001;

  // Class 77000 - 77099 -- Sort package
  // This is for java.lang.OutOfMemoryError
  public static final int dbexcpSortOutOfMemory = 77000;
  /**
   * Sort codes run from 77000 to 77003, leaving 77004 to 77099 within the stated class range.
   */
  public static final int dbexcpSortNoSuchElement = 77001;
  public static final int dbexcpSortClassCastException = 77002;
  public static final int dbexcpSortIOException = 77003;
   
  // Class 78000 - 78099 -- Runtime Evaluation/Parameter
  public static final int dbexcpDtClassCastException = 78000;
  public static final int dbexcpUnknownMarkerType = 78001;
  public static final int dbexcpInvalidOperandType = 78002;
  public static final int dbexcpInvalidNumberFormat = 78003;
  public static final int dbexcpDefaultValueConvertError = 78004;
  public static final int dbexcpMismatchedLocale = 78005;
  public static final int dbexcpInvalidScalarFuncArgDataType = 78006;
  public static final int dbexcpInvalidScalarFuncArgValue = 78007;
  public static final int dbexcpRangeCompNotAllowedForBlobs = 78008;  
  
  // Class 79000 - 79099 -- Startup and Database creation
  // This is an exception that identifies all exceptions thrown during server
  // and database startup.  They should usually result in a shutdown of some sort
  public static final int dbexcpStartupException = 79000;
  public static final int dbexcpDBInitException = 79001;
  /**
   * Distinct from dbexcpCacheDatabaseAlreadyExists (50008). Both name an existing database but
   * belong to different classes.
   */
  public static final int dbexcpDBAlreadyExists = 79002;

  // Class 81000 - 81999  -- Data Manager Scans and Index Manager modules
  public static final int dbexcpInsertFailure = 81000;

  // class 82000 - 82999  -- Lob Manager Exception class
  public static final int dbexcpLobOffsetOutOfRange = 82000;
  public static final int dbexcpLobReadFailure = 82001;
  public static final int dbexcpDataIsStream = 82002;
  public static final int dbexcpLobTooLargeForConversion = 82003;

  // class 83000 - 83999  -- Net SQLException
  public static final int dbexcpNetNoServerSideShadowObject = 83000;
  public static final int dbexcpNetNoMethodOfThisName = 83001;
  public static final int dbexcpNetIOException = 83002;
  public static final int dbexcpNetMaxConnectionsExceeded = 83003;
  
  // Class 84000 - 84999 -- Lock Manager 

  // This exception is thrown when the time allowable to get
  // a lock has expired. This is sometimes called a wait timeout.
  public static final int dbexcpLockTimeOut = 84000;

  // This exception is thrown when the time allowable to promote
  // a lock has expired.
  public static final int dbexcpLockPromotionTimeOut = 84001;

  // This exception is thrown when the time allowable to escalate
  // a lock has expired.
  public static final int dbexcpLockEscalationTimeOut = 84002;

  // This exception is thrown when trying to attempt to 
  // unlock a table lock when it doesn't exist or a promotion
  // fails.
  public static final int dbexcpTableLockNotFound = 84003;
 
  // This exception is thrown when an operation is trying to
  // acquire and the two locks cannot reside with each other.
  public static final int dbexcpTableLockNotCompatible = 84004;

  // This exception is thrown when a lock deadlock is found.
  public static final int dbexcpLockDeadlock = 84005;

  // This exception is thrown when an operation tried to 
  // lock something that is already locked for use by another thread
  // that can never be unlocked during this operation. 
  // i.e lock(row, share) before locking (table,x)
  public static final int dbexcpLockUnavailable = 84006;

  // Class 85000 -- RefIntegrity
  // This exception is thrown when trying to modify a row that has been 
  // inserted or defined with a foreign constraint pointing to another tables
  // information. The table being altered then cascades the change to the
  // other tables to make sure the constraint is still intact 
  public static final int dbexcpRefIntegrityViolation = 85000;

  // Class 86000 -JDBC Driver Messages
  // Blob Stream cannot be bigger than the max lob
  public static final int dbexcpBlobIOError = 86000;
  public static final int dbexcpBlobLengthTooLarge = 86001;

  // Clob Stream cannot be bigger than the max lob
  public static final int dbexcpClobIOError = 86002;
  public static final int dbexcpClobIOErrorGetAsciiStream = 86003;
  public static final int dbexcpClobLengthTooLarge = 86004;
  
  // Statement is closed
  public static final int dbexcpStatementClosed = 86005;

  // JDBC Exception thrown on attempt to 
  // set result set when the datatype was not
  // a TYPE_SCROLL_INSENSITIVE
  public static final int dbexcpResultSetNotAllowed = 86006;

  // Exception thrown when you call commit and the
  // auto-commit property has been set on the connection
  public static final int dbexcpSetAutoCommitToFalse = 86007;

  // No statements are available for this Connection object
  public static final int dbexcpNoStatementsAvailable = 86008;  

  // Method not supported
  public static final int dbexcpMethodNotSupported = 86009;

  // JDBC API Method is not supported
  // Thown by prepareStatement(String sql, int[] columnIndexes)
  // prepareStatement(String sql, String[] columnNames)
  public static final int dbexcpJDBCAPINotSupported = 86010;

  // No bind variables found for this prepared statement
  public static final int dbexcpNoBindVariablesAvailable = 86011;

  // Serialization failed
  public static final int dbexcpObjectNotSerializable = 86012;
  // IOException in serialization/deserialization
  public static final int dbexcpObjectIOException = 86013;

  // More bind variables provided than markers
  public static final int dbexcpBindVaraiblesExceeded = 86014;

  // Column not found in table
  public static final int dbexcpColumnNotExists = 86015;

  // Date not formatted properly
  public static final int dbexcpDateFormatError = 86016;

  // Number not formatted properly
  public static final int dbexcpNumberFormatError = 86017;

  // Cursor is invalidated.
  public static final int dbexcpInvalidatedResultSet = 86018;

  // IO error while getting bytes from a result set
  public static final int dbexcpResultSetIOErrorGetBytes = 86019;

  // Parser internal error
  public static final int dbexcpParserSyntaxError = 86020;

  // ResultSet IOException
  public static final int dbexcpResultSetIOException = 86021;

  // Primitives IOException
  public static final int dbexcpPrimitivesIOException = 86022;

  // Invalid URL passed to connection request
  public static final int dbexcpConnectionURLError = 86023;

  /**
   * 86024 to 86026 have no constant; the JDBC driver codes jump from 86023 to 86027.
   */
  public static final int dbexcpConnectionIOError = 86027;
  public static final int dbexcpInvalidRsState = 86028; 

  public static final int dbexcpWrongMethod = 86029;

  // Operation interrupted by user
  public static final int dbexcpCancelled = 86030;

  // fetch Size cannot be negative
  public static final int dbexcpInvalidFetchSize = 86031;

  // max rows cannot be negative
  public static final int dbexcpInvalidMaxRows = 86032;
  // max field size cannot be negative
  public static final int dbexcpInvalidMaxFieldSize = 86033;

  public static final int dbexcpResultSetRequired = 86034;

  // Time string is not in HH:MM:SS format
  public static final int dbexcpInvalidTime = 86035;

  // Trigger alias is not supported
  public static final int dbexcpTrigAliasNotSupported = 86036;

  // Cannot set triggers manually
  public static final int dbexcpTrigSetNotAllowed = 86037;
  
  // Cannot create database when another database is open
  public static final int dbexcpAnotherDatabaseAlreadyOpen = 86038;

  // Wrong value or pattern provided
  public static final int dbexcpWrongPatternProvided = 86039;

  public static final int dbexcpInvalidParameter = 86040;

  public static final int dbexcpInvalidArrayParameter = 86041;

  public static final int dbexcpJDBCFeatureNotSupported = 86042;
  
  public static final int dbexcpJDBCOperationError = 86043;
  
  // Savepoint is named
  public static final int dbexcpJDBCNamedSavepoint = 86044;

  // Savepoint is unnamed
  public static final int dbexcpJDBCUnnamedSavepoint = 86045;

  // Object is invalid
  public static final int dbexcpJDBCInvalidObject = 86046;
  
  // Procedure parameter does not exist
  public static final int dbexcpParamDoesNotExist = 86047;
  
  // Class 90000 - 90999  -- Net Server Exception class
  public static final int dbexcpServerShutDown = 90000;

  /**
   * Server codes run from 90000 to 90008 with no gaps, so a new one would take 90009.
   */
  public static final int dbexcpServerShutDownForce = 90001;
  public static final int dbexcpCanNotShutDownServer = 90002;
  public static final int dbexcpDatabaseCreationNotAllowed = 90003;  
  public static final int dbexcpMaxDBSizeReached = 90004;
  public static final int dbexcpCanNotShutDownDB = 90005;
  /**
   * Differs from dbexcpServerShutDown (90000) only in the case of one letter. The two are distinct
   * codes, so a case-insensitive search finds both.
   */
  public static final int dbexcpServerShutdown = 90006;
  public static final int dbexcpInvalidDatabaseName = 90007;
  /**
   * Distinct from the warning dbexcpWPreviousDBCreateFailed (1026). The condition name is the
   * same, but one code is in the warning block and this one is in the net server class.
   */
  public static final int dbexcpPreviousDBCreateFailed = 90008;
}
