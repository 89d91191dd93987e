package com.taldevex.returnf;

import com.taldevex.api.apiResultMetaData;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandDMLDQL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defParameter;
import com.taldevex.def.defRoutine;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expRoutine;
import com.taldevex.session.sessionManager;
import com.taldevex.tcheck.tcheckContainerArray;
import com.taldevex.util.utilSQL;

/** 
 *
 * The returnfCommand class represents a return statement. It evaluates the
 * routine expression of the statement and describes the values it returns.
 * 
 *
 */
public class returnfCommand extends commandDMLDQL implements tcheckContainerArray {

    // This is a vector of result meta data descriptors.
    private collxnVector itemDescriptors = null;

    // ReferenceExpression associated with the return statement.
    private expInterface expression = null;

    // Whether the value of the return statement has already been returned.
    private boolean valueAlreadyReturned = false;

    public returnfCommand()
            throws dbexcpException {
        super();
        expression = null;
        // Creates a vector of result meta data descriptors.
        itemDescriptors = new collxnVector();
    } // end default constructor

    /* 
    * Execute this statement.
    */
    public void execute()
            throws dbexcpException {
        // The expression must be set before execution, because a null expression fails here.
        expression.evaluate();
    } // end execute()

    /* 
    * @return value of intermediate return flag.
    */
    public boolean getValueAlreadyReturned() {
        return valueAlreadyReturned;
    } // end getValueAlreadyReturned()

    /* 
    * @param valueAlreadyReturned.
    */
    public void setValueAlreadyReturned(boolean valueAlreadyReturned) {
        this.valueAlreadyReturned = valueAlreadyReturned;
    } // end setValueAlreadyReturned()

    /** 
	*@return returnfId denoting a return statement.
	*/
    public int getCommandId() {
        return 25;
    } // end getCommandId()

    /* 
    * @return ReferenceExepression associated with this return statement.
    */
    public expInterface getExpression() {
        return expression;
    } // end getExpression()

    /* 
    * This method allows templatized type checking of statements
    * without knowing about type of statement.
    * 
    * @return Array containing the expression of this statement.
    */
    public Object[] getTypeCheckArray() {
        return new Object[]{
            expression};
    } // end getTypeCheckArray()

    /* 
    * Release any acquired resources.
    */
    public void releaseResources() {
        // Only the returned flag is reset, while the descriptors built at compile time stay, so
        // the command can run again.
        valueAlreadyReturned = false;
    } // end releaseResources()

    /* 
    * Sets the expression associated with this return statement.
    */
    public void setExpression(expInterface expression) {
        this.expression = expression;
    } // end setExpression()
    /* 
    * @return 1 denoting that only one result is returned.
    */
    public int getResultSetCount() {
        return 1;
    } // end getResultSetCount
    /*
    * @return true denoting that a result set is returned.
    */
    public boolean getResultSetExist() {
        return true;
    } // end getResultSetExist

    /* 
    * Gives describe information for result set. Elements in the enumeration
    * are of type apiResultMetaData.
    */
    public collxnIEnumerator describe(int index)
            throws dbexcpException {
        // An index equal to the number of descriptors passes this check, and any index in range
        // returns the whole list, not one entry.
        if (index > itemDescriptors.size()) {
            Object args[] = new Object[1];

            args[0] = new Integer(index).toString();

            throw new dbexcpException(25012, args);
        }

        return itemDescriptors.elements();
    } // end describe

    /*
    * Gives describe information for result set. Elements in the enumeration
    * for the specified index.
    *
    * @param index 
    */
    public apiResultMetaData getDescribeInfoForIndex(int index)
            throws dbexcpException {
        return (apiResultMetaData) itemDescriptors.elementAt(index);

    } // end getDescribeInfoForIndex()

    /*
    * Gives describe information for result set. Elements in the enumeration
    * are of type api.resultMetaData.
    */
    protected collxnVector getReturnfItemDescriptor() {
        return itemDescriptors;
    } // end getReturnfItemDescriptor()

    /*
    * Adds results meta data descriptor to a vector..
    */
    void addItemDescriptor(apiResultMetaData itemDescriptor) {
        itemDescriptors.addElement(itemDescriptor);
    } // end addItemDescriptor

    /** 
    * Builds the result meta data descriptor from the define.
    * 
    * @return an Enumeration of apiResultMetaData objects.
    */
    public collxnIEnumerator buildItemDescriptorList()
            throws dbexcpException {
        collxnVector tempItems = new collxnVector();

        collxnIEnumerator returnList;
        int pos = 0;
        int precision = 0;
        int scale = 0;
        int displaySize = 0;
        defParameter returnWithColumn = null;
        defRoutine routine;

        // The expression is cast to expRoutine without a check, so a return statement whose
        // expression is of any other kind fails here.
        returnList = ((expRoutine) expression).getRefRoutine().getReturnList();

        while (returnList.hasMoreElements()) {
            apiResultMetaData itemDescriptor = new apiResultMetaData();

            returnWithColumn = (defParameter) returnList.nextElement();
            routine = ((expRoutine) expression).getRefRoutine().getRoutine();

            itemDescriptor.setDatabaseName(sessionManagerInstance().getCurrentSession().getDatabaseName());

            itemDescriptor.setSchemaName(routine.getRoutineSchemaName().getStringValue());

            itemDescriptor.setTableName(routine.getRoutineName().getStringValue());

            itemDescriptor.setColumnName(returnWithColumn.getParameterName().getStringValue());

            itemDescriptor.setColumnLabel(itemDescriptor.getColumnName());

            precision = returnWithColumn.getParameterDataType().getLength();

            int columnType = returnWithColumn.getParameterDataType().getType();

            int columnScale = returnWithColumn.getParameterDataType().getScale();

            // The same type and scale remapping is done for select items, and both places must
            // stay the same so that a routine result and a query column are described alike.
            if ((columnType == 40) &&
                    (columnScale == 1)) {
                columnType = 124;
                columnScale = 0;
            } else if ((columnType == 30) &&
                    (columnScale > 0)) {
                // A type 30 with a scale other than 1, 2 or 3 keeps its type, but its scale is
                // still cleared to zero.
                if (columnScale == 1)
                    columnType = 121;
                else if (columnScale == 2)
                    columnType = 122;
                else if (columnScale == 3)
                    columnType = 123;
                columnScale = 0;
            }

            itemDescriptor.setColumnType(columnType);

            itemDescriptor.setColumnScale(columnScale);

            itemDescriptor.setColumnPrecision(precision);

            // Type name
            itemDescriptor.setColumnTypeName(utilSQL.getTypeName(columnType));

            // Class name
            itemDescriptor.setColumnClassName(utilSQL.getTypeClassName(columnType));

            itemDescriptor.setColumnSigned(utilSQL.isTypeNumeric(columnType));

            // Unlike the select path, no expression is passed, so the display size comes from the
            // parameter's declared type only.
            itemDescriptor.setColumnDisplaySize(utilSQL.columnDisplaySize(returnWithColumn.getParameterDataType(), null));

            // Every returned value is reported as nullable, whatever the routine declares.
            itemDescriptor.setColumnNullable(1);

            // Positions start at zero and follow the order of the routine's return list.
            itemDescriptor.setColumnPosition(pos++);

            tempItems.addElement(itemDescriptor);
        }

        // The list is only returned, and the caller must add it to the command with
        // addItemDescriptor.
        return tempItems.elements();
    } // end buildItemDescriptorList

    private sessionManager sessionManagerInstance() {
        return sessionManager.getSessionManager();
    }

} // end returnfCommand
