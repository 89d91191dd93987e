package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBinary;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtLob;

import java.io.ByteArrayInputStream;

/**
 * Operator used to cast between lobs and binaries: to CLOB (40) or BLOB (30) a lob of the same
 * type is passed through, any other lob or a BINARY is read as a stream into a new lob; to
 * BINARY (121) the lob's bytes are taken, and must fit the target length (25201 otherwise).
 */
public class castLob extends castBase
{
    private int resultDataType;

    public castLob(int resultDataType)
    {
        this.resultDataType = resultDataType;
    }

    public int getResultDataType()
    {
        return resultDataType;
    }

    public void evaluateOperator() throws dbexcpException
    {
        dtInterface source = getSourceData();
        dtInterface result;
        if (resultDataType == 121)
        {
            if (isSourceNull())
            {
                result = new dtBinary(null);
            }
            else
            {
                // A lob gives its own bytes; any other source gives the bytes of its buffer range.
                byte[] bytes = (source instanceof dtLob)
                    ? ((dtLob) source).getBytes()
                    : source.getBufferRange().getBytes();
                int length = getResultLength();
                // A length of 0 means no limit. A 100-byte value cast to BINARY(50) raises 25201,
                // and the message shows only the first 32 bytes.
                if (length > 0 && bytes.length > length)
                {
                    throw new dbexcpException(25201, dtBinary.convertToString(bytes, 0,
                        Math.min(bytes.length, 32)));
                }
                result = new dtBinary(bytes);
            }
        }
        else if (isSourceNull())
        {
            dtLob lob = new dtLob();
            lob.setNullBufferRange();
            result = lob;
        }
        else if (source instanceof dtLob && source.getSQLType() == resultDataType)
        {
            // The source object itself becomes the result, uncopied; its SQL type and collator are
            // left untouched.
            setData(source);
            return;
        }
        else if (source instanceof dtLob)
        {
            // The source precision is passed as the stream length.
            result = new dtLob(source.getInputStream(), source.getPrecision());
        }
        else
        {
            byte[] bytes = source.getBufferRange().getBytes();
            result = new dtLob(new ByteArrayInputStream(bytes), bytes.length);
        }
        result.setSQLType(resultDataType);
        // Source can be null only on a null path; the null result then keeps its default collator.
        if (source != null)
        {
            result.setCollator(source.getCollator());
        }
        setData(result);
    }
}
