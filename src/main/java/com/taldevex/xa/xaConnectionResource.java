package com.taldevex.xa;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.jdbc.jdbcPooledConnection;
import com.taldevex.transxn.transxnXaResource;
import com.taldevex.transxn.transxnXid;

import java.sql.SQLException;

import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

public class xaConnectionResource
	extends jdbcPooledConnection implements XAConnection, XAResource
{
	//The underlying connection viewed as a transaction resource
	private transxnXaResource transxnResource;

	public 	xaConnectionResource(String url, String user, String password)
		throws SQLException
	{
		super(url, user, password);
		// The cast requires the pooled connection to implement transxnXaResource; otherwise
		// construction fails with ClassCastException.
		transxnResource = (transxnXaResource)m_Connection;
		transxnResource.setXAConnection();
	}

	public XAResource getXAResource() throws SQLException
	{
		//Assumes the connection is created and is not closed
		validate();
		// The same object is both the XAConnection and its XAResource, so the XA calls act on this
		// pooled connection.
		return this;
	}
	
	/**
	 * Start a local transxn given the XAResource information.
	 */
	public void start(Xid xid, int flags) throws XAException {
	    try {
	        // Each XA call checks first, so a closed connection fails as XAER_RMFAIL before the
	        // transaction layer is reached.
	        validateConnection();
	        transxnResource.start( xid.getFormatId(),
	                               xid.getGlobalTransactionId(),
	                               xid.getBranchQualifier(),
	                               flags);
	    } catch(SQLException sqle) {
	        throw xaException.getXAException(sqle);
	    }       
	}

	/**
	 * End a transxn given the Xid.
	 */
	public void end(Xid xid, int flags) throws XAException {
	    try {
	        validateConnection();
	        transxnResource.end( xid.getFormatId(),
	                               xid.getGlobalTransactionId(),
	                               xid.getBranchQualifier(),
	                               flags);
	    } catch(SQLException sqle) {
	        throw xaException.getXAException(sqle);
	    }       
	}	
	
	/**
	 * Prepare for commit of XA transxn
	 */
	public int prepare(Xid xid) throws XAException {
	    try {
	        validateConnection();
	        transxnResource.prepare( xid.getFormatId(),
	                               xid.getGlobalTransactionId(),
	                               xid.getBranchQualifier());
	    } catch(SQLException sqle) {
	        throw xaException.getXAException(sqle);
	    }
	    
	    // Reaching this point always reports XA_OK, never XA_RDONLY, so every prepared branch is
	    // later sent a commit or rollback.
	    return XAResource.XA_OK;
	}

	/**
	 * Commit a local transxn given the XAResource information.
	 */
	public void commit(Xid xid, boolean onePhase) throws XAException {
	    try {
	        validateConnection();
	        transxnResource.commit( xid.getFormatId(),
	                               xid.getGlobalTransactionId(),
	                               xid.getBranchQualifier(),
	                               onePhase);
	    } catch(SQLException sqle) {
	        throw xaException.getXAException(sqle);
	    }
	}
	
	/**
	 * Rollback a local transxn given the XAResource information.
	 */
	public void rollback(Xid xid) throws XAException {
	    try {
	        validateConnection();
	        transxnResource.rollback( xid.getFormatId(),
	                               xid.getGlobalTransactionId(),
	                               xid.getBranchQualifier());
	    } catch(SQLException sqle) {
	        throw xaException.getXAException(sqle);
	    }
	}

	/**
	 * Get a list of prepared transactions.
	 */
	public Xid[] recover(int param) throws XAException 
	{
        byte[]  bytes = null;
        transxnXid [] xids = null;
        
		try 
		{
		    // optimized recover scan getting xid's from the resource manager
		    validateConnection();
		    xids = (transxnXid [])transxnResource.recoverOptimize(param);                
		    		    
		    if (bytes == null) {
		        bytes = transxnResource.recover(param);                
		        
				try {
				    xids = transxnXid.bytesToXidArray(bytes);
				} catch(dbexcpException de) {
				    throw de.getSQLException();
				}
		    }
		    
		    // Each transxnXid is wrapped as an xaXid in the same order; if none are found, the
		    // result is an empty array.
		    xaXid[] returnXids = new xaXid[xids.length];
		    for (int i = 0; i < xids.length; i++) {
		        returnXids[i] = new xaXid(xids[i]);
		    }
		    return returnXids;
		}
		catch(SQLException se) 
		{	
		    throw xaException.getXAException(se);
		}
	}
	
	/**
	 * Check to see if the Resource is for the same Resource Manager.
	 */
	public boolean isSameRM(XAResource xar) throws XAException 
	{
	    try {
	        validateConnection();
		    // Only another xaConnectionResource can match, and it matches by resource manager
		    // name. Asking the other side for its name validates that connection too, so a closed
		    // peer throws XAException instead of returning false.
		    if (!(xar instanceof xaConnectionResource))
		        return false;
		    else
			    return getRMName().equals(((xaConnectionResource)xar).getRMName());
		}
		catch(SQLException se)
		{
		    throw xaException.getXAException(se);
		}
	}
	
	/**
	 * This method is ignored.  It is intended to be used
	 * to forget heuristic transactions.
	 */
	public void forget(Xid xid) throws XAException {
		return;
	}

	/**
	 * Transaction timeouts are not supported; always returns -1.
	 */
	public int getTransactionTimeout() throws XAException {
	    return -1;
	}

	/**
	 * Transaction timeouts are not supported; the value is never
	 * accepted and false is always returned.
	 */
	 public boolean setTransactionTimeout(int transTime) throws XAException {
	     return false;
	 }
	
	public String getRMName() throws SQLException, XAException {
	    try {
	        validateConnection();
	        return transxnResource.getRMName();
	    } catch(SQLException sqle) {
	        // SQLException is declared, but failures here come out as XAException.
	        throw xaException.getXAException(sqle);
	    }
	}

    /**
     * Any validation failure becomes XAER_RMFAIL, so the transaction manager sees the resource
     * manager as unavailable; the SQLException detail is dropped.
     */
    private void validateConnection() throws XAException {
        try {
            super.validate();
        } catch(SQLException sqle) {
            throw new XAException(XAException.XAER_RMFAIL);
        }
	}    
}
