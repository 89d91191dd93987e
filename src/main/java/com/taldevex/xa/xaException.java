package com.taldevex.xa;

import com.taldevex.dbexcp.dbexcpConstants;

import java.sql.SQLException;

import javax.transaction.xa.XAException;

// XAException made from an SQLException; the engine's XA error codes (28000-28024) map to the XA codes.
public class xaException extends XAException
{
    private xaException(SQLException cause)
    {
        super(cause.getMessage());
        // XAException(String) leaves errorCode at 0, so the public field is set here after super.
        errorCode = toXAErrorCode(cause.getErrorCode());
        // Keeps the SQLException as cause, so its own code and message stay reachable from the
        // XAException.
        initCause(cause);
    }

    /**
     * The return type is the standard XAException; callers need not know this subclass.
     */
    public static XAException getXAException(SQLException cause)
    {
        return new xaException(cause);
    }

    /**
     * Each engine code is mapped one by one; any other error is a resource manager error.
     */
    private static int toXAErrorCode(int code)
    {
        // The mapping goes by constant name only, so the numeric values on the two sides need not
        // match.
        switch (code)
        {
            case dbexcpConstants.dbexcpXA_RBBASE:
                return XAException.XA_RBBASE;
            case dbexcpConstants.dbexcpXA_RBROLLBACK:
                return XAException.XA_RBROLLBACK;
            case dbexcpConstants.dbexcpXA_RBCOMMFAIL:
                return XAException.XA_RBCOMMFAIL;
            case dbexcpConstants.dbexcpXA_RBDEADLOCK:
                return XAException.XA_RBDEADLOCK;
            case dbexcpConstants.dbexcpXA_RBINTEGRITY:
                return XAException.XA_RBINTEGRITY;
            case dbexcpConstants.dbexcpXA_RBOTHER:
                return XAException.XA_RBOTHER;
            case dbexcpConstants.dbexcpXA_RBPROTO:
                return XAException.XA_RBPROTO;
            case dbexcpConstants.dbexcpXA_RBTIMEOUT:
                return XAException.XA_RBTIMEOUT;
            case dbexcpConstants.dbexcpXA_RBTRANSIENT:
                return XAException.XA_RBTRANSIENT;
            case dbexcpConstants.dbexcpXA_RBEND:
                return XAException.XA_RBEND;
            case dbexcpConstants.dbexcpXA_NOMIGRATE:
                return XAException.XA_NOMIGRATE;
            case dbexcpConstants.dbexcpXA_HEURHAZ:
                return XAException.XA_HEURHAZ;
            case dbexcpConstants.dbexcpXA_HEURCOM:
                return XAException.XA_HEURCOM;
            case dbexcpConstants.dbexcpXA_HEURRB:
                return XAException.XA_HEURRB;
            case dbexcpConstants.dbexcpXA_HEURMIX:
                return XAException.XA_HEURMIX;
            case dbexcpConstants.dbexcpXA_RETRY:
                return XAException.XA_RETRY;
            case dbexcpConstants.dbexcpXA_RDONLY:
                return XAException.XA_RDONLY;
            case dbexcpConstants.dbexcpXAER_ASYNC:
                return XAException.XAER_ASYNC;
            case dbexcpConstants.dbexcpXAER_RMERR:
                return XAException.XAER_RMERR;
            case dbexcpConstants.dbexcpXAER_NOTA:
                return XAException.XAER_NOTA;
            case dbexcpConstants.dbexcpXAER_INVAL:
                return XAException.XAER_INVAL;
            case dbexcpConstants.dbexcpXAER_PROTO:
                return XAException.XAER_PROTO;
            case dbexcpConstants.dbexcpXAER_RMFAIL:
                return XAException.XAER_RMFAIL;
            case dbexcpConstants.dbexcpXAER_DUPID:
                return XAException.XAER_DUPID;
            case dbexcpConstants.dbexcpXAER_OUTSIDE:
                return XAException.XAER_OUTSIDE;
            // Any code not listed above, including every non-XA engine error, becomes XAER_RMERR,
            // the same as dbexcpXAER_RMERR.
            default:
                return XAException.XAER_RMERR;
        }
    }
}
