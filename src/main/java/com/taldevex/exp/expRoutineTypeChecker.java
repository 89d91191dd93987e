/*
 * Type checks a routine call, rejecting one without a resolved routine with error 25006. For
 * routine type 86, it builds the expression's result data from the declared return type and sets
 * its scale, its SQL type and its precision from the type's length. For text type codes 1, 12 and
 * 40, the result gets the collator of the last operand that has one. Failing that, it gets a
 * collator built from the database's locale.language and locale.country properties.
 */
package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defDataType;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtInterface;
import com.taldevex.session.sessionManager;
import com.taldevex.tcheck.tcheckChecker;

import java.text.Collator;
import java.util.Locale;

public class expRoutineTypeChecker implements tcheckChecker
{
	public void typeCheck(Object o) throws dbexcpException
	{
		expRoutine op = (expRoutine)o;
		if (op.getRefRoutine() == null)
			throw new dbexcpException(25006, "function in this syntax");

		expBase opBase = (expBase) op;
        if (op.getRefRoutine().getRoutine().getRoutineType() == 86) {
            defDataType type = op.getRefRoutine().getReturnDataType();
            int typeT = type.getType();
            dtInterface result = dtBase.generateDataForSQLDataType(typeT);
            switch (typeT)             {

                case 1  : 
                case 12  :
                case 40   :
                    Collator collator = null;
                    // Traverse the operands, take the last one that has an assigned collator
                    int n = op.getNumberOfOperands();
                    // Later operands override earlier ones, so with collators on operands 0 and 2
                    // the one from operand 2 is used; null operands and operands without data are
                    // skipped.
                    for (int i = 0; i < n; i++) {
                        expInterface expOp = op.getOperand(i);
                        if (expOp != null) {
                            dtInterface opData = expOp.getData();
                            if (opData != null) {
                                Collator opCollator = opData.getCollator();
                                if (opCollator != null) {
                                    collator = opCollator;
                                }
                            }
                        }
                    }
                    // If we found a suitable collator, assign it to the result
                    if (collator != null) {
                        result.setCollator(collator);
                    } else { // if we couldn't find a suitable one, get the db props default
                        String language = sessionManager.getCurrentDatabase().getDbProps()
                            .getStrValue("locale.language");
                        String country  = sessionManager.getCurrentDatabase().getDbProps()
                            .getStrValue("locale.country");
                        // If either property is missing, this step sets no collator on the result.
                        if (language != null && country != null) {
                            // Language is lower-cased and country upper-cased before building the
                            // locale, e.g. "EN" and "us" give en_US.
                            result.setCollator(Collator.getInstance(
                                new Locale(language.toLowerCase(), country.toUpperCase())));
                        }
                    }
                break;

                default: 
                break;
            }
            // The new data replaces the expression's data before scale, precision and SQL type are
            // applied to it; calls of other routine types leave the data untouched.
            opBase.setData(result);
            result.setScale(type.getScale());
            result.setPrecision(type.getLength());
            result.setSQLType(type.getType());
        }
	}


}
