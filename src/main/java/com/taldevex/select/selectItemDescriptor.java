/*
 * Builds the column metadata for a select's result set. It walks the select-list expressions of
 * the top query expression alongside their name strings and builds one apiResultMetaData per item,
 * kept in list order. Column references take schema, table, type, length, nullability and identity
 * from the referenced column definition. Any other expression takes its type from its data value
 * and gets empty schema and table names. Both paths then remap certain type and scale pairs,
 * derive the type name, class name and signedness through utilSQL, and number the positions from
 * zero before the items are added to the command.
 */
package com.taldevex.select;

import com.taldevex.api.apiResultMetaData;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumn;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtString;
import com.taldevex.exp.expBase;
import com.taldevex.exp.expCast;
import com.taldevex.exp.expColumn;
import com.taldevex.qexp.qexpQueryTop;
import com.taldevex.ref.refTable;
import com.taldevex.session.sessionManager;
import com.taldevex.util.utilSQL;

import java.sql.DatabaseMetaData;
import java.sql.Types;

/** 
 * Builds the result meta data for the select statement.
 * 
 *
 */
public class selectItemDescriptor {

    /** 
    * Constructor
    *
    */
    public selectItemDescriptor() {
    } // end selectItemDescriptor()

    /** 
    * Builds the result meta data of the select statement in the compiler
    * context and adds the resulting apiResultMetaData objects to the
    * select command.
    * 
    * @param compileContext Compile time information holding the command.
    */
    public void buildSelectItemDescriptor(compileContext compileContext)
            throws dbexcpException {
        selectCommand command =
                (selectCommand) compileContext.getCommand();

        selectCommand defined =
                (selectCommand) compileContext.getCommand();

        // The descriptors are first gathered into a separate list by buildItemDescriptorList and
        // only then appended to the command, one by one, in select-list order.
        collxnIEnumerator itemList =
                buildItemDescriptorList((qexpQueryTop) command.getQueryExp());

        while (itemList.hasMoreElements()) {
            command.addItemDescriptor((apiResultMetaData) itemList.
                    nextElement());
        }
    } // end buildSelectItemDescriptor()

    /** 
    * Protected method to build the meta data for the select statement.
    * 
    * @param queryExp The top level query specification.
    * 
    * @return A list of result meta data items for the query expression.
    */
    protected collxnIEnumerator buildItemDescriptorList(qexpQueryTop queryExp)
            throws dbexcpException {
        collxnVector tempItems = new collxnVector();

        // Select list expressions and their names
        collxnIEnumerator expressions = queryExp.expressions();
        // This enumeration runs in step with the expressions: each branch below consumes exactly
        // one name per expression, so the two stay aligned.
        collxnIEnumerator expressionNames = queryExp.expressionStrings();

        int pos = 0;
        int precision = 0;
        int scale = 0;
        int displaySize = 0;
        defColumn col = null;
        expBase itemExp = null;

        refTable table;

        while (expressions.hasMoreElements()) {
            apiResultMetaData itemDescriptor = new apiResultMetaData();
            itemExp = (expBase) expressions.nextElement();

            // A non-null correlation name always overrides the column or expression name chosen
            // below.
            String correlationString = itemExp.getCorrelationName();

            int columnType;

            int columnScale;

            // Only direct column references take the definition-based path; a column wrapped in
            // any other expression falls to the else branch.
            if (itemExp instanceof expColumn) {
                col = ((expColumn) itemExp).getColumnRef().getRefDefColumn();

                table = ((expColumn) itemExp).getColumnRef().getTableRef();

                itemDescriptor.setSchemaName(table.getSchemaName().getStringValue());

                itemDescriptor.setTableName(
                        table.getTableName().getStringValue());

                if (correlationString == null)
                    itemDescriptor.setColumnName((((expColumn) itemExp).
                            getColumnName().getStringValue()));
                else
                    itemDescriptor.setColumnName(correlationString);

                columnType = col.getColumnType();
                columnScale = col.getColumnScale();
                precision = col.getColumnLength();

                itemDescriptor.setColumnLabel(itemDescriptor.
                        getColumnName());

                itemDescriptor.setColumnDisplaySize(utilSQL.columnDisplaySize(col,
                        itemExp));

                // The item is reported nullable when the column allows nulls or when its table is
                // null-instantiated; otherwise it is reported as having no nulls.
                itemDescriptor.setColumnNullable(
                        (col.isColumnNullable() ||
                                table.isNullInstantiatedTable()) ?
                                DatabaseMetaData.columnNullable :
                                DatabaseMetaData.columnNoNulls);

                itemDescriptor.setColumnAutoIncrement(col.isIdentity());
                col = null;
                table = null;

                // Skip the name of this expression
                expressionNames.nextElement();

            } else {
                itemDescriptor.setSchemaName(new String(""));

                itemDescriptor.setTableName(new String(""));

                // The name is consumed even when a correlation name or cast operand name ends up
                // being used, keeping the name enumeration aligned.
                String columnName = (String) expressionNames.nextElement();

                // Without a correlation name, a cast inserted by the type checker around a column
                // reports the underlying column's name instead of the expression string.
                if (correlationString == null)
                    if ((itemExp instanceof expCast) &&
                            (((expCast) itemExp).getAddedByTypeChecker()) &&
                            (((expCast) itemExp).getOperand(0) instanceof expColumn))
                        itemDescriptor.setColumnName((((expColumn) ((expCast) itemExp).
                                getOperand(0)).getColumnName().getStringValue()));
                    else
                        itemDescriptor.setColumnName(columnName);
                else
                    itemDescriptor.setColumnName(correlationString);

                itemDescriptor.setColumnLabel(itemDescriptor.
                        getColumnName());

                dtInterface data = itemExp.getData();

                // An expression without a data value gets a VARCHAR string of precision 64, stored
                // back on the expression so later users see the same value.
                if (data == null) {
                    data = new dtString(null);
                    data.setSQLType(Types.VARCHAR);
                    data.setPrecision(64);
                    itemExp.setData(data);
                }

                columnType = data.getSQLType();
                columnScale = data.getScale();
                precision = data.getPrecision();
                itemDescriptor.setColumnDisplaySize(itemExp.getDisplaySize());

                // Computed expressions carry no column definition, so their nullability is
                // reported as unknown.
                itemDescriptor.setColumnNullable(DatabaseMetaData.
                        columnNullableUnknown);
            }

            // Every item gets the current database's name, whichever branch built it.
            itemDescriptor.setDatabaseName(
                    new String(sessionManager.getCurrentDatabase().getDatabaseName()));

            // Positions are zero-based: the first select item gets 0 and the third gets 2.
            itemDescriptor.setColumnPosition(pos++);

            // For example, type 40 with scale 1 becomes type 124 with scale 0, and type 30 with
            // scale 2 becomes type 122; type 30 with scale 5 keeps its type but its scale is still
            // reset to 0.
            if ((columnType == 40) &&
                    (columnScale == 1)) {
                columnType = 124;
                columnScale = 0;
            } else if ((columnType == 30) &&
                    (columnScale > 0)) {
                if (columnScale == 1)
                    columnType = 121;
                else if (columnScale == 2)
                    columnType = 122;
                else if (columnScale == 3)
                    columnType = 123;
                columnScale = 0;
            }

            itemDescriptor.setColumnType(columnType);

            // The scale is kept only for types utilSQL reports as numeric and is 0 for all others.
            itemDescriptor.setColumnScale(
                    utilSQL.isTypeNumeric(columnType) ? columnScale : 0);

            itemDescriptor.setColumnPrecision(precision);

            // Type name
            itemDescriptor.setColumnTypeName(utilSQL.getTypeName(columnType));

            // Class name
            itemDescriptor.setColumnClassName(utilSQL.getTypeClassName(columnType));

            // Signedness follows the same numeric test, using the type after remapping.
            itemDescriptor.setColumnSigned(utilSQL.isTypeNumeric(columnType));

            tempItems.addElement(itemDescriptor);

            itemDescriptor = null;
            itemExp = null;
        }
        return tempItems.elements();
    } // end buildItemDescriptorList

} // end selectItemDescriptor
