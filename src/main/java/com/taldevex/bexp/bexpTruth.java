package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBoolean;
import com.taldevex.dt.dtInterface;
import com.taldevex.exp.expBase;
import com.taldevex.exp.expInterface;

// Three-valued truth of boolean expressions: TRUE, FALSE and UNKNOWN (a null boolean).
final class bexpTruth
{
    /**
     * Plain codes, not booleans, because UNKNOWN must stay distinct from FALSE.
     */
    static final int FALSE = 0;
    static final int TRUE = 1;
    static final int UNKNOWN = 2;

    private bexpTruth()
    {
    }

    // A new boolean result holder of SQL type BOOLEAN.
    static dtBoolean newResult()
    {
        try
        {
            dtBoolean result = new dtBoolean();
            result.setSQLType(16);
            result.setPrecision(1);
            return result;
        }
        catch (dbexcpException e)
        {
            // The checked exception becomes unchecked, so node constructors can call this without
            // declaring a throw.
            throw new IllegalStateException(e.toString());
        }
    }

    // The result holder of the node, made when it has none.
    static dtBoolean resultOf(expBase node)
    {
        dtInterface data = node.getData();
        // A holder that is not a dtBoolean or has no buffer bytes cannot hold the result, so a new
        // one is attached.
        if (!(data instanceof dtBoolean) || data.getBufferRange() == null
            || data.getBufferRange().getLength() < 1)
        {
            data = newResult();
            node.setData(data);
        }
        return (dtBoolean) data;
    }

    // Truth of an evaluated boolean operand; 78002 when it is no boolean.
    static int truthOf(expInterface operand) throws dbexcpException
    {
        dtInterface data = operand.getData();
        if (data == null || data.isNull())
        {
            return UNKNOWN;
        }
        // Tested after the null check, so a null value of any type is UNKNOWN and not 78002.
        if (!(data instanceof dtBoolean))
        {
            throw new dbexcpException(78002);
        }
        return ((dtBoolean) data).getBooleanValue() ? TRUE : FALSE;
    }

    static void set(dtBoolean result, int truth) throws dbexcpException
    {
        if (truth == UNKNOWN)
        {
            // UNKNOWN is stored as a null boolean, which truthOf reads back as UNKNOWN.
            result.setNull(true);
        }
        else
        {
            result.setBooleanValue(truth == TRUE);
        }
    }

    // The negation of a boolean operand: its own not() for a boolean expression, else a NOT
    // over it.
    static bexpInterface negate(expInterface operand) throws dbexcpException
    {
        if (operand instanceof bexpInterface)
        {
            return ((bexpInterface) operand).not();
        }
        bexpNot notNode = new bexpNot();
        notNode.addOperand(operand);
        return notNode;
    }
}
