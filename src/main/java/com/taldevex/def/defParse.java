/*
 * Parses DDL column definitions, table and column constraints and their option clauses on top of
 * the token stream inherited from qexpParser, building defColumn and defConstraint objects.
 * Callers use parseColumnDefinition or parseAlterColumnDefinition for each column and
 * parseConstraintDefinition for each constraint. A constraint without its own column list attaches
 * to the last column already in the table's column vector, so columns must be added to defTable
 * before their trailing constraints are parsed. Parsing tries terms with parseOptionalTerm, steps
 * back with parseUnwind or save points, and fails with numbered dbexcpException errors. Foreign
 * key parsing registers the referenced table with the compile context, and identity parsing writes
 * start and increment values onto the current ctableCommand.
 */
package com.taldevex.def;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.ctable.ctableCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtNumber;
import com.taldevex.dt.dtString;
import com.taldevex.parse.parseSavePoint;
import com.taldevex.parse.parseToken;
import com.taldevex.qexp.qexpParser;
import com.taldevex.ref.refTable;
import com.taldevex.sql.sqlDataTypeConstants;
import com.taldevex.sql.sqlFamilyType;

/**
* Common parse functions for SQL DDL parsing.
*
*/
public abstract class defParse extends qexpParser implements sqlDataTypeConstants {
    /**
     * Limit compared against the page size in kilobytes in parseIndexPageSize: a parsed size of
     * 32768 gives 32 and passes, while 65536 gives 64 and raises 10032.
     */
    private final int maxNameLength = 32;

/**
* Parse an altered column with its new definition.
* @param cname defColumnName of the column.
* @param position int position of column as user entered.
* @param dataType int data type used for the default value.
* @param isNullable boolean initial nullability.
* @return defColumn Object.
*/
    protected defColumn parseAlterColumnDefinition(defColumnName cname,
                                                   int position,
                                                   int dataType,
                                                   boolean isNullable)
                                    throws dbexcpException {
        defColumn column = new defColumn(cname);
        // The column starts with the given position and nullability; its type and default are
        // filled in below only if they appear in the input.
        column = new defColumn(position, cname, 0, 0, 0, 0, isNullable, null);

        defDataType columnType = new defDataType();
        parseToken columnDefaultValue = null;
        parseSavePoint savePoint = null;

        // The data type is optional here: the save point taken before parseDataType lets a failed
        // attempt rewind the stream, so the remaining clauses are read from the same place.
        try {
            savePoint = parseGetSavePoint();
            columnType = parseDataType();
            column.addColumnType(columnType);
        } catch (dbexcpException e) {
            // Didn't find a data type
            parseUnwind(savePoint);
        }

        // The default is parsed against the dataType argument, not the type parsed above, so the
        // caller decides which type a default must match.
        if (parseOptionalTerm(56)) {
            columnDefaultValue = parseDefaultValues(dataType);
            column.addColumnDefaultValue(columnDefaultValue);
        }

        // Nullability starts from the caller's value and is switched to nullable only when term
        // 127 follows; nothing in this method makes a column non-nullable.
        column.addColumnNullability(isNullable);
            
        if (parseOptionalTerm(127)) {
            column.addColumnNullability(true);
        }
            
        return column;
    }

/**
* Parse the column definition.
* @return defColumn Object.
*/
    protected defColumn parseColumnDefinition(int ordinalPosition)
                                    throws dbexcpException {
        defColumnName columnName = new defColumnName();
        parseToken columnNameString = parseIdentifier();

        // Check that the column name is not a reserved system/builtin name.
        String colName = columnNameString.getStringValue();
        // SELECT and NULL are rejected in any letter case with error 10060 carrying the name,
        // unless the token has type 701, the type buildConstraintName gives its generated tokens.
        if (columnNameString.getType() != 701 &&
               (colName.equalsIgnoreCase("SELECT") || 
                colName.equalsIgnoreCase("NULL"))) {
            Object param[] = { colName };
            throw new dbexcpException(10060, param);
        }
        columnName.addColumnName(columnNameString);

        defColumn column = new defColumn(columnName);

        // The data type is mandatory here, unlike in parseAlterColumnDefinition, so a parse
        // failure propagates to the caller.
        defDataType columnType = parseDataType();

        column.addColumnType(columnType);
        column.addColumnPosition(ordinalPosition);
        // Columns start nullable; the identity branch below, or a later not-null or primary key
        // constraint from parseConstraintDefinition, can clear this.
        column.addColumnNullability(true);

        // Identity parts
        if (parseOptionalTerm(287)) {
            // Check that identity spec is applicable to the column type.
            int family = sqlFamilyType.getFamily(column.getColumnType());
            // Identity is allowed only for a type family of 2 with scale 0; anything else raises
            // 10050 before the identity clause is read.
            if (family != 2 || 
                column.getColumnScale() != 0) {
                            throw new dbexcpException(10050);
            }
            column.addColumnDefaultValue(parseIdentityClause());
            // An identity column is forced non-nullable, and its default holds the IDENTITY text
            // built by parseIdentityClause.
            column.addColumnNullability(false);
        } else if (parseOptionalTerm(56)) {
            column.addColumnDefaultValue(parseDefaultValues(column.getColumnType()));
        } else {
            // Default specification not seen, set column default to NULL.
            column.addColumnDefaultValue(parseGenerateDefaultNull(column.getColumnType()));
        }

        // A following comma or closing parenthesis is left for the caller.
        if (parseOptionalTerm(505) ||
            parseOptionalTerm(526)) {
            // Pushes back the separator just consumed, so the caller's list loop can read it
            // again.
            parseUnwind();
        }

        return column;
    }

/**
* Parse all constraints associated with a table.
* @param tdesc defTable.
* @return defConstraint.
*/
    protected defConstraint parseConstraintDefinition(defTable tdesc,
                                                      int ordinalPosition)
                                        throws dbexcpException {
        Object conNameParam[] = null;
        defConstraint constraint;
        parseToken constraintNameToken = null;

        // A name given explicitly (the token after term 39) is kept; every branch builds a system
        // name only while this is still null.
        if (parseOptionalTerm(39)) {
            constraintNameToken = parseNextToken();
        }

        // Not-null branch: term 127 must follow, the constraint applies to the last column already
        // in tdesc and marks it non-nullable, and an empty column vector raises 10044.
        if (parseOptionalTerm(126)) {
            // Not Null Constraint
            parseMandatoryTerm(127);
            constraint = new defNotNullConstraint();
            collxnVector columnVectorForNotNull = tdesc.getColumnDefVector();
            if (columnVectorForNotNull.size() < 1) {
                throw new dbexcpException(10044);
            }
            ((defColumn) columnVectorForNotNull.lastElement()).addColumnNullability(false);
            if (columnVectorForNotNull.size() > 0) {
                constraint.setConstraintColumn(((defColumn) columnVectorForNotNull.lastElement()).getColumnName());
            } else {
                defColumnName colName = new defColumnName();
                constraint.setConstraintColumn(colName);
            }
            if (constraintNameToken == null)
                constraintNameToken = createConstraintToken(constraint, tdesc, ordinalPosition, "");
        } else {
            if (parseOptionalTerm(204)) {
                constraint = new defUniqueConstraint();
                if (parseOptionalTerm(514)) {
                    // Term 514 is only peeked: pushing it back lets parseColumnNameList consume it
                    // as the list opener.
                    parseUnwind();

                    // UNIQUE with column list.
                    collxnVector cols = parseColumnNameList();
                    constraint.setConstraintColumnList(cols);
                    if (constraintNameToken == null)
                        constraintNameToken = createConstraintToken(constraint, tdesc, ordinalPosition, "");
                } else {
                    // UNIQUE with no column list: the column is taken
                    // from the last column definition, not parsed.
                    collxnVector columnVector = tdesc.getColumnDefVector();
                    if (columnVector.size() < 1) {
                        throw new dbexcpException(10044);
                    } else {
                        if (columnVector.size() > 0) {
                            // Get the last column added in the definition list.
                            constraint.setConstraintColumn(((defColumn) columnVector.lastElement()).getColumnName());
                        } else {
                            constraint.setConstraintColumn(new defColumnName());
                        }
                        if (constraintNameToken == null)
                            constraintNameToken = createConstraintToken(constraint, tdesc, ordinalPosition, "");
                    }
                }
            } else if (parseOptionalTerm(147)) {
                // Primary Key Constraint
                parseMandatoryTerm(109);
                constraint = new defPrimaryKeyConstraint();

                if (parseOptionalTerm(514)) {
                    parseUnwind();
                    // PK with column list
                    collxnVector pkcols = parseColumnNameList();
                    collxnVector pkcolumnVector = null;
                    // Marks every table column named in the key list as non-nullable, comparing
                    // names case-insensitively; e.g. table columns A, B, C with key list (b, c)
                    // leave A nullable and make B and C non-nullable. Listed names that match no
                    // table column are not reported here.
                    collxnIEnumerator pkcolumnIEnumeration = tdesc.getColumnDefVector().elements();
                    defColumn pkcolumn = null;
                    while (pkcolumnIEnumeration.hasMoreElements()) {
                        pkcolumn = (defColumn) pkcolumnIEnumeration.nextElement();
                        collxnIEnumerator columnIEnumeration = pkcols.elements();
                        defColumnName colname = null;
                        while (columnIEnumeration.hasMoreElements()) {
                            String pkColumnName = pkcolumn.getColumnName().getColumnName().getStringValue();
                            colname = (defColumnName) columnIEnumeration.nextElement();
                            String columnName = colname.getColumnName().getStringValue();
                            if (pkColumnName.equalsIgnoreCase(columnName)) {
                                pkcolumn.addColumnNullability(false);
                            }
                        }
                    }

                    constraint.setConstraintColumnList(pkcols);
                    if (constraintNameToken == null)
                        constraintNameToken = createConstraintToken(constraint, tdesc, ordinalPosition, "");
                } else {
                    // Without a list the key covers the last column defined so far, which is made
                    // non-nullable; with no columns yet, 10044 is raised.
                    collxnVector columnVector = tdesc.getColumnDefVector();
                    if (columnVector.size() < 1) {
                        throw new dbexcpException(10044);
                    } else {
                        ((defColumn) columnVector.lastElement()).addColumnNullability(false);

                        if (columnVector.size() > 0) {
                            constraint.setConstraintColumn(((defColumn) columnVector.lastElement()).getColumnName());
                        } else {
                            defColumnName colname = new defColumnName();
                            constraint.setConstraintColumn(colname);
                        }
                        if (constraintNameToken == null)
                            constraintNameToken = createConstraintToken(constraint, tdesc, ordinalPosition, "");
                    }
                }
            } else if (parseOptionalTerm(83)) {
                // Foreign Key Definition
                parseMandatoryTerm(109);
                // The referenced table name starts empty and is filled in by parseReferences.
                constraint = new defForeignKeyConstraint(new defTableName());

                if (parseOptionalTerm(514)) {
                    parseUnwind();
                    // FK with column list
                    collxnVector cols = parseColumnNameList();
                    constraint.setConstraintColumnList(cols);
                } else {
                    // Without a column list the foreign key uses the last defined column, or
                    // raises 10044 if there is none.
                    collxnVector columnVector = tdesc.getColumnDefVector();
                    if (columnVector.size() < 1) {
                        throw new dbexcpException(10044);
                    } else {
                        if (columnVector.size() > 0) {
                            // Get the last column added in the definition list.
                            constraint.setConstraintColumn(((defColumn) columnVector.lastElement()).getColumnName());
                        } else {
                            constraint.setConstraintColumn(new defColumnName());
                        }
                    }
                }

                // REFERENCES clause
                parseReferences((defForeignKeyConstraint) constraint);
                // The generated name includes the referenced table name, so it can only be built
                // after parseReferences; buildConstraintName also reads the first constraint
                // column set above.
                if (constraintNameToken == null)
                    constraintNameToken = createConstraintToken(constraint, tdesc, ordinalPosition,
                                ((defForeignKeyConstraint) constraint).getReferencedTable().getTableName().getStringValue());
            } else if (parseOptionalTerm(156)) {
                // Foreign Key Definition
                parseUnwind();
                // Term 156 was pushed back so that parseReferences, which requires it, reads it;
                // this form has no column list and always takes the last defined column.
                constraint = new defForeignKeyConstraint(new defTableName());

                //previous column vector
                collxnVector columnVector = tdesc.getColumnDefVector();
                if (columnVector.size() < 1) {
                    throw new dbexcpException(10044);
                } else {
                    constraint.setConstraintColumn(((defColumn) columnVector.lastElement()).getColumnName());
                }

                // REFERENCES clause
                parseReferences((defForeignKeyConstraint) constraint);
                // As in the other branches a system name is built only when no name was given with
                // term 39.
                if (constraintNameToken == null)
                    constraintNameToken = createConstraintToken(constraint, tdesc, ordinalPosition,
                                ((defForeignKeyConstraint) constraint).getReferencedTable().getTableName().getStringValue());
            } else if (parseOptionalTerm(31)) {
                // CHECK Constraint
                constraint = new defCheckConstraint();

                // The save point after mandatory term 514 marks where the condition starts:
                // parseBoolExp consumes and validates it, then the stream is rewound there so
                // parseCheckConstraintText can reread the same tokens as text.
                parseMandatoryTerm(514);

                // Remember the position after '(' to recover the search condition text.
                parseSavePoint savePoint = parseGetSavePoint();
                // Without an explicit name a generated one is used and no constraint column is
                // set. With a name, the last defined column is recorded; if none exists, a column
                // name is built from the next token, which is then pushed back.
                if (constraintNameToken == null) {
                    constraintNameToken = createConstraintToken(constraint, tdesc, ordinalPosition, "");
                } else {
                    // Get the column name
                    collxnVector columnVector = tdesc.getColumnDefVector();
                    if (columnVector.size() > 0) {
                        constraint.setConstraintColumn(((defColumn) columnVector.lastElement()).getColumnName());
                    } else {
                        parseToken token = new parseToken();
                        // Fake column name, may be the predicate, not the column that fails.
                        constraint.setConstraintColumn(new defColumnName(token, parseNextToken()));
                        parseUnwind();
                    }
                    if (constraintNameToken == null)
                        constraintNameToken = createConstraintToken(constraint, tdesc, ordinalPosition, "");
                }

                // Generate the boolean expression 
                ((defCheckConstraint) constraint).setBooleanExpression(parseBoolExp());

                // Unwind to get the search condition string.
                parseUnwind(savePoint);
                ((defCheckConstraint) constraint).setSearchConditionText(parseCheckConstraintText().getStringValue());
            } else {
                // Any other token after the optional name raises 15045 with that token's text.
                Object[] param = { parseCurrentToken().getStringValue() }; 
                throw new dbexcpException(15045, param);
            }
        }

        // Once a branch has built the constraint, its name, deferral options and page size are
        // handled the same way for every constraint type.
        constraint.setConstraintName(constraintNameToken);
        parseConstraintOptions(constraint);

        // Only constraints that report isIndexConstraint accept the page size clause; for the
        // others, term 97 is left unread.
        if (constraint.isIndexConstraint()) {
            parseIndexPageSize(constraint);
        }
        
        return constraint;
    }

    /**
     * Converts the ordinal position to text and delegates, so position 3 appears as "3" in the
     * generated name.
     */
    private parseToken createConstraintToken(defConstraint constraint, 
                                             defTable tdesc, 
                                             int ordinalPosition,
                                             String predicateOrReference)
                                throws dbexcpException {
        return buildConstraintName(constraint, tdesc, 
                                   new Integer(ordinalPosition).toString(), 
                                   predicateOrReference);
    }

    /**
     * Builds table_position_SYSTEMNAMEDCONSTRAINT_extra_ plus a type suffix; e.g. table T,
     * position 3, unique gives T_3_SYSTEMNAMEDCONSTRAINT__UNIQUE, and a foreign key to R on column
     * X gives T_3_SYSTEMNAMEDCONSTRAINT_R_FOREIGNKEY_X. A constraint matching none of the four
     * type checks gets no suffix.
     */
    private parseToken buildConstraintName(defConstraint constraint, 
                                           defTable tdesc, 
                                           String ordinalPositionString,
                                           String predicateOrReference)
                                throws dbexcpException {
        // Build a system generated constraint name
        parseToken token = new parseToken();
        // Type 701 is the type that parseColumnDefinition exempts from its reserved-name check.
        token.setType(701);
        String constraintName = tdesc.getTableName().getTableName().getStringValue()+"_"+ordinalPositionString+"_SYSTEMNAMEDCONSTRAINT_"+predicateOrReference+"_";
        if (constraint instanceof defNotNullConstraint) {
            constraintName += "NotNull";
        } else if (constraint instanceof defPrimaryKeyConstraint) {
            constraintName += "PRIMARYKEY";
        } else if (constraint instanceof defUniqueConstraint) {
            constraintName += "UNIQUE";
        } else if (constraint instanceof defForeignKeyConstraint) {
            String fkstr="";
            collxnIEnumerator e = constraint.getConstraintColumnNames();
            // Only the first constraint column goes into the name, so a column must already be set
            // on the constraint.
            fkstr = (String) e.nextElement();
            constraintName = constraintName + "FOREIGNKEY" + "_" + fkstr;
        }
        token.setStringValue(constraintName);
        token.setData(new dtString());

        return token;
    }

/**
* Parse a list of column names, comma seperated.
* @return collxnVector comma seperated set of column name(s).
*/
    private collxnVector parseColumnNameList() throws dbexcpException {
        collxnVector columns = new collxnVector();
        // Returns null rather than an empty vector when the next token is not term 514; otherwise
        // it reads names separated by term 505 until term 526, and a missing separator fails
        // inside parseMandatoryTerm.
        if (parseOptionalTerm(514)) {
            defColumnName columnName;
            while (true) {
                columnName = parseColumnName();
                columns.addElement(columnName);
                if (parseOptionalTerm(526)) {
                    break;
                } else {
                    parseMandatoryTerm(505);
                }
            }
        } else {
            columns = null;
        }
        return columns;
    }

/**
* Parse constraint options, NOT DEFERRABLE etc.
*/
    private void parseConstraintOptions(defConstraint constraint)
                            throws dbexcpException {
        // Both flags are reset first, so no option value carries over from earlier settings on
        // this constraint.
        constraint.setDeferrable(false);
        constraint.setDeferrableCheckTime(false);

        // Either order is accepted: initial check time then deferrability, or deferrability then
        // an optional check time. If only a check time is given and it is deferred (term 58), the
        // constraint also becomes deferrable.
        if (parseOptionalTerm(98)) {
            parseInitialCheckTime(constraint);
            if (!parseDeferrability(constraint)) {
                // DEFERRED was set in initial statement
                if (constraint.getDeferrableCheckTime()) {
                    constraint.setDeferrable(true);
                }            
            }
        } else {
            if (parseDeferrability(constraint)) {
                // DEFERRABLE was set in initial statement
                if (parseOptionalTerm(98)) {
                    parseInitialCheckTime(constraint);
                }
            }
        }

        // Constraints of type 1 cannot be deferrable (10064), and a deferred check time without
        // deferrability raises 10063; e.g. term 98, term 58, then 126 with 57 sets not deferrable
        // and fails with 10063.
        if (constraint.getDeferrable() && 
            constraint.getConstraintType() == 1) {
            throw new dbexcpException(10064);
        }
        
        if (constraint.getDeferrableCheckTime() && 
            !constraint.getDeferrable()) {
            throw new dbexcpException(10063);
        }        
        
    }

/**
* Parse the deferred spec.
*/
    private void parseInitialCheckTime(defConstraint constraint)
                                    throws dbexcpException {
        // Term 58 sets a deferred check time; otherwise term 95 is required and leaves the flag
        // false.
        if (parseOptionalTerm(58)) {
            constraint.setDeferrableCheckTime(true);
        } else {
            parseMandatoryTerm(95);
        }
    }

/**
* Parse the deferrable spec.
*/
    private boolean parseDeferrability(defConstraint constraint)
                                    throws dbexcpException {
        // Returns true only when a deferrability clause was consumed, which tells
        // parseConstraintOptions whether an explicit setting exists.
        if (parseOptionalTerm(126)) {
            if (parseOptionalTerm(127)) {
                // Special case for cases like: CREATE TABLE a (b int not null CHECK(b > 0))
                // the above case is a not null column constraint plus a check column constraint.                
                parseUnwind(2); // unwind past not() and null()
                return false;
            } else {
                parseMandatoryTerm(57);
                constraint.setDeferrable(false);
                return true;
            }
        } else if (parseOptionalTerm(57)) {
            // Deferrable specified
            constraint.setDeferrable(true);
            return true;
        } else {
            return false;
        }
    }

/**
* Parse the identity clause.
*/
    private parseToken parseIdentityClause() 
                                throws dbexcpException {
        dtInterface start = null;
        dtInterface increment = null;

        // With the optional parenthesised pair, start and increment are validated by
        // parseIdentityValue, stored on the current command and echoed in the token text, e.g.
        // IDENTITY(1,1) when both print as 1; without it the text is just IDENTITY.
        if (parseOptionalTerm(514)) {
            start = parseIdentityValue();
            ((ctableCommand) getCompileContext().getCommand()).setIdentityStartValue((dtNumber) start);
            parseMandatoryTerm(505);
            increment = parseIdentityValue();
            ((ctableCommand) getCompileContext().getCommand()).setIdentityDeltaValue((dtNumber) increment);
            parseMandatoryTerm(526);
        }

        return new parseToken("IDENTITY" + (start == null ? "" : "("+start.toString()+","+increment.toString()+")" ));
    }

/**
* Parse valid identity values.
*/
    private dtInterface parseIdentityValue() 
                            throws dbexcpException {
        // Only positive integers are allowed in the identity spec.
        parseToken value = parseNextToken();
        // Only a token of type 604 is cast; any other token leaves this null and reaches error
        // 10051.
        dtNumber intValue = value.getType() == 604 ? (dtNumber) value.getData() : null;
        // Accepts only values greater than zero with a scale of at most zero: 5 passes, while 0,
        // or 1.5 with scale 1, pushes the token back and raises 10051.
        if ( value.getType() == 604 &&
            intValue.doubleValue() > 0 &&
            intValue.getScale() <= 0) {
            // Correct spec.
        } else {
            parseUnwind();
            throw new dbexcpException(10051);
        }
        return intValue;
    }

/**
* Parse the default clause.
*/
    protected parseToken parseDefaultValues(int dataType)
                            throws dbexcpException {    
        parseToken tok;

        // The start position lets the 517/521 branch return the text of both consumed tokens as a
        // single token.
        int pos = parseGetCurrentPosition();
        // Now decide on an action type
        if (parseOptionalTerm(127)) {
            // Only this path uses dataType, to build a null default for that type.
            return parseGenerateDefaultNull(dataType);
        } else if (parseOptionalTerm(45)
                || parseOptionalTerm(47)
                || parseOptionalTerm(48)
                || parseOptionalTerm(49)
                || parseOptionalTerm(243)
                || parseOptionalTerm(244)
                || parseOptionalTerm(46)
                || parseOptionalTerm(245)
                || parseOptionalTerm(254)
                || parseOptionalTerm(255)
                || parseOptionalTerm(256)) {
            // The matched term is pushed back and re-read as a whole token, so its type and text
            // are returned; types 254, 255 and 256 are then rewritten to 45, 47 and 48.
            parseUnwind();
            tok = parseNextToken();
            // Normalize aliased tokens to their base token types.
            if (tok.getType() == 254) {
                tok.setType(45);
            } else if (tok.getType() == 255) {
                tok.setType(47);
            } else if (tok.getType() == 256) {
                tok.setType(48);
            }
            return tok;            
        } else if (parseOptionalTerm(517) ||
            parseOptionalTerm(521)) {             
            // Term 517 or 521 must be followed by a term-604 token, and the returned token holds
            // all text consumed since pos; otherwise error 10012 is raised.
            if(parseOptionalTerm(604)) {   
                return new parseToken(parseGetConsumedString(pos));
            } else {
                parseUnwind();
                throw new dbexcpException(10012, parseNextToken().getStringValue());
            }
        } else if (parseConstants()) {
            // parseConstants only recognises a constant; the stream is rewound one step and the
            // constant token itself is returned.
            parseUnwind();
            tok = parseNextToken();         
            return tok;
        } else { 
            // Any other token raises 10012 carrying the offending token's text.
            parseUnwind();
            throw new dbexcpException(10012, parseNextToken().getStringValue());
        }
    }

/**
* Parse not null clause.
*/
    private void parseColumnNotNull(defColumn column)
                            throws dbexcpException {
        // Consumes term 126, then requires 127 and marks the column non-nullable; without 126
        // nothing is read.
        if (parseOptionalTerm(126)) {
            parseMandatoryTerm(127);
            column.addColumnNullability(false);
        }
    }

/**
* Parse the references clause.
* @param constraint defConstraint - parsed values are assigned to this Object.
*/
    private void parseReferences(defForeignKeyConstraint constraint)
                            throws dbexcpException {
        // Requires term 156, reads the possibly schema-qualified table name, reuses it as its own
        // correlation name, and registers the resulting refTable with the compile context before
        // linking it to the constraint.
        parseMandatoryTerm(156);
        defTableName tableName = new defTableName();

        parseDDLSchemaObjectName(tableName);

        // Create corrrelation name from table name for collection 
        // of objects associated with command.
        tableName.setCorName(tableName.getTableName());
       
        refTable table = new refTable(tableName);

        // Add table to collection.
        getCompileContext().addTableReference(table);

        constraint.setReferencedTable(table);

        // A null result from parseColumnList leaves the referenced columns unset; match type and
        // referential actions must follow, in that order.
        collxnVector fatables = parseColumnList();
        if (fatables != null) {
            constraint.setReferencedColumnList(fatables);
        }
        parseMatchType(constraint);
        parseReferentialActions(constraint);
    }

/**
* Parse match type clause.
* @param constraint defForeignKeyConstraint - parsed values are assigned to 
*                   this Object.
*/
    private void parseMatchType(defForeignKeyConstraint constraint)
                                    throws dbexcpException {
        // An absent clause or term 85 sets match type true; term 116 followed by anything other
        // than 85 requires 142 and sets false.
        if (parseOptionalTerm(116)) {
            if (parseOptionalTerm(85)) {
                constraint.setMatchType(true);
            } else {
                parseMandatoryTerm(142);
                constraint.setMatchType(false);
            }
        } else {
            // Default match type if clause not seen.
            constraint.setMatchType(true);
        }
    }

/**
* Parse referential action, these can be specified in any order. 
* The specification of an action can be specified only once.
* @param constraint defForeignKeyConstraint - parsed values are assigned to 
*                   this Object.
*/
    private void parseReferentialActions(defForeignKeyConstraint constraint)
                                        throws dbexcpException { 
        // The flags track which rules are still unset: after each term 134, term 59 sets the
        // delete rule or 206 the update rule, each at most once. Any rule still unset after the
        // loop defaults to 5, the code that term 125 with 2 also yields.
        boolean delete = true;
        boolean update = true;

        while (parseOptionalTerm(134)) {           
            if (parseOptionalTerm(59) && (delete == true)) {
                constraint.setDeleteRule(parseReferentialAction());
                delete = false;
            } else if (parseOptionalTerm(206) && (update == true)) {
                constraint.setUpdateRule(parseReferentialAction());
                update = false;
            }            
        }
        // Set default values for rules.
        if (delete) constraint.setDeleteRule((short) 5);
        if (update) constraint.setUpdateRule((short) 5);
    }
    
/**
* Parse a single referential action.
* @return short - value is set to parsed constraint rule value. (update/delete)
*/
    private short parseReferentialAction()
                    throws dbexcpException {  
        // Maps action terms to rule codes: 125 with mandatory 2 gives 5, 161 gives 4, 24 gives 1,
        // 176 with 127 gives 2, and 176 with 56 gives 3; anything else raises 10026 with the
        // current token's text.
        if (parseOptionalTerm(125)) {
            parseMandatoryTerm(2);
            return 5;
        } else if (parseOptionalTerm(161)) {   
            return 4;
        } else if (parseOptionalTerm(24)) {
            return 1;
        } else if (parseOptionalTerm(176)) {
            if (parseOptionalTerm(127)) {
                return 2;
            }
            parseMandatoryTerm(56);
            return 3;
        } else {
            Object[] param = { parseCurrentToken().getStringValue() }; 
            throw new dbexcpException(10026, param);
        }
    }

/**
* Parse the index page size clause on constraint.
* @param constraint defConstraint.
*/
    private void parseIndexPageSize(defConstraint constraint)
                    throws dbexcpException {
        // Term 97 followed by mandatory 259 introduces the size; integer division turns 1500 into
        // 1, and a result above maxNameLength raises 10032 with that value.
        if (parseOptionalTerm(97)) {
            parseMandatoryTerm(259);
            int pgSize = parsePageSize()/1024;
            if (pgSize > maxNameLength) {
                throw new dbexcpException(10032, 
                                          new Integer(pgSize).toString());
            } else {
                constraint.setIndexPageSize(pgSize);
            }
        }
    }

}
