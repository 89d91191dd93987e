/*
 * Parses scalar SQL value expressions into expression trees by recursive descent: parseExpression
 * handles additive operators and calls parseMultiplicative, which calls parseUnary. parseUnary
 * tries, in order, a cast, a CASE form, a built-in SQL function or stored procedure call, a
 * literal or marker, and finally a column reference. A guess that fails, such as a keyword that
 * turns out not to start the form tried, is backed out by unwinding the token stream, often to a
 * save point. Two parenthesis counters are shared state across these methods, and built-in
 * functions come from one static table shared by every parser instance. Subqueries and CASE
 * conditions are handed to the parser returned by getQexpParser.
 */
package com.taldevex.exp;

import com.taldevex.bexp.bexpEquals;
import com.taldevex.bexp.bexpIsNotNull;
import com.taldevex.cast.castBase;
import com.taldevex.cast.castOperatorType;
import com.taldevex.collxn.collxnIntToObjHashtableEnum;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumn;
import com.taldevex.def.defDataType;
import com.taldevex.def.defParameter;
import com.taldevex.def.defSchemaObjectName;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtNumber;
import com.taldevex.dt.dtString;
import com.taldevex.parse.parseSavePoint;
import com.taldevex.parse.parseToken;
import com.taldevex.qexp.qexpParser;
import com.taldevex.qexp.qexpQueryTop;
import com.taldevex.ref.refParser;

/**
 *  Parser for Expression objects.
 *
 */

public abstract class expParser extends refParser {

    /**
     * Raised for each '(' this class consumes and lowered when its matching ')' is consumed, so it
     * is zero only between bracketed sub-expressions; closeOptionalParens acts only at zero.
     */
    private int expParensCount = 0;   // count of open parens
    /**
     * Adjusted only through incDecBexpParensCount; closeOptionalParens consumes stray ')' tokens
     * while it is positive, lowering it by one for each.
     */
    private int bexpParensCount = 0;  // count of open parens
    /**
     * Static, so every parser instance reads the same function table; parseSQLFunctions enumerates
     * its keys to recognise function keywords.
     */
    static expSQLFunctionTable sqlFunctionTable = new expSQLFunctionTable();

    /**
     * Returns the count of open parens for bexp expressions.
     */
    protected int getBexpParensCount() {
        return bexpParensCount;
    }

    /**
     * Inc/dec the count of open parens for bexp counts.
     */
    protected void incDecBexpParensCount(int incDec) {
        // The argument is signed: pass 1 when a '(' is counted and -1 when it is closed.
        bexpParensCount += incDec;
    }

    /**
     * Returns the count of open parens for expexpressions.
     */
    protected int getExpParensCount() {
        return expParensCount;
    }

    /**
     * Inc/dec the count of open parens for exp counts.
     */
    protected void incDecExpParensCount(int incDec) {
        // Calls are paired around each bracketed construct, so the count returns to its earlier
        // value once the ')' is consumed.
        expParensCount += incDec;
    }

    /**
     * Parse following grammar and build expression tree
     * as we go along.
     *
     * <aexp>    ::= <aexp> + <mexp> |
     *               <aexp> - <mexp> |
     *               <mexp>
     *
     * <mexp>    ::= <mexp> * <uexp> |
     *               <mexp> / <uexp> |
     *               <mexp> || <uexp> |
     *               <uexp>
     *
     * <uexp>    ::= - <uexp> |
     *               + <uexp> |
     *               ( <subquery> ) |
     *               ( <aexp> ) |
     *               <exp>
     *
     * <exp>     ::= <cast_expression> |
     *               <case_expression> |
     *               <function_invocation> |
     *               <literal_expression> |
     *               <marker> |
     *               <column_expression>
     *
     * <function_invocation> ::= sql_function_expession |
     *                           user_stored_procedure_invocation
     *
     * <marker> ::= ?
     */
    protected expInterface parseExpression() throws dbexcpException {

        // The loop builds a left-deep tree, so operators of equal precedence group to the left:
        // for a - b + c the first pass makes Subtract(a, b) and the second makes Add(Subtract(a,
        // b), c).
        expInterface left = parseMultiplicative();

        while (true) {
            expIOperator operator = null;

            if (parseOptionalTerm(521)) {
                operator = new expAdd();
            } else if (parseOptionalTerm(517)) {
                operator = new expSubtract();
            } else {
                break;
            }

            operator.addOperand(left);
            // The right operand is a multiplicative term, which gives multiplication, division and
            // concatenation higher precedence than these two operators.
            operator.addOperand(parseMultiplicative());
            left = operator;
        }

        // Runs after the operator loop so that surplus ')' tokens counted in bexpParensCount are
        // absorbed once this expression is complete.
        closeOptionalParens();

        return left;
    }

    protected expInterface parseValuesExpression() throws dbexcpException {
        expInterface exp = null;
        // The returned save point is not kept; the unwind below only needs to put back the single
        // token read next.
        parseGetSavePoint(); // point to the current position

        // A bare NULL becomes an untyped expNull here, while NULL inside a general expression
        // becomes a typed null in parseLiteralOrMarker.
        if (parseNextToken().getType() == 127) {
            exp = new expNull();
        } else {
            parseUnwind(); /* put the token back */
            if (parseOptionalTerm(56)) { // DEFAULT
                // DEFAULT followed by term 210 is reported as error 10013 instead of being
                // accepted as a default value.
                if (parseOptionalTerm(210)) {
                    error(10013);
                }
                exp = new expDefault();
            } else {
                exp = parseExpression();
            }
        }
        return exp;
    }

    private expInterface parseMultiplicative() throws dbexcpException {
        // Same left-grouping loop as parseExpression, one precedence level down: a * b / c yields
        // Divide(Multiply(a, b), c).
        expInterface left = parseUnary();

        while (true) {
            expIOperator operator = null;

            if (parseOptionalTerm(502)) {
                operator = new expMultiply();
            } else if (parseOptionalTerm(528)) {
                operator = new expDivide();
            } else if (parseOptionalTerm(506)) {
                operator = new expConcat();
            } else {
                break;
            }

            operator.addOperand(left);
            operator.addOperand(parseUnary());
            left = operator;
        }

        closeOptionalParens();

        return left;
    }

    private expInterface parseUnary() throws dbexcpException {
        expInterface left = null;

        // Unary minus recurses, so repeated signs nest: - - x gives Negate(Negate(x)).
        if (parseOptionalTerm(517)) {
            left = parseUnary();
            return new expNegate(left);
        } else if (parseOptionalTerm(521)) {
            // A leading term 521 adds no node; only the operand it precedes is returned.
            return parseUnary();
        } else if (parseOptionalTerm(514)) { // (
            incDecExpParensCount(1);

            // Term 173 right after '(' marks a subquery; it is unwound so the query parser reads
            // the query from its first token.
            if (parseOptionalTerm(173)) {
                parseUnwind();

                // The current aggregate setting is saved so it can be restored once the subquery
                // is parsed, whatever it was before.
                boolean aggsEnabledSetting = checkAggregatesEnabled();

                enableAggregates(false); // can't allow sqlAggregates in sub-queries

                qexpQueryTop query = (qexpQueryTop) ((qexpParser) getQexpParser()).parseQueryExpression();
                // a scalar subquery gives at most one row
                query.setSingleRowOutputFlag(true);
                left = new expSubQuery(query);
                // The query and its wrapping expression refer to each other, so the link is set in
                // both directions.
                query.setSubqueryExp((expSubQuery) left);

                enableAggregates(aggsEnabledSetting);
            } else {
                left = parseExpression();
            }

            // Both the subquery and the bracketed expression must end with ')', which balances the
            // increment made when '(' was read.
            parseMandatoryTerm(526);
            incDecExpParensCount(-1);

            return left;
        }

        // Keyword-led forms are tried before literals and columns, and each returns null after
        // unwinding when its keyword is not followed by the right token, so a column with such a
        // name still falls through to parseColumnExpression.
        if ((left = parseCast()) != null) {
            return left;
        }

        if ((left = parseCaseExpression()) != null) {
            return left;
        }

        if ((left = parseSQLFunctions()) != null) {
            return left;
        }

        if ((left = parseLiteralOrMarker()) == null) {
            if ((left = parseColumnExpression()) == null) {
                // Reached only when the token is neither literal, NULL, marker nor column name.
                errorUnexpected("an expression");
            }
        }

        closeOptionalParens();

        return left;
    }

    private expInterface parseLiteralOrMarker() throws dbexcpException {
        parseToken t = parseNextToken();

        // Literal tokens carry their own value, which is wrapped directly without further parsing.
        if (t.getLiteralFlag()) {
            return new expLiteral(t.getData());
        } else if (t.getType() == 127) { // NULL
            // typed null value
            dtString nullString = new dtString(null);
            nullString.setSQLType(12);
            return new expNull(nullString);
        }

        // The token was neither literal nor NULL, so it is put back and the marker check reads it
        // again; a null result means neither kind was found.
        parseUnwind();
        return parseMarker();
    }

    protected expInterface parseMarker() throws dbexcpException {
        if (parseOptionalTerm(522)) { // ?
            // A marker is refused with error 10048 when the current command's id is 34; otherwise
            // addMarker supplies the marker expression.
            if (getCompileContext().getCommand().getCommandId() == 34)
            {
                error(10048);
            }
            return addMarker();
        }
        return null;
    }

    public static expSQLFunctionTable getSQLFunctionTable() {
        return sqlFunctionTable;
    }

    public expInterface parseSQLFunctions()throws dbexcpException {
        expSQLFunctionOperator operator = null;
        int opTermType = 0;
        boolean openParen = false;
		// Keys are tried in the table's enumeration order and the first keyword present in the
		// input wins; negative keys are skipped.
		collxnIntToObjHashtableEnum e = sqlFunctionTable.getTable().keys();

		while (e.hasMoreElements()) {
			opTermType = e.nextElement();
			
            if (opTermType < 0) {
				continue;
			}
			
            openParen = false;
			
            if (parseOptionalTerm(opTermType)) {
				expTableFunction function = sqlFunctionTable.lookup(opTermType);

                // A function declared with no arguments may be written with or without '(';
                // openParen records which so the ')' is only demanded when one was read.
                if (function.getNumberArguments() == 0) {
					if (parseOptionalTerm(514)) // (
                        {
						openParen = true;
						incDecExpParensCount(1);
					}
				} else {
					if (parseOptionalTerm(514)) // (
                        {
						openParen = true;
						incDecExpParensCount(1);
					} else {
						// A function that takes arguments but lacks '(' is not a call here, so the
						// parser rewinds and returns null, leaving the name free to be read as a
						// column.
						parseUnwind(1);
						return null;
					}
				}

                operator = function.getFactory().getFunctionHandler();

                // Functions with special syntax get their own argument parsers; every other
                // function reads exactly getNumberArguments() expressions in a row in the default
                // branch.
                switch (opTermType) {
				case 117:
                case 118:
                case 186:
                case 14: { // aggregate functions
					// Keys 117, 118, 186 and 14 share the aggregate path, which accepts a
					// DISTINCT-style qualifier and forbids nested aggregates.
					operator = parseAggregateArguments(operator);
                    break;
                }
                case 40: { // CountFunction
					operator = parseCountOrAggregate(operator);
                    break;
                }
                case 76: // EXTRACT
                        {
					parseExtractFunction(operator);
                    break;
                }
                case 120: // MOD
                        {
					parseModFunction(operator);
                    break;
                }
                case 144: // POSITION
                        {
					parsePositionFunction(operator);
                    break;
                }
                case 185: // SUBSTRING
                        {
					parseSubstringFunction(operator);
                    break;
                }
                case 198: // TRIM
                        {
					parseTrimFunction(operator);
                    break;
                }
                case 284: // LOCATE
                        {
					parseLocateFunction(operator);
                    break;
                }
                default: {
					for (int i = 0; i < function.getNumberArguments();
						 i++) {
						operator.addOperand(parseExpression());
					}
                    break;
                }
                }

                if (openParen == true) {
					parseMandatoryTerm(526);
					incDecExpParensCount(-1);
				}

                return operator; // we've found a function
            }
        }

		// check for stored procedure invocation

        parseSavePoint ssp = parseGetSavePoint();

        // No table function matched, so the tokens are tried as a routine name; the save point
        // lets the parser back out entirely if no '(' follows.
        defSchemaObjectName routineName = parseRoutineName();

		if (parseOptionalTerm(514)) {
			expRoutine routineExp = null;
			int routineKeyword = 86;
			incDecExpParensCount(1);
			routineExp = new expRoutine();

            // parseRoutineArguments leaves the closing ')' in the stream, which is why it is
            // consumed here and the count lowered afterwards.
            collxnVector params = parseRoutineArguments(routineExp);
			parseMandatoryTerm(526);
			incDecExpParensCount(-1);
			// The schema and object parts of the name are passed separately together with the
			// parameter list built from the arguments.
			routineExp.addRoutine(routineName.getSchemaName(),
				routineName.getObjectName(), routineKeyword, params);
			return routineExp;
		} else {
			parseUnwind(ssp);
			return null;
		}
	}

    public void parsePositionFunction(expSQLFunctionOperator operator) throws dbexcpException {
        operator.addOperand(parseExpression());
        // Both operands are full expressions separated by the mandatory term 96, in the order they
        // appear.
        parseMandatoryTerm(96);
        operator.addOperand(parseExpression());
    }

    public void parseExtractFunction(expSQLFunctionOperator operator)throws dbexcpException {
        expInterface extractField = parseExtractField();

        // parseExtractField returns null for any token outside its accepted set, and that is
        // reported here as an unexpected token.
        if (extractField == null)
            errorUnexpected("an expression");

        operator.addOperand(extractField);
        parseMandatoryTerm(84);
        operator.addOperand(parseExpression());
    }

    public void parseTrimFunction(expSQLFunctionOperator operator)throws dbexcpException {
        // A mode keyword is required, and the mode stored is that keyword's own token code, one of
        // 21, 112 or 195.
        if (parseOptionalTerm(21))
            ((expTrim)operator).setMode(21);
        else if (parseOptionalTerm(112))
            ((expTrim)operator).setMode(112);
        else if (parseOptionalTerm(195))
            ((expTrim)operator).setMode(195);
        else 
            errorUnexpected("BOTH/LEADING/TRAILING");

        // Two expressions follow the mode, separated by the mandatory term 84.
        operator.addOperand(parseExpression());
        parseMandatoryTerm(84);
        operator.addOperand(parseExpression());
    }

    public void parseSubstringFunction(expSQLFunctionOperator operator)throws dbexcpException {
        operator.addOperand(parseExpression());
        parseMandatoryTerm(84);
        operator.addOperand(parseExpression());

		// With FOR a third expression gives the length; without it a literal length is added, so
		// the operator always ends up with three operands.
		if (parseOptionalTerm(82)) // FOR
            {
            operator.addOperand(parseExpression());
		} else {
			// default length

            dtNumber defaultLength = new dtNumber(32767);

            defaultLength.setSQLType(4);
            operator.addOperand(new expLiteral(defaultLength));
        }
    }

	public void parseLocateFunction(expSQLFunctionOperator operator) throws dbexcpException {
		operator.addOperand(parseExpression());
		parseMandatoryTerm(505);
		operator.addOperand(parseExpression());

		// The third argument is optional; when absent a literal 1 is added as the start, so the
		// operator always has three operands.
		if (parseOptionalTerm(505)) // ,
			{
			operator.addOperand(parseExpression());
        } else {
			// set start to 1.

			dtNumber defaultStart = new dtNumber("1");

			defaultStart.setSQLType(4);
			operator.addOperand(new expLiteral(defaultStart));
		}
	}

    public void parseModFunction(expSQLFunctionOperator operator)throws dbexcpException {
        operator.addOperand(parseExpression());
        // Exactly two arguments, separated by a comma.
        parseMandatoryTerm(505);
        operator.addOperand(parseExpression());
    }

    private expInterface parseCast()
                throws dbexcpException {
        // CAST alone does not commit: without a following '(' the token stream is rewound and null
        // returned so the word can be read otherwise.
        if(!parseOptionalTerm(26)) // CAST
            return null;

        if(parseOptionalTerm(514)){ //"("
                incDecExpParensCount(1);
            }else{
                parseUnwind();
                return null;
            }

        expInterface source = parseExpression();
        parseMandatoryTerm(9);
        // parseDataType reads the target type, whose type code, length and scale are copied onto
        // the cast below.
        defDataType dataType = parseDataType();

        expCast cast = null;
        // A marker source has no type of its own, so a specialised cast operator is looked up from
        // source type 120 and the target type, and is given its source and result type directly;
        // other sources use a plain expCast.
        if (source instanceof expMarker)
        {
            cast = castOperatorType.getCastOperator(120, dataType.getType());

            ((castBase)cast).setSourceExpression(source);
            ((castBase)cast).setResultDataType(dataType);
        } else {
            cast = new expCast();
        }

        // Applied on both paths, so every cast carries the source, target type, length and scale.
        cast.setSourceTarget(source, dataType.getType());
        cast.setTargetLength(dataType.getLength());
        cast.setTargetScale(dataType.getScale());

        parseMandatoryTerm(526);
        incDecExpParensCount(-1);

        return cast;
    }

    private expSQLFunctionOperator parseCountOrAggregate(expSQLFunctionOperator operator) throws dbexcpException {
        // COUNT(*) is handled here: it is still subject to the aggregate check, is flagged as
        // counting all rows, and gets a '*' string literal as its one operand.
        if (parseOptionalTerm(502)) // *
            {
            checkAggregatesAllowed();
            ((expCount)operator).setAll();
			operator.addOperand(new expLiteral(new dtString("*")));
            return operator;
        }

        return parseAggregateArguments(operator);
    }

    private expSQLFunctionOperator parseAggregateArguments(expSQLFunctionOperator operator)
                                                    throws dbexcpException {
        // Fails when aggregates are currently disabled, which is the case inside another
        // aggregate's argument or inside a subquery.
        checkAggregatesAllowed();

		// Disabling during the argument makes a nested aggregate such as SUM(COUNT(x)) fail the
		// check above.
		enableAggregates(false); // must reenable in all returns below

		// Either term 63 or term 204 marks the aggregate distinct; otherwise an optional term 5 is
		// consumed without effect.
		if (parseOptionalTerm(63) ||
			parseOptionalTerm(204)) {
            ((expAggFunction)operator).setDistinct();
		} else {
			parseOptionalTerm(5); // parse ALL if it's there: syntatic sugar
		}

        operator.addOperand(parseExpression());

        // Sets the flag to true rather than to the value saved in parseUnary, since reaching this
        // point already required aggregates to be enabled.
        enableAggregates(true); // don't leave it disabled

        return operator;
    }

    private void checkAggregatesAllowed()
                throws dbexcpException {
        // check to see if sqlaggregate is legit

        if (!checkAggregatesEnabled()) {
            errorUnexpected("scalar function or expression");
        }
    }

    public expInterface parseExtractField() throws dbexcpException {
        // The token is consumed even when it is not accepted; the caller reports the error instead
        // of re-reading it.
        parseToken token = parseNextToken();
        int type = token.getType();

        // only the accepted field keywords yield a literal holding the token type
        if ((type == 52)
             || (type == 94)
             || (type == 119)
             || (type == 121)
             || (type == 172)
             || (type == 219))
        {

            // The literal holds the token type itself as a number, so a type-52 token yields the
            // numeric literal 52.
            dtBase dataType = new dtNumber(String.valueOf(token.getType()));

            dataType.setSQLType(4);
            return new expLiteral(dataType);
        }

        return null;
    }

    private collxnVector parseRoutineArguments(expRoutine routineExp)
            throws dbexcpException {
        collxnVector params = new collxnVector();

		// Commas are skipped wherever they appear, so the loop ends only when ')' is seen;
		// paramNumber counts the arguments parsed.
		for (int paramNumber = 0; ; ) {
			if (parseOptionalTerm(526)) {
				// The ')' is put back; the caller consumes it and uncounts the '(' it counted.
				parseUnwind(); // put ')' back
				return params;
			} else if (parseOptionalTerm(505)) {
				continue;
			} else // there it is, so parse expression
            {
				expInterface sourceExp = parseExpression();

                // Each argument is added to the routine expression as an operand and also recorded
                // as a typed parameter in the returned list.
                routineExp.addOperand(sourceExp);

                defParameter dbparam = new defParameter();
                dbparam.setParameterExpression(sourceExp);

                defDataType dataType = new defDataType();

                // Literals keep their own SQL type and casts their target type; every other
                // expression kind gets type 120.
                if (sourceExp instanceof expLiteral) {
                    dataType.setType(sourceExp.getData().getSQLType());
                } else if (sourceExp instanceof defColumn) {
                    dataType.setType(120);
                } else if (sourceExp instanceof defParameter) {
                    dataType.setType(120);
                } else if (sourceExp instanceof expMarker) {
                    dataType.setType(120);
                } else if (sourceExp instanceof expSQLFunction) {
                    dataType.setType(120);
                } else if (sourceExp instanceof expColumn)
                {
                    dataType.setType(120);
                } else if (sourceExp instanceof expCast) {
                    dataType.setType(((expCast)sourceExp).getTargetType());
                } else {
                    dataType.setType(120);
                }

                dbparam.setParameterDataType(dataType);
				params.addElement(dbparam);
                paramNumber++;
            }
        }
    }

    private void closeOptionalParens() throws dbexcpException {
        // Acts only when no expression parenthesis is open, so a ')' that closes a bracketed
        // expression is never taken; it then consumes ')' tokens while bexpParensCount is
        // positive, e.g. a count of 2 before ') )' consumes both and leaves 0.
        if (this.getExpParensCount() == 0) {
            while (this.getBexpParensCount() > 0) {
                if (parseOptionalTerm(526)) {
                    this.incDecBexpParensCount(-1);
                } else {
                    break;
                }
            }
        }
    }

    // CASE statements

    private expInterface parseCaseExpression() throws dbexcpException {
        expCase caseExp = null;

        // NULLIF and COALESCE are rewritten into the same expCase structure, so they are tried
        // before the CASE keyword.
        if ((caseExp = parseNullifExpression()) != null) {
            return caseExp;
        }

        if ((caseExp = parseCoalesceExpression()) != null) {
            return caseExp;
        }

        parseSavePoint ssp = parseGetSavePoint();

        // Term 25 begins a CASE; the save point taken just before lets the simple form rewind to
        // before it.
        if (!parseOptionalTerm(25)) {
            return null;
        }

        if (parseOptionalTerm(214)) { // opening with WHEN so go to Searched Case

            // The WHEN is put back because parseSearchedWhen expects to read it itself.
            parseUnwind();
            caseExp = new expCase();

            boolean seen_cond = true;

            while (seen_cond) {
                // Each call adds one clause and one result; the loop stops at the first token that
                // is not WHEN.
                seen_cond = parseSearchedWhen(caseExp);
            }
        } else {
            expInterface expressionValue = null;

            try { // error means it's not a case expression
                // Any parse error in the operand means this is not a CASE expression, so the
                // stream is rewound to before the keyword and null returned.
                expressionValue = parseExpression();
            } catch (dbexcpException e) {
                parseUnwind(ssp);

                return null;
            }

            // A simple CASE needs WHEN right after its operand; otherwise it too is abandoned by
            // rewinding to the save point.
            if (!parseOptionalTerm(214)) {
                parseUnwind(ssp);

                return null;
            }

            parseUnwind();
            caseExp = new expCase();

            boolean seen_cond = true;

            while (seen_cond) {
                seen_cond = parseSimpleWhen(caseExp, expressionValue);
            }
        }
        // Clauses and results are kept in parallel order, with one extra final result from ELSE: k
        // WHEN branches give k search clauses and k + 1 potential results.
        parseElseClause(caseExp);
        parseMandatoryTerm(69); //      END

        return caseExp;
    }

    // parse the when-case search clause

    private boolean parseSearchedWhen(expCase caseExp) throws dbexcpException {
        if (!parseOptionalTerm(214)) {
            return false;
        }

        // The condition is a boolean expression parsed by the query parser.
        caseExp.addSearchClause(((qexpParser) this.getQexpParser()).parseBoolExp());

        parseMandatoryTerm(189); //     THEN
        caseExp.addPotentialResult(parseExpression());

        return true;
    }

    // parse the when-case search clause

    private boolean parseSimpleWhen(expCase caseExp, expInterface expressionValue)
                              throws dbexcpException {
        if (!parseOptionalTerm(214)) {
            return false;
        }

        expInterface curr_ex = parseExpression();
        // Each WHEN value is compared to the operand, and the same operand expression object is
        // shared by every clause.
        bexpEquals searchClause = new bexpEquals();

        searchClause.addOperand(expressionValue);
        searchClause.addOperand(curr_ex);

        caseExp.addSearchClause(searchClause);

        parseMandatoryTerm(189); //    THEN
        caseExp.addPotentialResult(parseExpression());

        return true;
    }

    // parse the else-case search clause

    private void parseElseClause(expCase caseExp) throws dbexcpException {
        dtBase dataType = null;
        expInterface nullValue = null;

        // Without ELSE a typed null is added, so the final result always exists and the
        // clause/result layout stays k and k + 1.
        if (parseOptionalTerm(67)) { //      ELSE
            nullValue = parseExpression();
        } else {
			// explicit null value in CaseNull

            dataType = new dtString(null);
            dataType.setSQLType(12);
            nullValue = new expNull(dataType);
        }
        caseExp.addPotentialResult(nullValue);
    }

    private expCase parseNullifExpression() throws dbexcpException {
        if (!parseOptionalTerm(323)) { // NULLIF
            return null;
        }

        // MUST have "(" or it's not nullif. Might be user col.

        if (parseOptionalTerm(514)) { //  "("
            incDecExpParensCount(1);

            bexpEquals if_equals_exp = new bexpEquals();
            // NULLIF(a, b) becomes a CASE with clause a = b and results [NULL, a], mirroring CASE
            // WHEN a = b THEN NULL ELSE a END; the first operand object appears in both the
            // comparison and the final result.
            expInterface first = parseExpression();

            if_equals_exp.addOperand(first);

            parseMandatoryTerm(505); // ,

            expInterface second = parseExpression();

            if_equals_exp.addOperand(second);

            expCase firmUpCaseExp = new expCase();
            firmUpCaseExp.addSearchClause(if_equals_exp);

            dtString nullString = new dtString(null);
            nullString.setSQLType(12);

            expNull nullExp = new expNull(nullString);

            firmUpCaseExp.addPotentialResult(nullExp);
            firmUpCaseExp.addPotentialResult(first);
            parseMandatoryTerm(526); // )
            incDecExpParensCount(-1);

            return firmUpCaseExp;
        } else { // might be user col
            // Puts back the token read where '(' was expected, so NULLIF can still be read as a
            // column name by a later alternative.
            parseUnwind();

            return null;
        }
    }

    private expCase parseCoalesceExpression() throws dbexcpException {
        if (!parseOptionalTerm(322)) { // COALESCE

            return null;
        }

        // MUST have "(" or it's not coalesce. Might be user col.

        if (parseOptionalTerm(514)) { // "("
            incDecExpParensCount(1);

            expCase firmUpCaseExp = new expCase();
            // COALESCE(a, b, c) becomes clauses [a IS NOT NULL, b IS NOT NULL] and results [a, b,
            // c]; the last argument has no clause and fills the final result slot.
            expInterface valexp = parseExpression();

            // Need something to obtain first bexp

            bexpIsNotNull paren_if_not_null_exp = new bexpIsNotNull();

            paren_if_not_null_exp.addOperand(valexp);
            firmUpCaseExp.addSearchClause(paren_if_not_null_exp);
            firmUpCaseExp.addPotentialResult(valexp);
            // The mandatory comma means at least two arguments are required.
            parseMandatoryTerm(505); // ,

            while (true) {
                expInterface next_exp = parseExpression();

                // A following comma means this argument is not the last, so it gets its own IS NOT
                // NULL clause; the argument before ')' becomes the final result only.
                if (parseOptionalTerm(505)) { // ,
                    bexpIsNotNull if_not_null_exp = new bexpIsNotNull();

                    if_not_null_exp.addOperand(next_exp);
                    firmUpCaseExp.addSearchClause(if_not_null_exp);
                    firmUpCaseExp.addPotentialResult(next_exp);
                } else {
                    firmUpCaseExp.addPotentialResult(next_exp);
                    parseMandatoryTerm(526); // )
                    incDecExpParensCount(-1);

                    break;
                }
            }

            return firmUpCaseExp;
        } else {
            // Same fallback as NULLIF: without '(' the name is left for the column parser.
            parseUnwind();

            return null;
        }
    }
}
