package com.taldevex.exp;

import java.sql.Types;

import com.taldevex.collxn.collxnIntToObjHashtable;

/**
 * SQL Function Table Hashtable container
 */
public class expSQLFunctionTable
{

    //one hash table for all the SQL functions
    private collxnIntToObjHashtable functionTable =
            new collxnIntToObjHashtable(40);


    /**
     * Constructor
     */
    public expSQLFunctionTable()
    {
        //register SQL built-in functions in the
        //function table
        addLowerFunction();
        // Each call registers one expTableFunction keyed by its id, with a null factory. lookup
        // fills the factory in later, so every id registered here needs a matching case in
        // assignFactory. The initial table size of 40 covers the 31 functions registered here.
        addUpperFunction();
        addTrimFunction();
        addAbsFunction();
        addSubstringFunction();
        addConcatFunction();
        addExtractDatetimeFunction();
        addPositionFunction();
        addCharLengthFunction();
        addOctetLengthFunction();
        addCurrentDateFunction();
        // SYSDATE, SYSTIME and SYSTIMESTAMP are registered with the same operand count, datatype
        // and return type as their CURRENT_ counterparts. assignFactory gives each pair the same
        // factory class, so only the ids differ.
        addSysDateFunction();
        addCurrentTimeFunction();
        addSysTimeFunction();
        addCurrentTimestampFunction();
        addSysTimestampFunction();
        // CURRENT_USER through CURRENT_LSN take no operands and share one datatype value and a
        // VARCHAR return type. They differ only by id and factory.
        addCurrentUserFunction();
        addCurrentDatabaseFunction();
        addCurrentPathFunction();
        addCurrentSchemaFunction();
        addCurrentSessionFunction();
        // CURRENT_LSN is served by expCurrentTxnStartBookmarkFactory in assignFactory, not by a
        // factory named after the function.
        addCurrentLSNFunction();
        addLengthFunction();
        addSqrtFunction();
        addLocateFunction();
        addModFunction();
        //add System/Aggregate Functions
        addCountFunction();
        // MIN, MAX, SUM and AVG register the return type 120 instead of a java.sql.Types constant,
        // while COUNT registers INTEGER.
        addMinFunction();
        addMaxFunction();
        addSumFunction();
        addAvgFunction();
    }

    /**
     * Add the constant CURRENT_DATE Function
     */
    public void addCurrentDateFunction()
    {
        //data flow is initialized from the parsetree
        //SQLFunction will use the char size object if empty
        addGenericFunction(45, null, 0,
                           -6, 0, Types.DATE);
    }

    /**
     * Add the constant SYSDATE Function
     */
    public void addSysDateFunction()
    {
        //data flow is initialized from the parsetree
        //SQLFunction will use the char size object if empty
        addGenericFunction(254, null, 0,
                           -6, 0, Types.DATE);
    }

    /**
     * Add the constant CURRENT_TIME Function
     */
    public void addCurrentTimeFunction()
    {
        //data flow is initialized from the parsetree
        //SQLFunction will use the char size object if empty
        addGenericFunction(47, null, 0,
                           -7, 0, Types.TIME);
    }

    /**
     * Add the constant SYSTIME Function
     */
    public void addSysTimeFunction()
    {
        //data flow is initialized from the parsetree
        //SQLFunction will use the char size object if empty
        addGenericFunction(255, null, 0,
                           -7, 0, Types.TIME);
    }

    /**
     * Add the constant CURRENT_TIMESTAMP Function
     */
    public void addCurrentTimestampFunction()
    {
        //data flow is initialized from the parsetree
        //SQLFunction will use the char size object if empty
        addGenericFunction(48, null, 0,
                           -13, 0, Types.TIMESTAMP);
    }

    /**
     * Add the constant SYSTIMESTAMP Function
     */
    public void addSysTimestampFunction()
    {
        //data flow is initialized from the parsetree
        //SQLFunction will use the char size object if empty
        addGenericFunction(256, null, 0,
                           -13, 0, Types.TIMESTAMP);
    }

    /**
     * Add the constant CURRENT_USER Function
     */
    public void addCurrentUserFunction()
    {
        //data flow is initialized from the parsetree
        //SQLFunction will use the char size object if empty
        addGenericFunction(49, null, 0,
                           -30, 0, Types.VARCHAR);
    }

    /**
     * Add the constant CURRENTDATABASE Function
     */
    public void addCurrentDatabaseFunction()
    {
        //data flow is initialized from the parsetree
        //SQLFunction will use the char size object if empty
        addGenericFunction(243, null, 0,
                           -30, 0, Types.VARCHAR);
    }

    /**
     * Add the constant CURRENT_PATH Function
     */
    public void addCurrentPathFunction()
    {
        //data flow is initialized from the parsetree
        //SQLFunction will use the char size object if empty
        addGenericFunction(46, null, 0,
                           -30, 0, Types.VARCHAR);
    }

    /**
     * Add the constant CURRENT_SCHEMA Function
     */
    public void addCurrentSchemaFunction()
    {
        //data flow is initialized from the parsetree
        //SQLFunction will use the char size object if empty
        addGenericFunction(244, null, 0,
                           -30, 0, Types.VARCHAR);
    }

    /**
     * Add the constant CURRENT_SESSION Function
     */
    public void addCurrentSessionFunction()
    {
        //data flow is initialized from the parsetree
        //SQLFunction will use the char size object if empty
        addGenericFunction(245, null, 0,
                           -30, 0, Types.VARCHAR);
    }

    /**
     * Add the constant CURRENT_LSN Function
     */
    public void addCurrentLSNFunction()
    {
        //data flow is initialized from the parsetree
        //SQLFunction will use the char size object if empty
        addGenericFunction(264, null, 0,
                           -30, 0, Types.VARCHAR);
    }

    /**
     * Add Extract Function
     */
    public void addExtractDatetimeFunction()
    {
        //INT result constant objects for the SQLFunction object
        addGenericFunction(76, null, 2,
                           -38, 0, Types.INTEGER);
    }

    /**
     * Add the concatenation Function
     */
    public void addConcatFunction()
    {
        //data flow determined by bexpConcat
        //number of operands for concat does not have to exact
        addGenericFunction(-506, null, 2,
                           1, 1, 1);
    }

    /**
     * Add the LOCATE Function
     */
    public void addLocateFunction()
    {
        //INT result constant objects for the SQLFunction object
        addGenericFunction(284, null, 3,
                           -38, 0, Types.INTEGER);
    }

    /**
     * Add the lower Function
     */
    public void addLowerFunction()
    {
        //data flow is determined by Datatype for this type
        //of function character
        addGenericFunction(222, null, 1,
                           1, 1, 1);
    }

    /**
     * Add the upper Function
     */
    public void addUpperFunction()
    {
        //data flow is determined by Datatype for this type
        //of function character
        addGenericFunction(221, null, 1,
                           1, 1, 1);
    }

    /**
     * Add the abs Function
     */
    public void addAbsFunction()
    {
        //data flow is determined by Datatype for this type
        //of function numeric
        addGenericFunction(1, null, 1,
                           1, 1, Types.DECIMAL);
    }

    /**
     * Add the length Function
     */
    public void addLengthFunction()
    {
        //INT result constant objects for the SQLFunction object
        addGenericFunction(281, null, 1,
                           -38, 0, Types.INTEGER);
    }

    /**
     * Add the trim Function
     */
    public void addTrimFunction()
    {
        //data flow is determined by Datatype for this type
        //of function character
        addGenericFunction(198, null, 2,
                           2, 2, 1);
    }

    /**
     * Add the substring Function
     */
    public void addSubstringFunction()
    {
        //data flow is determined by bexpSubstring
        addGenericFunction(185, null, 3,
                           1, 1, 1);
    }

    /**
     * Add the sqrt Function
     */
    public void addSqrtFunction()
    {
        //data flow is determined by Datatype for this type
        //of function numeric
        addGenericFunction(285, null, 1,
                           1, 1, Types.FLOAT);
    }

    /**
     * Add the position Function
     */
    public void addPositionFunction()
    {
        //data flow is initialized from the parsetree
        //SQLFunction
        addGenericFunction(144, null, 2,
                           -38, 0, Types.INTEGER);
    }

    /**
     * Add the char_length Function
     */
    public void addCharLengthFunction()
    {
        //INT result constant objects for the SQLFunction object
        addGenericFunction(29, null, 1,
                           -38, 0, Types.INTEGER);
    }

    /**
     * Add the octet_length Function
     */
    public void addOctetLengthFunction()
    {
        //INT result constant objects for the SQLFunction object
        addGenericFunction(130, null, 1,
                           -38, 0, Types.INTEGER);
    }

    /**
     * Add the count Function
     */
    public void addCountFunction()
    {
        //INT result constant objects for the aggregate function
        addGenericFunction(40, null, 1,
                           -38, 0, Types.INTEGER);
    }

    /**
     * Add the min Function
     */
    public void addMinFunction()
    {
        //result constant objects of any type for the aggregate function
        addGenericFunction(118, null, 1,
                           -38, 0, 120);
    }

    /**
     * Add the max Function
     */
    public void addMaxFunction()
    {
        //result constant objects of any type for the aggregate function
        addGenericFunction(117, null, 1,
                           -38, 0, 120);
    }

    /**
     * Add the sum Function
     */
    public void addSumFunction()
    {
        //result constant objects of any type for the aggregate function
        addGenericFunction(186, null, 1,
                           -38, 0, 120);
    }

    /**
     * Add the avg Function
     */
    public void addAvgFunction()
    {
        //result constant objects of any type for the aggregate function
        addGenericFunction(14, null, 1,
                           -38, 0, 120);
    }

    /**
     * Add the mod Function
     */
    public void addModFunction()
    {
        //returns to the client as INT
        addGenericFunction(120, null, 2,
                           -38, 0, Types.INTEGER);
    }

    /* Search for the function id in the list
     * and return a table function, assigning its
     * factory on first use
     */
    public expTableFunction lookup(int idVal)
    {
        expTableFunction funcPtr;

        // idVal is expected to be one of the ids registered by the constructor, because the entry
        // found here is used directly.
        funcPtr = (expTableFunction) functionTable.get(idVal);

        // The factory is created on the first lookup of an entry and reused on later lookups. If
        // assignFactory has no case for the id, the factory stays null and this branch runs again
        // on every lookup.
        if (funcPtr.getFactory() == null)
        {
            //factory not assigned yet
            assignFactory(funcPtr);
        }

        return funcPtr;
    }


    /* Return the table holding all registered functions
     */
    public collxnIntToObjHashtable getTable()
    {
        // This returns the live table, so entries added and factories set through it are what
        // lookup sees.
        return functionTable;
    }


    /* Adding a function to the repository
     * for compile time
     */
    public void addGenericFunction(int id, expISQLFunctionFactory factory,
                                   int numOperands, int datatype,
                                   int AGWindowSize, int returnType)
    {
        // The factory is stored as given. Every registration in this class passes null, which
        // leaves the choice to assignFactory on first lookup.
        expTableFunction tableFunc = new expTableFunction(id,
                                                          factory,
                                                          numOperands,
                                                          datatype,
                                                          AGWindowSize,
                                                          returnType);

        functionTable.put(id, tableFunc);
    }


    /* Helper routine that assign the correct factory
     * to the function object
     */
    private void assignFactory(expTableFunction funcPtr)
    {
        // The switch is on the function id. Each case puts a new factory instance on this one
        // entry. An id with no case leaves the entry unchanged.
        switch (funcPtr.getFunctionID())
        {
        case 222:
            funcPtr.setFactory(new expLowerCaseFactory());

            break;
        case 221:
            funcPtr.setFactory(new expUpperCaseFactory());

            break;
        case 198:
            funcPtr.setFactory(new expTrimFactory());

            break;
        case 1:
            funcPtr.setFactory(new expAbsFactory());

            break;
        case 185:
            funcPtr.setFactory(new expSubstringFactory());

            break;
        case 506:
            funcPtr.setFactory(new expConcatFactory());

            break;
        case 76:
            funcPtr.setFactory(new expExtractDatetimeFactory());

            break;
        case 144:
            funcPtr.setFactory(new expPositionFactory());

            break;
        case 29:
            funcPtr.setFactory(new expCharLengthFactory());

            break;
        case 130:
            funcPtr.setFactory(new expOctetLengthFactory());

            break;
        case 45:
            funcPtr.setFactory(new expCurrentDateFactory());

            break;
        // SYSDATE uses the CURRENT_DATE factory class. SYSTIME and SYSTIMESTAMP below likewise use
        // the CURRENT_TIME and CURRENT_TIMESTAMP factories.
        case 254:
            funcPtr.setFactory(new expCurrentDateFactory());

            break;
        case 47:
            funcPtr.setFactory(new expCurrentTimeFactory());

            break;
        case 255:
            funcPtr.setFactory(new expCurrentTimeFactory());

            break;
        case 48:
            funcPtr.setFactory(new expCurrentTimestampFactory());

            break;
        case 256:
            funcPtr.setFactory(new expCurrentTimestampFactory());

            break;
        case 49:
            funcPtr.setFactory(new expCurrentUserFactory());

            break;
        case 243:
            funcPtr.setFactory(new expCurrentDatabaseFactory());

            break;
        case 46:
            funcPtr.setFactory(new expCurrentPathFactory());

            break;
        case 244:
            funcPtr.setFactory(new expCurrentSchemaFactory());

            break;
        case 245:
            funcPtr.setFactory(new expCurrentSessionFactory());

            break;
        // Id 264, registered by addCurrentLSNFunction, maps to this factory.
        case 264:
            funcPtr.setFactory(new expCurrentTxnStartBookmarkFactory());

            break;
        case 281:
            funcPtr.setFactory(new expLengthFactory());

            break;
        case 284:
            funcPtr.setFactory(new expLocateFactory());

            break;
        case 285:
            funcPtr.setFactory(new expSqrtFactory());

            break;
        case 40:
            funcPtr.setFactory(new expCountFactory());

            break;
        case 118:
            funcPtr.setFactory(new expMinFactory());

            break;
        case 117:
            funcPtr.setFactory(new expMaxFactory());

            break;
        case 186:
            funcPtr.setFactory(new expSumFactory());

            break;
        case 14:
            funcPtr.setFactory(new expAvgFactory());

            break;
        case 120:
            funcPtr.setFactory(new expModFactory());

            break;
        }
    }
}
