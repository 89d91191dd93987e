/*
 * Implements CallableStatement on top of netJDBCPreparedStatement by turning each index-based
 * OUT-parameter call into a remote request over the connection's data streams. Each such method
 * packs its arguments into a Serializable array and sends it with sendMethodRequestByID under a
 * numeric method ID. It then reads one reply with handlePrimitiveResponse and casts it to the JDBC
 * return type. Both steps run while holding the monitor from m_cnx.getMonitor(), so the send and
 * the read of one call stay together against any other code that locks the same monitor.
 * Index-based parameter binding is forwarded to the parent class. The name-based, URL, map-based
 * and newer JDBC methods do no remote work and instead report an error through dbexcpException,
 * functionUnsupported or jdbcDatabaseMetaData.unsupportedMethod.
 */
package com.taldevex.net;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.jdbc.jdbcDatabaseMetaData;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * JDBC net CallableStatement
 */
public class netJDBCCallableStatement extends netJDBCPreparedStatement
    implements CallableStatement {
    private String  resourceClassName =
        "com.taldevex.resource.resourceNetJDBCConnection";
    /**
    Constructor.

    @param p_cnx netJDBCConnection
    @param dos DataOutputStream
    @param dis DataInputStream
    @exception SQLException
     */
    public netJDBCCallableStatement(netJDBCConnection p_cnx,
                                    DataOutputStream dos,
                                    DataInputStream dis,
                                    int handle)
        throws SQLException {
        // Nothing is sent here. The fields m_cnx, m_dos and m_dis that every remote method below
        // reads are inherited, so the parent constructor is what makes this object usable. The
        // handle is passed on unchanged.
        super(p_cnx, dos, dis, handle);
        
    }  
    /**
    Constructor.

    @param p_cnx netJDBCConnection
    @param dos DataOutputStream
    @param dis DataInputStream
    @exception SQLException
     */
    public netJDBCCallableStatement(netJDBCConnection p_cnx,
                                    DataOutputStream dos,
                                    DataInputStream dis,
                                    int handle,
                                    String JDBCSubClassName)
        throws SQLException {
        // Same as the four-argument constructor, but also forwards JDBCSubClassName to the parent.
        // No method in this class reads that name itself.
        super(p_cnx, dos, dis, handle, JDBCSubClassName);
        
    }  
    /**
    Register an out parameter.

    @param parameterIndex parameter index
    @param sqlType type code defined by java.sql.Types
    @exception SQLException
     */ 
    public void registerOutParameter (int parameterIndex, int sqlType) throws SQLException {
        // The parameter index and the java.sql.Types code are boxed into a two-slot array in that
        // order and sent as request 141. Under the JDBC contract, this registration must come
        // before the statement runs if the value is to be read back with one of the getters below.
        synchronized (m_cnx.getMonitor()) {
            Serializable arg[] = new Serializable[2];
            arg[0] = new Integer(parameterIndex);
            arg[1] = new Integer(sqlType);

            sendMethodRequestByID(m_cnx, m_dos, (short) 141, arg);            
            // The reply value is ignored, but reading it still matters. It consumes the reply from
            // m_dis before the monitor is released, so the next request on these streams does not
            // read this reply as its own.
            handlePrimitiveResponse(m_dis);            
        }      
    }      
    /**
    Register an out parameter.

    @param parameterIndex parameter index
    @param sqlType type code defined by java.sql.Types
    @param scale decimal precision
    @exception SQLException
     */ 
    public void registerOutParameter (int parameterIndex, int sqlType, int scale) throws SQLException {
        // Same exchange as the two-argument form, with the scale added as a third boxed slot and
        // request ID 142. For example, registerOutParameter(2, Types.DECIMAL, 4) sends the array
        // {2, 3, 4}, because Types.DECIMAL is 3.
        synchronized (m_cnx.getMonitor()) {
            Serializable arg[] = new Serializable[3];
            arg[0] = new Integer(parameterIndex);
            arg[1] = new Integer(sqlType);
            arg[2] = new Integer(scale);

            sendMethodRequestByID(m_cnx, m_dos, (short) 142, arg);            
            handlePrimitiveResponse(m_dis);            
        }
    }      
    /**
    Test for a NULL parameter return.
    
    @return true if NULL
    @exception SQLException
     */
    public boolean wasNull() throws SQLException {
        // No argument array is built; null is passed instead. The answer therefore depends only on
        // state held at the other end of the connection, and under JDBC it is meaningful only
        // right after one of the getters below has read a value.
        synchronized (m_cnx.getMonitor()) {
            sendMethodRequestByID(m_cnx, m_dos, (short) 143, null);            
            // The reply is cast to Boolean and unboxed on the next line. A reply of any other type
            // ends in a ClassCastException, and a null reply ends in a NullPointerException,
            // instead of a result.
            Boolean val = (Boolean) handlePrimitiveResponse(m_dis);            
            return val.booleanValue();
        }      
    }
    /**
    Get a Char parameter as a String.
    
    @param parameterIndex first parameter is 1...
    @exception SQLException
     */
    public String getString(int parameterIndex)
        throws SQLException {
        // The index-based getters share one shape: box the 1-based index, send it under a
        // getter-specific ID, read one reply, cast it. Here the ID is 144 and the String reply is
        // returned as it is, so a null reply reaches the caller as null.
        synchronized (m_cnx.getMonitor()) {
            Serializable arg[] = new Serializable[1];
            arg[0] = new Integer(parameterIndex);

            sendMethodRequestByID(m_cnx, m_dos, (short) 144, arg);            
            String val = (String) handlePrimitiveResponse(m_dis);  
            return val;
        }      
    }
    /**
    Get a boolean parameter.
    
    @param parameterIndex first parameter is 1...
    @exception SQLException
     */
    public boolean getBoolean(int parameterIndex)
        throws SQLException {
        // Request 145. Because the reply is unboxed with booleanValue, the peer's answer for this
        // ID must be a non-null Boolean.
        synchronized (m_cnx.getMonitor()) {
            Serializable arg[] = new Serializable[1];
            arg[0] = new Integer(parameterIndex);

            sendMethodRequestByID(m_cnx, m_dos, (short) 145, arg);            
            Boolean val = (Boolean) handlePrimitiveResponse(m_dis);  
            return val.booleanValue();
        }      
    } 
    /**
    Get a byte parameter.
    
    @param parameterIndex first parameter is 1...
    @exception SQLException
     */
    public byte getByte(int parameterIndex)
        throws SQLException {
        // Request 146. The reply must decode to a Byte, not to a wider number type, for the cast
        // to succeed.
        synchronized (m_cnx.getMonitor()) {
            Serializable arg[] = new Serializable[1];
            arg[0] = new Integer(parameterIndex);

            sendMethodRequestByID(m_cnx, m_dos, (short) 146, arg);            
            Byte val = (Byte) handlePrimitiveResponse(m_dis);  
            return val.byteValue();
        }      
    } 
    /**
    Get a short parameter.
    
    @param parameterIndex first parameter is 1...
    @exception SQLException
     */
    public short getShort(int parameterIndex)
        throws SQLException {
        // Request 147. The reply is cast to Short before unboxing, so an Integer reply would not
        // be widened or narrowed here.
        synchronized (m_cnx.getMonitor()) {
            Serializable arg[] = new Serializable[1];
            arg[0] = new Integer(parameterIndex);

            sendMethodRequestByID(m_cnx, m_dos, (short) 147, arg);            
            Short val = (Short) handlePrimitiveResponse(m_dis);  
            return val.shortValue();
        }      
    } 
    /**
    Get an integer parameter.
    
    @param parameterIndex first parameter is 1...
    @exception SQLException
     */
    public int getInt(int parameterIndex)
        throws SQLException {
        // Request 148. For example, getInt(3) sends the array {Integer 3} and returns the int held
        // in the Integer that comes back.
        synchronized (m_cnx.getMonitor()) {
            Serializable arg[] = new Serializable[1];
            arg[0] = new Integer(parameterIndex);

            sendMethodRequestByID(m_cnx, m_dos, (short) 148, arg);            
            Integer val = (Integer) handlePrimitiveResponse(m_dis);  
            return val.intValue();
        }      
    } 
    /**
    Get a long parameter.
    
    @param parameterIndex first parameter is 1...
    @exception SQLException
     */
    public long getLong(int parameterIndex)
        throws SQLException {
        // Request 149. The reply must be a Long object; this method does no numeric conversion.
        synchronized (m_cnx.getMonitor()) {
            Serializable arg[] = new Serializable[1];
            arg[0] = new Integer(parameterIndex);

            sendMethodRequestByID(m_cnx, m_dos, (short) 149, arg);            
            Long val = (Long) handlePrimitiveResponse(m_dis);  
            return val.longValue();
        }      
    } 
    /**
    Get a float parameter.
    
    @param parameterIndex first parameter is 1...
    @exception SQLException
     */
    public float getFloat(int parameterIndex)
        throws SQLException {
        // Request 150. The reply is cast to Float and unboxed with floatValue.
        synchronized (m_cnx.getMonitor()) {
            Serializable arg[] = new Serializable[1];
            arg[0] = new Integer(parameterIndex);

            sendMethodRequestByID(m_cnx, m_dos, (short) 150, arg);            
            Float val = (Float) handlePrimitiveResponse(m_dis);  
            return val.floatValue();
        }      
    }     
    /**
    Get a double parameter.
    
    @param parameterIndex first parameter is 1...
    @exception SQLException
     */
    public double getDouble(int parameterIndex)
        throws SQLException {
        // Request 151. The reply is cast to Double and unboxed.
        synchronized (m_cnx.getMonitor()) {
            Serializable arg[] = new Serializable[1];
            arg[0] = new Integer(parameterIndex);

            sendMethodRequestByID(m_cnx, m_dos, (short) 151, arg);            
            Double val = (Double) handlePrimitiveResponse(m_dis);  
            return val.doubleValue();
        }      
    }
    /**
    Get a BigDecimal parameter.
    
    @param parameterIndex first parameter is 1...
    @exception SQLException
     */
    public BigDecimal getBigDecimal(int parameterIndex, int scale)
        throws SQLException {
        // This two-argument form sends both the index and the scale, in that order, as request
        // 152. The one-argument getBigDecimal further down sends only the index, as request 153.
        // The scale is only forwarded; this method does no rounding.
        synchronized (m_cnx.getMonitor()) {
            Serializable arg[] = new Serializable[2];
            arg[0] = new Integer(parameterIndex);                     
            arg[1] = new Integer(scale);                     

            sendMethodRequestByID(m_cnx, m_dos, (short) 152, arg);            
            BigDecimal bigDecimal = (BigDecimal) handlePrimitiveResponse(m_dis);  
            return bigDecimal;
        }      
    }
    /**
    Get a Bytes parameter.
    
    @param parameterIndex first parameter is 1...
    @exception SQLException
     */
    public byte[] getBytes(int parameterIndex)
        throws SQLException {
        // Request 154. The byte array from the reply is returned directly, without a copy in this
        // method, and a null reply is returned as null.
        synchronized (m_cnx.getMonitor()) {
            Serializable arg[] = new Serializable[1];
            arg[0] = new Integer(parameterIndex);
            
            sendMethodRequestByID(m_cnx, m_dos, (short) 154, arg);            
            byte[] val = (byte[]) handlePrimitiveResponse(m_dis);  
            return val;
        }      
    } 
    /**
    Get a Date parameter.
    
    @param parameterIndex first parameter is 1...
    @exception SQLException
     */
    public Date getDate(int parameterIndex)
        throws SQLException {
        // Request 155. The cast uses java.sql.Date, which is the same type as the imported Date in
        // this method's signature.
        synchronized (m_cnx.getMonitor()) {
            Serializable arg[] = new Serializable[1];
            arg[0] = new Integer(parameterIndex);
            
            sendMethodRequestByID(m_cnx, m_dos, (short) 155, arg);            
            java.sql.Date val = (java.sql.Date) handlePrimitiveResponse(m_dis);  
            return val;
        }
    }     
    /**
    Get a Time parameter.
    
    @param parameterIndex first parameter is 1...
    @exception SQLException
     */
    public Time getTime(int parameterIndex)
        throws SQLException {
        // Request 156. The reply is cast to java.sql.Time.
        synchronized (m_cnx.getMonitor()) {
            Serializable arg[] = new Serializable[1];
            arg[0] = new Integer(parameterIndex);
            
            sendMethodRequestByID(m_cnx, m_dos, (short) 156, arg);            
            Time tret = (Time) handlePrimitiveResponse(m_dis);  
            return tret;
        }      
    }
    /**
    Get a Timestamp parameter.
    
    @param parameterIndex first parameter is 1...
    @exception SQLException
     */
    public Timestamp getTimestamp(int parameterIndex)
        throws SQLException {
        // Request 157. The reply is cast to java.sql.Timestamp.
        synchronized (m_cnx.getMonitor()) {
            Serializable arg[] = new Serializable[1];
            arg[0] = new Integer(parameterIndex);
            
            sendMethodRequestByID(m_cnx, m_dos, (short) 157, arg);            
            Timestamp ret = (Timestamp) handlePrimitiveResponse(m_dis);  
            return ret;
        }      
    }    
    /**
    Get a parameter of an abstract class.
    
    @param parameterIndex first parameter is 1...
    @exception SQLException
     */
    public Object getObject(int parameterIndex)
        throws SQLException {
        // Request 158. Unlike the typed getters, the reply is returned uncast, so its runtime type
        // is whatever handlePrimitiveResponse produced for this ID.
        synchronized (m_cnx.getMonitor()) {
            Serializable arg[] = new Serializable[1];
            arg[0] = new Integer(parameterIndex);
            
            sendMethodRequestByID(m_cnx, m_dos, (short) 158, arg);            
            Object ret = handlePrimitiveResponse(m_dis);  
            return ret;
        }      
    }    
    /**
    Register an out parameter.

    @param parameterIndex parameter index
    @param sqlType type code defined by java.sql.Types
    @param typeName fully qualified sql type name
    @exception SQLException
     */ 
    public void registerOutParameter (int parameterIndex, int sqlType, String typeName) throws SQLException {
        // Request 159. The type name goes into the third slot directly because String is
        // Serializable; a null typeName would be sent as a null slot.
        synchronized (m_cnx.getMonitor()) {
            Serializable arg[] = new Serializable[3];
            arg[0] = new Integer(parameterIndex);
            arg[1] = new Integer(sqlType);
            arg[2] = typeName;
            
            sendMethodRequestByID(m_cnx, m_dos, (short) 159, arg);            
            handlePrimitiveResponse(m_dis);           
        }
    }   
     
    /**
    Execute a batch of commands.

    @exception BatchUpdateException
    @exception SQLException
     */
    public int[] executeBatch() throws SQLException, BatchUpdateException {
        // Request 160 carries no argument array, so the commands to run are not sent by this call.
        // The reply is cast to int[], which under JDBC holds one update count per batched command.
        synchronized (m_cnx.getMonitor()) {              
              sendMethodRequestByID(m_cnx, m_dos, (short) 160, null);

              int val[] = (int[]) handlePrimitiveResponse(m_dis);
              return val;
        }
    }          

    /**
    Get an Array Object

    @param i      parameter index
    @exception SQLException
     */
    public Array getArray (int i) throws SQLException {
        // Request 161. The reply is cast to java.sql.Array, so the reply decoding must yield an
        // object implementing that interface.
        synchronized (m_cnx.getMonitor()) {            
            Serializable arg[] = new Serializable[1];
            arg[0] = new Integer(i);                     

            sendMethodRequestByID(m_cnx, m_dos, (short) 161, arg);
            Array ret = (Array) handlePrimitiveResponse(m_dis);  
            return ret;
        }
    }

    /**
    Get a Blob Object

    @param i      parameter index
    @exception SQLException
     */
    public Blob getBlob (int i) throws SQLException {
        // Request 162. The reply is cast to java.sql.Blob.
        synchronized (m_cnx.getMonitor()) {            
            Serializable arg[] = new Serializable[1];
            arg[0] = new Integer(i);                     

            sendMethodRequestByID(m_cnx, m_dos, (short) 162, arg);
            Blob ret = (Blob) handlePrimitiveResponse(m_dis);  
            return ret;
        }
    }     
    /**
    Get a Clob Object

    @param i      parameter index
    @exception SQLException
     */
    public Clob getClob (int i) throws SQLException {
        // Request 163. The reply is cast to java.sql.Clob.
        synchronized (m_cnx.getMonitor()) {            
            Serializable arg[] = new Serializable[1];
            arg[0] = new Integer(i);                     

            sendMethodRequestByID(m_cnx, m_dos, (short) 163, arg);
            Clob ret = (Clob) handlePrimitiveResponse(m_dis);  
            return ret;
        }
    }       
    /**
    Get a Ref Object

    @param i      parameter index
    @exception SQLException
     */
    public Ref getRef (int i) throws SQLException {
        // Request 164. The reply is cast to java.sql.Ref.
        synchronized (m_cnx.getMonitor()) {            
            Serializable arg[] = new Serializable[1];
            arg[0] = new Integer(i);                     

            sendMethodRequestByID(m_cnx, m_dos, (short) 164, arg);
            Ref ret = (Ref) handlePrimitiveResponse(m_dis);  
            return ret;
        }
    }          
    /**
    Get a BigDecimal parameter.
    
    @param parameterIndex first parameter is 1...
    @exception SQLException
     */
    public BigDecimal getBigDecimal(int parameterIndex)
        throws SQLException {
        // The one-argument BigDecimal getter uses ID 153, which lies between the IDs of the
        // two-argument form (152) and getBytes (154). A change to either ID must keep the two
        // overloads distinct.
        synchronized (m_cnx.getMonitor()) {
            Serializable arg[] = new Serializable[1];
            arg[0] = new Integer(parameterIndex);

            sendMethodRequestByID(m_cnx, m_dos, (short) 153, arg);            
            BigDecimal bigDecimal = (BigDecimal) handlePrimitiveResponse(m_dis);  
            return bigDecimal;
        }      
    }
    /**
    Get a Date Object

    @param param      Param    
    @param cal        Calendar
    @exception SQLException
     */
    public java.sql.Date getDate(int param, Calendar cal)
        throws SQLException {
        // The Calendar is placed into the Serializable array as the object itself, since
        // java.util.Calendar implements Serializable. It travels with the index under request 165.
        synchronized (m_cnx.getMonitor()) {
            Serializable arg[] = new Serializable[2];
            arg[0] = new Integer(param);
            arg[1] = cal;

            sendMethodRequestByID(m_cnx, m_dos, (short) 165, arg);
            java.sql.Date ret = (java.sql.Date) handlePrimitiveResponse(m_dis);  
            return ret;
        }
    }     
    /**
    Get a Time Object

    @param param      Param    
    @param cal        Calendar
    @exception SQLException
     */
    public Time getTime(int param, Calendar cal) throws SQLException {
        // Same pairing of index and Calendar as getDate(int, Calendar), sent as request 166 and
        // cast to Time.
        synchronized (m_cnx.getMonitor()) {
            Serializable arg[] = new Serializable[2];
            arg[0] = new Integer(param);
            arg[1] = cal;

            sendMethodRequestByID(m_cnx, m_dos, (short) 166, arg);
            Time ret = (Time) handlePrimitiveResponse(m_dis);  
            return ret;
        }
    }      
    /**
    Get a Timestamp Object

    @param param      Param    
    @param cal        Calendar
    @exception SQLException
     */
    public Timestamp getTimestamp(int param, Calendar cal) throws SQLException {
        // Index and Calendar again, sent as request 167; the reply is cast to Timestamp.
        synchronized (m_cnx.getMonitor()) {
            Serializable arg[] = new Serializable[2];
            arg[0] = new Integer(param);
            arg[1] = cal;

            sendMethodRequestByID(m_cnx, m_dos, (short) 167, arg);
            Timestamp ret = (Timestamp) handlePrimitiveResponse(m_dis);  
            return ret;
        }
    }     
    /**
    Get an Object using a type map. Not supported; always throws.

    @param param      Param    
    @param map        Java Map class
    @exception SQLException
     */
    public Object getObject(int param, Map map) throws SQLException {
        // Nothing is sent. A dbexcpException with code 86010 and the argument array {"2.0"} is
        // thrown and caught at once, and the SQLException from getSQLException is thrown instead.
        // Callers therefore only ever see SQLException.
        try {
            throw new dbexcpException(86010, new Object[] { "2.0" });
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }    

    /*****************************
     Overridden superclass methods
     *****************************/
    /**
    Set an array parameter for a PreparedStatement.

    @param   i      The parameter number
    @param   x      The array
    @exception SQLException
    */
    public void setArray(int i, Array x) throws SQLException {
        // Only forwards to netJDBCPreparedStatement.setArray with the same arguments. Any protocol
        // work for IN parameters is done in the parent, not in this class.
        super.setArray(i, x);
    }

    /**
    Set a blob parameter for a PreparedStatement.

    @param   i      The parameter number
    @param   x      The blob
    @exception SQLException
    */
    public void setBlob(int i, Blob x) throws SQLException {
        // Forwards the Blob binding unchanged to the parent implementation.
        super.setBlob(i, x);
    }

    /**
    Set a character stream parameter for a PreparedStatement.

    @param   i      The parameter number
    @param   x      The character stream
    @param   length the length of the stream
    @exception SQLException
    */
    public void setCharacterStream(int i, Reader x, int length) throws SQLException {
        // The int length is passed through to the parent as given; this method does not read the
        // Reader.
        super.setCharacterStream(i, x, length);
    }

    /**
    Set a Clob parameter for a PreparedStatement.

    @param   i      The parameter number
    @param   x      The Clob
    @exception SQLException
    */
    public void setClob(int i, Clob x) throws SQLException {
        // Forwards the Clob binding unchanged to the parent.
        super.setClob(i, x);
    }

    /**
    Set a date parameter for a PreparedStatement with the date 
	
	interpreted in the specified time zone

    @param   i      The parameter number
    @param   x      The date
    @param   cal    The calendar     
    @exception SQLException
    */
    public void setDate(int i, Date x, Calendar cal)
        throws SQLException {
        // The Calendar is forwarded with the Date, so any time-zone handling happens in the
        // parent.
        super.setDate(i, x, cal);
    }

    /**
    Set a ref parameter for a PreparedStatement.

    @param   i      The parameter number
    @param   x      The ref
    @exception SQLException
    */
    public void setRef(int i, Ref x) throws SQLException {
        // Forwards the Ref binding to the parent.
        super.setRef(i, x);
    }

    /**
    Set a time parameter for a PreparedStatement with the date 
	
	interpreted in the specified time zone

    @param   i      The parameter number
    @param   x      The date
    @param   cal    The calendar     
    @exception SQLException
    */
    public void setTime(int i, Time x, Calendar cal)
        throws SQLException {
        // The Time value and the Calendar go to the parent unchanged.
        super.setTime(i, x, cal);
    }

    /**
    Set a timestamp parameter for a PreparedStatement with the date 
	
	interpreted in the specified time zone

    @param   i      The parameter number
    @param   x      The date
    @param   cal    The calendar     
    @exception SQLException
    */
    public void setTimestamp(int i, Timestamp x, Calendar cal)
        throws SQLException {
        // The Timestamp value and the Calendar go to the parent unchanged.
        super.setTimestamp(i, x, cal);
    }

    /**
    Add a batch of commands to this statement

    @exception SQLException
    */
    public void addBatch() throws SQLException {
        // Commands are queued through the parent. executeBatch in this class then sends request
        // 160 with no arguments, so it carries no batch content itself.
        super.addBatch();
    }

    /**
    Returns a ResultSetMetaData object describing the ResultSet.

    @return object describing ResultSet
    @exception    SQLException
    */
    public ResultSetMetaData getMetaData() throws SQLException {
        // Returns whatever the parent's getMetaData produces; this class adds nothing to it.
        return super.getMetaData();
    }

    /**
    Set a parameter for a PreparedStatement to null.  

    @param   i      The parameter number
    @param   sqlType    SQL type id
    @param   typeName   User defined type name (e.g. UDT, Ref).
    @exception SQLException
    */
    public void setNull(int i, int sqlType, String typeName) throws SQLException  {
        // Index-based setNull with a type name is forwarded. The name-based setNull overloads
        // further down throw instead.
        super.setNull(i, sqlType, typeName);
    }

    // Retrieving OUT Parameters
    public void registerOutParameter(String paramName, int sqlType) throws SQLException {
        // This name-based registration goes to the inherited functionUnsupported with the method
        // name, unlike the other two name-based registerOutParameter forms below, which throw with
        // code 86010.
        functionUnsupported ("registerOutParameter");        
    }
    /**
     * Each name-based getter from here on throws without contacting the peer. It builds a
     * dbexcpException with code 86009 and a text label, then rethrows the converted SQLException.
     */
    public Array getArray(String parameterName) throws SQLException{ 
        
    	try { 
    	    throw new dbexcpException(86009,"getArray(String)");
    	}catch (dbexcpException e) { 
    	    throw e.getSQLException();	
    	}
    }
    /**
     * Same code-86009 path; no boolean is ever returned, because the method always throws.
     */
    public boolean getBoolean(String parameterName) throws SQLException{ 
        
        try { 
            throw new dbexcpException(86009,"getBoolean(String)");
        }catch (dbexcpException e) { 
            throw e.getSQLException();	
        }
    }
    public byte getByte(String parameterName) throws SQLException{ 
        
        try { 
            throw new dbexcpException(86009,"getByte(String)");
        }catch (dbexcpException e) { 
            throw e.getSQLException();	
        }
    } 
    /**
     * Throws before any request, so callers get no byte array by name.
     */
    public byte[] getBytes(String parameterName) throws SQLException{ 
        
        try { 
            throw new dbexcpException(86009,"getBytes(String)");
        }catch (dbexcpException e) { 
            throw e.getSQLException();	
        }
    }             
    public Blob getBlob(String parameterName) throws SQLException{ 
        
        try { 
            throw new dbexcpException(86009,"getBlob(String)");
        }catch (dbexcpException e) { 
            throw e.getSQLException();	
        }
    }  
    public BigDecimal getBigDecimal(String parameterName) throws SQLException{ 
        
        try { 
            throw new dbexcpException(86009,"getBigDecimal(String)");
        }catch (dbexcpException e) { 
            throw e.getSQLException();	
        }
    }  
    public Clob getClob(String parameterName) throws SQLException{ 
        
        try { 
            throw new dbexcpException(86009,"getClob(String)");
        }catch (dbexcpException e) { 
            throw e.getSQLException();	
        }
    }  
    /**
     * Name-based lookup is not offered even for dates. Only getDate(int) and getDate(int,
     * Calendar) reach the peer.
     */
    public Date getDate(String parameterName) throws SQLException{ 
        
        try { 
            throw new dbexcpException(86009,"getDate(String)");
        }catch (dbexcpException e) { 
            throw e.getSQLException();	
        }
    }  
    public Date getDate(String parameterName, Calendar cal) throws SQLException{ 
        
        try { 
            throw new dbexcpException(86009,"getDate(String, Calender)");
        }catch (dbexcpException e) { 
            throw e.getSQLException();	
        }
    }  
    /**
     * Throws with code 86009, whereas getObject(int) sends request 158.
     */
    public Object getObject(String parameterName) throws SQLException{ 
        
        try { 
            throw new dbexcpException(86009,"getObject(String)");
        }catch (dbexcpException e) { 
            throw e.getSQLException();	
        }
    } 
    public double getDouble(String parameterName) throws SQLException{ 
        
        try { 
            throw new dbexcpException(86009,"getDouble(String)");
        }catch (dbexcpException e) { 
            throw e.getSQLException();	
        }
    }   
    public float getFloat(String parameterName) throws SQLException{ 
        
        try { 
            throw new dbexcpException(86009,"getFloat(String)");
        }catch (dbexcpException e) { 
            throw e.getSQLException();	
        }
    } 
    public int getInt(String parameterName) throws SQLException{ 
        
        try { 
            throw new dbexcpException(86009,"getInt(String)");
        }catch (dbexcpException e) { 
            throw e.getSQLException();	
        }
    }            
    /**
     * Uses code 86009 with a label, while the index-based getObject(int, Map) above uses code
     * 86010 with {"2.0"}.
     */
    public Object getObject(String parameterName, Map map) throws SQLException{ 
        
        try { 
            throw new dbexcpException(86009,"getObject(String, Map)");
        }catch (dbexcpException e) { 
            throw e.getSQLException();	
        }
    }  
    public long getLong(String parameterName) throws SQLException{ 
        
        try { 
            throw new dbexcpException(86009,"getLong(String)");
        }catch (dbexcpException e) { 
            throw e.getSQLException();	
        }
    }       
    public Ref getRef(String parameterName) throws SQLException{ 
        
        try { 
            throw new dbexcpException(86009,"getRef(String)");
        }catch (dbexcpException e) { 
            throw e.getSQLException();	
        }
    }              
    public Time getTime(String parameterName) throws SQLException{ 
        
        try { 
            throw new dbexcpException(86009,"getTime(String)");
        }catch (dbexcpException e) { 
            throw e.getSQLException();	
        }
    }  
    public short getShort(String parameterName) throws SQLException{ 
        
        try { 
            throw new dbexcpException(86009,"getShort(String)");
        }catch (dbexcpException e) { 
            throw e.getSQLException();	
        }
    }   
    /**
     * No request is sent and m_dis is not read, so a failed name-based call leaves the streams as
     * they were.
     */
    public String getString(String parameterName) throws SQLException{ 
        
        try { 
            throw new dbexcpException(86009,"getString(String)");
        }catch (dbexcpException e) { 
            throw e.getSQLException();	
        }
    }    
    public Time getTime(String parameterName, Calendar cal) throws SQLException{ 
        
        try { 
            throw new dbexcpException(86009,"getTime(String, Calender)");
        }catch (dbexcpException e) { 
            throw e.getSQLException();	
        }
    }           
    /**
     * Same throw-and-convert path as the other name-based getters, reached before any stream use.
     */
    public Timestamp getTimestamp(String parameterName) throws SQLException{ 
        
        try { 
            throw new dbexcpException(86009,"getTimeStamp(String)");
        }catch (dbexcpException e) { 
            throw e.getSQLException();	
        }
    }    
    public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException{ 
        
        try { 
            throw new dbexcpException(86009,"getTimeStamp(String, Calender)");
        }catch (dbexcpException e) { 
            throw e.getSQLException();	
        }
    }    
    /**
     * Although this getter takes an index, it throws code 86009 like the name-based ones and sends
     * no request.
     */
    public URL getURL(int parameterIndex) throws SQLException{ 
        
        try { 
            throw new dbexcpException(86009,"getURL(int)");
        }catch (dbexcpException e) { 
            throw e.getSQLException();	
        }
    }                         
    /**
     * Name-based URL lookup also throws code 86009.
     */
    public URL getURL(String parameterName) throws SQLException{ 
        
        try { 
            throw new dbexcpException(86009,"getURL(String)");
        }catch (dbexcpException e) { 
            throw e.getSQLException();	
        }
    }   
    // OUT Parameters
    public void registerOutParameter(String paramName, int sqlType, int scale) throws SQLException { 
        
        // Throws code 86010 with the argument {"3.0"} instead of a method label. This is the same
        // shape that getObject(int, Map) uses with "2.0".
        try { 
            throw new dbexcpException(86010,new Object[] { "3.0" });
        }catch (dbexcpException e) { 
	        throw e.getSQLException();	
        }
    }  
    /**
     * Same code-86010 path as the name-based registration with a scale.
     */
    public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException{ 
        
	    try { 
	        throw new dbexcpException(86010,new Object[] { "3.0" });
	    }catch (dbexcpException e) { 
	        throw e.getSQLException();	
	    }
    }                                                                                                      
    // Setting Input Parameters
    public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException{ 
        
    	// The name-based setters are split between two error forms. This one uses code 86010 with
    	// {"3.0"}, and the stream argument is not read.
    	try { 
    	    throw new dbexcpException(86010,new Object[] { "3.0" });
    	}catch (dbexcpException e) { 
    	    throw e.getSQLException();	
    	}
    }
    /**
     * Code 86010 form; x is not used.
     */
    public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException{ 
        
    	try { 
    	    throw new dbexcpException(86010,new Object[] { "3.0" });
    	}catch (dbexcpException e) { 
    	    throw e.getSQLException();	
    	}
    }
    public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException{ 
        
    	try { 
    	    throw new dbexcpException(86010,new Object[] { "3.0" });
    	}catch (dbexcpException e) { 
    	    throw e.getSQLException();	
    	}
    }
    /**
     * This setter uses the code-86009 form with a text label rather than the 86010 form of the
     * setters just above.
     */
    public void setBoolean(String parameterName, boolean x) throws SQLException{ 
        
        try { 
            throw new dbexcpException(86009,"setBoolean(String, boolean)");
        }catch (dbexcpException e) { 
            throw e.getSQLException();	
        }
    }
    public void setByte(String parameterName, byte x) throws SQLException{ 
        
        try { 
            throw new dbexcpException(86009,"setByte(String, byte)");
        }catch (dbexcpException e) { 
            throw e.getSQLException();	
        }
    }      
    /**
     * Code 86009 form; the array is not read or kept.
     */
    public void setBytes(String parameterName, byte x[]) throws SQLException{ 
        
        try { 
            throw new dbexcpException(86009,"setBytes(String, byte[])");
        }catch (dbexcpException e) { 
            throw e.getSQLException();	
        }
    }
    public void setCharacterStream(String parameterName, Reader x, int length) throws SQLException{ 
        
    	try { 
    	    throw new dbexcpException(86010,new Object[] { "3.0" });
    	}catch (dbexcpException e) { 
    	    throw e.getSQLException();	
    	}
    }
    /**
     * Code 86010 form, like setDate(String, Date, Calendar) below.
     */
    public void setDate(String parameterName, Date x) throws SQLException{ 
        
	    try { 
	        throw new dbexcpException(86010,new Object[] { "3.0" });
	    }catch (dbexcpException e) { 
	        throw e.getSQLException();	
	    }
    }
    public void setDate(String parameterName, Date x, Calendar cal) throws SQLException{ 
        
    	try { 
    	    throw new dbexcpException(86010,new Object[] { "3.0" });
    	}catch (dbexcpException e) { 
    	    throw e.getSQLException();	
    	}
    }
    public void setDouble(String parameterName, double x) throws SQLException{ 
        
        try { 
            throw new dbexcpException(86009,"setDouble(String, double)");
        }catch (dbexcpException e) { 
            throw e.getSQLException();	
        }
    }
    public void setFloat(String parameterName, float x) throws SQLException{ 
        
        try { 
            throw new dbexcpException(86009,"setFloat(String, float)");
        }catch (dbexcpException e) { 
            throw e.getSQLException();	
        }
    }
    /**
     * setInt by name uses the 86010 form, while setDouble and setFloat just above use 86009.
     */
    public void setInt(String parameterName, int x) throws SQLException{       
        
    	try { 
    	    throw new dbexcpException(86010,new Object[] { "3.0" });
    	}catch (dbexcpException e) { 
    	    throw e.getSQLException();	
    	}
    }
    public void setLong(String parameterName, long x) throws SQLException{ 
        
	    try { 
	        throw new dbexcpException(86010,new Object[] { "3.0" });
	    }catch (dbexcpException e) { 
	        throw e.getSQLException();	
	    }
   }
    /**
     * Throws code 86009 before x is looked at.
     */
    public void setObject(String parameterName, Object x) throws SQLException{         
        try { 
            throw new dbexcpException(86009,"setObject(String, Object)");
        }catch (dbexcpException e) { 
            throw e.getSQLException();	
        }
    }
    public void setObject(String parameterName, Object x, int sqlType) throws SQLException{ 
        
        try { 
            throw new dbexcpException(86009,"setNull(String, Object, int)");
        }catch (dbexcpException e) { 
            throw e.getSQLException();	
        }
    }
    public void setObject(String parameterName, Object x, int sqlType, int scale) throws SQLException{ 
        
        try { 
            throw new dbexcpException(86009,"setNull(String, Object, int, int)");
        }catch (dbexcpException e) { 
            throw e.getSQLException();	
        }
    }    
	/**
	 * Unlike setNull(int, int, String) above, which forwards to the parent, the name-based setNull
	 * overloads always throw.
	 */
	public void setNull(String parameterName, int sqlType) throws SQLException {
        try { 
            throw new dbexcpException(86009,"setNull(String, int)");
        }catch (dbexcpException e) { 
            throw e.getSQLException();	
        }
    }
    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
        try { 
            throw new dbexcpException(86009,"setNull(String, int, String)");
        }catch (dbexcpException e) { 
            throw e.getSQLException();	
        }
    }	
    /**
     * Code 86009 form; nothing is bound.
     */
    public void setString(String parameterName, String x) throws SQLException{ 
        
        try { 
            throw new dbexcpException(86009,"setString(String)");
        }catch (dbexcpException e) { 
            throw e.getSQLException();	
        }
    }
    public void setShort(String parameterName, short x) throws SQLException{ 
        
        try { 
            throw new dbexcpException(86009,"setShort(String, short)");
        }catch (dbexcpException e) { 
            throw e.getSQLException();	
        }
    }    
    /**
     * Name-based time binding always throws, while setTime(int, Time, Calendar) forwards to the
     * parent.
     */
    public void setTime(String parameterName, Time x) throws SQLException{ 
        
        try { 
            throw new dbexcpException(86009,"setTIme(String,Time)");
        }catch (dbexcpException e) { 
            throw e.getSQLException();	
        }
    }      
    public void setTime(String parameterName, Time x, Calendar cal) throws SQLException{ 
        
        try { 
            throw new dbexcpException(86009,"setTIme(String,Time,Calendar)");
        }catch (dbexcpException e) { 
            throw e.getSQLException();	
        }
    }              
    /**
     * Code 86009 form; the Timestamp is not read.
     */
    public void setTimestamp(String parameterName, Timestamp x) throws SQLException{ 
        
        try { 
            throw new dbexcpException(86009,"setTIme(String,TImestamp)");
        }catch (dbexcpException e) { 
            throw e.getSQLException();	
        }
    }    
    public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException{ 
        
        try { 
            throw new dbexcpException(86009,"setTIme(String,TImestamp, Calendar)");
        }catch (dbexcpException e) { 
            throw e.getSQLException();	
        }
    } 
    /**
     * Takes an index but still throws code 86009, so URL binding is not available by index or by
     * name.
     */
    public void setURL(int parameterIndex, URL x) throws SQLException{ 
        
        try { 
            throw new dbexcpException(86009,"setURL(int, URL)");
        }catch (dbexcpException e) { 
            throw e.getSQLException();	
        }
    }
    /**
     * Name-based URL binding throws code 86009 too.
     */
    public void setURL(String parameterName, URL x) throws SQLException{ 
        
        try { 
            throw new dbexcpException(86009,"setURL(String, URL)");
        }catch (dbexcpException e) { 
            throw e.getSQLException();	
        }
    }    

    // methods of newer JDBC versions

    public Reader getCharacterStream(String parameterName) throws SQLException
    {
        // From here on, the methods pass a name to jdbcDatabaseMetaData.unsupportedMethod. The
        // null after that call is reached only if it returns normally, and in that case the caller
        // receives null.
        jdbcDatabaseMetaData.unsupportedMethod("getCharacterStream");
        return null;
    }

    /**
     * The index-based form takes the same path as the name-based one; no request is sent for
     * either.
     */
    public Reader getCharacterStream(int parameterIndex) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getCharacterStream");
        return null;
    }

    public Reader getNCharacterStream(String parameterName) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getNCharacterStream");
        return null;
    }

    /**
     * Sends nothing and returns null if unsupportedMethod returns.
     */
    public Reader getNCharacterStream(int parameterIndex) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getNCharacterStream");
        return null;
    }

    public NClob getNClob(String parameterName) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getNClob");
        return null;
    }

    /**
     * Same unsupportedMethod path for the index-based NClob getter.
     */
    public NClob getNClob(int parameterIndex) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getNClob");
        return null;
    }

    public String getNString(String parameterName) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getNString");
        return null;
    }

    public String getNString(int parameterIndex) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getNString");
        return null;
    }

    /**
     * The generic getObject passes "getObject" to unsupportedMethod, so callers get null for any
     * Class argument if that call returns.
     */
    public <T> T getObject(String parameterName, Class<T> type) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getObject");
        return null;
    }

    /**
     * The index-based generic getObject also goes to unsupportedMethod rather than to request 158.
     */
    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getObject");
        return null;
    }

    public RowId getRowId(String parameterName) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getRowId");
        return null;
    }

    /**
     * RowId by index follows the same path as RowId by name.
     */
    public RowId getRowId(int parameterIndex) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getRowId");
        return null;
    }

    public SQLXML getSQLXML(String parameterName) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getSQLXML");
        return null;
    }

    /**
     * SQLXML by index takes the same unsupportedMethod path.
     */
    public SQLXML getSQLXML(int parameterIndex) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("getSQLXML");
        return null;
    }

    /**
     * The setters from here on return normally if unsupportedMethod does. The InputStream or
     * Reader given is neither read nor closed here.
     */
    public void setAsciiStream(String parameterName, InputStream x) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setAsciiStream");
    }

    public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setAsciiStream");
    }

    public void setBinaryStream(String parameterName, InputStream x) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setBinaryStream");
    }

    /**
     * The long length is not checked; the call goes straight to unsupportedMethod.
     */
    public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setBinaryStream");
    }

    public void setBlob(String parameterName, InputStream x) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setBlob");
    }

    /**
     * The Blob is not stored; only the method name reaches unsupportedMethod.
     */
    public void setBlob(String parameterName, Blob x) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setBlob");
    }

    public void setBlob(String parameterName, InputStream x, long length) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setBlob");
    }

    public void setCharacterStream(String parameterName, Reader x) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setCharacterStream");
    }

    /**
     * Same path for the long-length Reader form; no characters are read.
     */
    public void setCharacterStream(String parameterName, Reader x, long length) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setCharacterStream");
    }

    public void setClob(String parameterName, Reader x) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setClob");
    }

    public void setClob(String parameterName, Clob x) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setClob");
    }

    /**
     * The Reader and the length are left untouched.
     */
    public void setClob(String parameterName, Reader x, long length) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setClob");
    }

    public void setNCharacterStream(String parameterName, Reader x) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setNCharacterStream");
    }

    public void setNCharacterStream(String parameterName, Reader x, long length) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setNCharacterStream");
    }

    public void setNClob(String parameterName, Reader x) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setNClob");
    }

    /**
     * The NClob value is not stored.
     */
    public void setNClob(String parameterName, NClob x) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setNClob");
    }

    public void setNClob(String parameterName, Reader x, long length) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setNClob");
    }

    /**
     * Nothing is bound for the name; only "setNString" is reported.
     */
    public void setNString(String parameterName, String x) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setNString");
    }

    public void setRowId(String parameterName, RowId x) throws SQLException
    {
        jdbcDatabaseMetaData.unsupportedMethod("setRowId");
    }

    public void setSQLXML(String parameterName, SQLXML x) throws SQLException
    {
        // The last name-based setter follows the same pattern. No method from 1105 onward touches
        // m_dos, m_dis or the connection monitor.
        jdbcDatabaseMetaData.unsupportedMethod("setSQLXML");
    }
}
