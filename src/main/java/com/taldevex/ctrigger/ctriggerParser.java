package com.taldevex.ctrigger;

import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defTrigger;
import com.taldevex.parse.parseDDL;
import com.taldevex.parse.parseSavePoint;
import com.taldevex.parse.parseToken;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.ref.refTable;

/**
 * This is the parser for CREATE TRIGGER command.
 *
 */

public class ctriggerParser extends parseDDL
{
    /**
     * Which transition aliases have already been given in the REFERENCING clause.
     */
    private boolean oldRowSeen = false;
    private boolean oldTableSeen = false;
    private boolean newRowSeen = false;
    private boolean newTableSeen = false;

	public void parseCommand() throws dbexcpException
	{
		// Create an ctriggerCommand
		ctriggerCommand triggerCommand = new ctriggerCommand();
		// The command is registered before parsing so the definer can read it from the context.
		setCommand(triggerCommand);

		defTrigger definition = triggerCommand.getDefinition();

		// Pass the Trigger name, and table name to the definition.
		definition.setTriggerName(parseDDLSchemaObjectName());

		// Parse <time>
		parseTime(definition);

		// Parse <event>
		parseEvent(definition);

		// Parse 'ON'
		parseMandatoryTerm ( 134 );

		// Parse the table reference. The table is looked up in the definer.
		definition.setTableName(parseTableReference().getDefTableName());

		// Parse <referencing>
		parseReferencing(definition);

		// Parse <granularity>
		parseGranularity(definition);

		// Sanity check of tigger definition
		validateTrigger(definition);

		// Parse 'WHEN'
		// possible BooleanExpr
		parseWhenCondition(definition);

		// Parse <statement>
		parseTriggerBody(definition);

	} // parseCommand method.


	/**
	* Parses trigger body within a Create Trigger command
	*
	* @param definition defTrigger definition object to store trigger body statement in
	*
	* @throws dbexcpException
	*/
	private void parseBodyStatement(defTrigger definition) throws dbexcpException
	{
        parseToken nextToken = parseNextToken();
        // The token is read only to classify the statement and is pushed back by parseUnwind
        // before the statement is parsed for real.
        switch (nextToken.getType())
        {
        // Statement kinds that are not allowed in a trigger body
        case 35:
        case 159:
        case 164:
        case 169:
        case 183:
        	// These statement kinds are rejected in a trigger body with error 10055.
        	throw new dbexcpException(10055);
        case 176:
    			// SET inside a body is accepted only when the time is "B" and the granularity is
    			// "R".
    			if (!(definition.getTime().equalsIgnoreCase("B") &&
    					definition.getGranularity().equalsIgnoreCase("R")))
    			{
    				// SET is only allowed in BEFORE ... FOR EACH ROW triggers
    				Object exArgs[] = new Object[1];
    				exArgs[0] = "SET";
    				throw new dbexcpException(86037, exArgs);
    			}
        	break;
        }
        parseUnwind();
       	// The setter receives each parsed statement in turn, so a multi-statement body calls it
       	// once per statement.
       	definition.setTriggerBody(parseTriggerStatement(nextToken.getType()));
	}

	private void parseEvent(defTrigger definition)
				throws dbexcpException
	{
		// Parse 'DELETE' | 'INSERT' | 'UPDATE'

		if(parseOptionalTerm(59))
		{
			definition.setEvent("D");
		}
		else if(parseOptionalTerm(101))
		{
			definition.setEvent("I");
		}
		else
		{
			// Anything other than DELETE or INSERT must be UPDATE, or parsing fails here.
			parseMandatoryTerm(206);
			definition.setEvent("U");

			// Parse ( 'OF' column_list )?
			if(parseOptionalTerm(131) )
			{
				definition.setColumnList(parseColumnList());
				definition.setIsColumnListImplicit(false);
			}
			else
			{
				// An UPDATE without OF marks the column list implicit; DELETE and INSERT leave the
				// flag unset.
				definition.setIsColumnListImplicit(true);
			}
		}
	}

	private void parseGranularity(defTrigger definition)
				throws dbexcpException
	{
		// Parse 'FOR' 'EACH'
		if (parseOptionalTerm(82))
		{
			parseMandatoryTerm(66);

			// Parse 'ROW' | 'STATEMENT'
			if (parseOptionalTerm(167))
			{
				definition.setGranularity("R");
			}
			else
			{
				parseMandatoryTerm(184);
				definition.setGranularity("S");
			}
		}
		else
		{	// use STATEMENT as the default
			// Without FOR EACH the trigger is a statement trigger.
			definition.setGranularity("S");

		}
	}

	private void parseReferencing(defTrigger definition)
				throws dbexcpException
	{
		// Parse 'REFERENCING'
		if (parseOptionalTerm(157))
		{
			boolean haveCorrelation = true;
			while (haveCorrelation)
			{
				haveCorrelation = false;
				// The same keyword again: put it back and require NEW
				if (parseOptionalTerm(157))
				{
					parseUnwind();
					parseMandatoryTerm(123);
					break;
				}
				else if (parseOptionalTerm(133))
				{
					haveCorrelation = true;
					// The TABLE keyword picks the table alias; without it the alias is a row alias
					// and the ROW keyword is optional in parseTransitionAlias.
					if (parseOptionalTerm(187))
					{
						if (oldTableSeen)
						{
							Object exArgs[] = new Object[1];
							exArgs[0] = "OLD TABLE";
							throw new dbexcpException(10040, exArgs);
						}
						else
						{
							oldTableSeen = true;
							parseTransitionAlias(3, definition);
						}
					}
					else
					{
						if (oldRowSeen)
						{
							Object exArgs[] = new Object[1];
							exArgs[0] = "OLD ROW";
							throw new dbexcpException(10040, exArgs);
						}
						else
						{
							oldRowSeen = true;
							parseTransitionAlias(1, definition);
						}
					}
				}
				else if (parseOptionalTerm(123))
				{
					haveCorrelation = true;
					if (parseOptionalTerm(187))
					{
						if (newTableSeen)
						{
							Object exArgs[] = new Object[1];
							exArgs[0] = "NEW TABLE";
							throw new dbexcpException(10040, exArgs);
						}
						else
						{
							newTableSeen = true;
							parseTransitionAlias(2, definition);
						}
					}
					else
					{
						if (newRowSeen)
						{
							Object exArgs[] = new Object[1];
							exArgs[0] = "NEW ROW";
							throw new dbexcpException(10040, exArgs);
						}
						else
						{
							newRowSeen = true;
							parseTransitionAlias(0, definition);
						}
					}
				}
			}
			// No alias was parsed: NEW is required
			if (!newRowSeen && !oldRowSeen && !newTableSeen && !oldTableSeen)
				parseMandatoryTerm(123);
		}
	}

        private void validateTrigger(defTrigger definition)
            throws dbexcpException {

        /*
         * Sanity check of tigger definition
         * 1. NEW ROW and OLD ROW values are not allowed in statement triggers
         * 2. NEW TABLE and OLD TABLE values are not allowed in before triggers
         * 3. NEW ROW and NEW TABLE values must not be specified for delete trigger
         * 4. OLD ROW and OLD TABLE values must not be specified for insert trigger
         * 5. NEW TABLE and OLD TABLE values are not allowed in row based triggers
         * 6. Correlation names must be unique
         */
        if (definition.getGranularity().equalsIgnoreCase("S")
                && (newRowSeen || oldRowSeen))
        {
            Object exArgs[] = new Object[1];
            exArgs[0] = "NewRow or OldRow";
        throw new dbexcpException(10041, exArgs);
        }

        // Before triggers cannot specify OLD TABLE or NEW TABLE correlations.
            if (definition.getTime()=="B" && (newTableSeen || oldTableSeen))
            {
                Object exArgs[] = new Object[1];
            exArgs[0] = "NewTable or OldTable";
            throw new dbexcpException(10042, exArgs);
            }

        // NEW ROW value must not be specified for delete trigger
        // NEW TABLE value must not be specified for delete trigger
        if (definition.getEvent() == "D")
        {
            if (newRowSeen || newTableSeen)
            {
                Object exArgs[] = new Object[1];
                exArgs[0] = "NewRow or NewTable";
            throw new dbexcpException(10039, exArgs);
            }
            }

        // OLD ROW value must not be specified for insert trigger
        //  OLD TABLE value must not be specified for insert trigger
            else if (definition.getEvent() == "I")
            {
            if (oldRowSeen || oldTableSeen)
            {
            Object exArgs[] = new Object[1];
                exArgs[0] = "OldRow or OldTable";
            throw new dbexcpException(10038, exArgs);
            }
            }

        // Transition tables are not allowed for row based triggers
        if (definition.getGranularity().equalsIgnoreCase("R")
                    && (newTableSeen || oldTableSeen))
            {
                    Object exArgs[] = new Object[1];
                    exArgs[0] = "NewTable or OldTable";
            throw new dbexcpException(10034, exArgs);
            }

        // Correlation names defined should be unique. Two Correlation names
        // cannot be same even in a Create Trigger.
        if (newRowSeen || newTableSeen || oldRowSeen || oldTableSeen)
        {
            // These getters must not return null, since equalsIgnoreCase is called on each value;
            // an empty value is excluded from the clash checks, so two unset aliases never
            // collide.
            String newRValue = definition.getNewRowValue();
            String oldRValue = definition.getOldRowValue();
            String newTValue = definition.getNewTableValue();
            String oldTValue = definition.getOldTableValue();
            if ((newRValue.equalsIgnoreCase(newTValue) && !newRValue.equalsIgnoreCase(""))
                        || (newRValue.equalsIgnoreCase(oldRValue) && !newRValue.equalsIgnoreCase(""))
            || (newRValue.equalsIgnoreCase(oldTValue) && !newRValue.equalsIgnoreCase(""))
            || (oldRValue.equalsIgnoreCase(newTValue) && !oldRValue.equalsIgnoreCase(""))
                        || (oldRValue.equalsIgnoreCase(oldTValue) && !oldRValue.equalsIgnoreCase(""))
            || (newTValue.equalsIgnoreCase(oldTValue) && !newTValue.equalsIgnoreCase("")))
            {
            throw new dbexcpException(10024);
            }
        }


    }   // validateTrigger method


	/* This parses
	 * parseTransitionAlias := optional keywords
	 *							alias
	 */
	private void parseTransitionAlias(int type, defTrigger definition)
				throws dbexcpException
	{
		// Optional keywords before the alias name
		parseOptionalTerm(167);
		// A second optional keyword may appear before the alias name.
		parseOptionalTerm(9);


		// Get the name as resolved id
		String name = parseIdentifier().getStringValue();

		// 0 = new row, 1 = old row, 2 = new table, 3 = old table
		switch(type)
		{
			case 0:
				definition.setNewRowValue(name);
				break;
			case 1:
				definition.setOldRowValue(name);
				break;
			case 2:
				definition.setNewTableValue(name);
				break;
			case 3:
				definition.setOldTableValue(name);
				break;
		}

		// Register the alias for the trigger's table
		getCompileContext().getDefArea().setTriggerAlias(type, name, (refTable)
									(getCompileContext().getDefArea().getTableRefVector().elementAt(0)));
	}

	/*
	 * parseWhen :=	optional WHEN
	 *				BooleanExpr
	 */

	private void parseWhenCondition(defTrigger definition)
				throws dbexcpException
	{
		if (parseOptionalTerm(214))
		{
				parseMandatoryTerm(514);

			// The save point marks the start of the condition, so its tokens can be read again as
			// text after parseBoolExp has consumed them.
			parseSavePoint savePoint = parseGetSavePoint();


			// set the context as expression parser
			setQexpParser(this);

			// We need to set the currentQueryBlock in the companion object
			// because the function in expBuilder use it for their expressions.
			qexpQueryBlock queryBlock = new qexpQueryBlock();
			compileContext queryContext = getCompileContext();
			queryContext.setCurrentQueryBlock(queryBlock);
			// Parse the condition
			definition.setBooleanExpression( parseBoolExp() );

			// we do not permit any subquery in trigger condition
			if (queryBlock.getSubQueryVector().size() != 0)
				throw new dbexcpException(10061);

			queryContext.setCurrentQueryBlock(null);
			// Unwinding returns to the token after the opening parenthesis, where the text is
			// rebuilt.
			parseUnwind(savePoint);

			// Collect the condition text again, token by token
			int numOfParenthesis = 1;
			String searchText = new String("");
			// These first assignments are overwritten at once; only the row aliases are compared
			// against tokens below.
			String oldRValue = definition.getOldTableValue();
			String newRValue = definition.getNewTableValue();
			oldRValue = definition.getOldRowValue();
			newRValue = definition.getNewRowValue();
			parseToken cToken = null;
			boolean done = false;
			while (!done)
			{
				// Check for the end of condition
				if ((parseOptionalTerm(16))||
					(parseOptionalTerm(23))||
					(parseOptionalTerm(210))||
					(parseOptionalTerm(176))||
					(parseOptionalTerm(275)))
				{
					// Put back the keyword and the closing parenthesis before it
						parseUnwind();
						parseUnwind();
					done =true;
				}
				else if (parseOptionalTerm(526))
				{
					// The count starts at 1 for the opening parenthesis already consumed, so a
					// closing one at depth 1 ends the condition.
					if (numOfParenthesis<=1)
					{
						// we reached the end
						// Unwind Close Parenthesis
						parseUnwind();
						done =true;
					}
					else
					{
						searchText += " "+")";
						numOfParenthesis--;
					}
				}
				else if (parseOptionalTerm(514))
				{
					searchText += " "+"(";
					numOfParenthesis++;
				}
				else if (parseOptionalTerm(520))
				{
					cToken = parseNextToken();
					String temp = cToken.getStringValue();
					// A qualified name is rebuilt without spaces around the dot, for example "
					// N.C" from N . C.
					searchText += "."+temp;
				}
				else
				{
					cToken = parseNextToken();
					String tempValue = cToken.getStringValue();
					if (cToken.getType()==603)
					{
						// Token type 603 is written back quoted and without a leading space.
						searchText +="'"+cToken.getStringValue()+"'";
					}
					else
					{
						if (tempValue.equalsIgnoreCase(oldRValue) || tempValue.equalsIgnoreCase(newRValue))
						{
							// Using a row alias in the condition of a statement trigger is
							// rejected here.
							if (definition.getGranularity().equalsIgnoreCase("S"))
							{
								throw new dbexcpException(10033);
							}
						}
						searchText += " "+ (cToken.getStringValue());
					}
				}
			}

			// Drop out of condiftion
			definition.setSearchText(searchText);
			// The final closing parenthesis of the condition is consumed after the text is stored.
			parseMandatoryTerm(526);
		}	// Parsing the Boolean Expression
	}

	/* Parses
	 * parseTime := BEFORE | AFTER
	 */
	private void parseTime( defTrigger definition )
				throws dbexcpException
	{
		// Parse 'BEFORE' Or 'AFTER'
		if( parseOptionalTerm(15) )
			definition.setTime( "B" );
		else
		{
			parseMandatoryTerm( 4 );
			definition.setTime( "A" );
		}
	}


	private void parseTriggerBody(defTrigger definition)
				throws dbexcpException
	{
			// A body opened this way needs the following mandatory keyword and is closed by the
			// end keyword; every statement inside must end with the separator.
			if(parseOptionalTerm(16) )
			{
				parseMandatoryTerm(12);
				while (true)
				{
					if(parseOptionalTerm(69) )
					{
						// The end keyword is pushed back so the mandatory match after the loop
						// consumes it.
						parseUnwind();
						break;
					}
					parseBodyStatement(definition);
					parseMandatoryTerm(527);
				}
				parseMandatoryTerm( 69);
			}
			else
			{
				// Single statement trigger
				parseBodyStatement( definition );
			}
	}


}	// ctriggerParser
