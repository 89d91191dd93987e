/*
 * Represents a call to an external Java routine inside an expression, holding the routine's
 * signature, its resolved reference and the argument expressions. evaluateExpression evaluates
 * each operand and converts it to a Java argument, using jdbcInOut wrappers for parameter modes
 * 235 and 236. It then locates a public method from the "class::method" external name and invokes
 * it, either statically or on a new instance built from the session's JDBC connection. The return
 * value becomes this expression's data, or for routine type 150 the out arguments are saved as
 * strings for getProcedureOutParams. Reentrant routines keep their instance and method in the
 * session, keyed by routine id, so later calls skip class loading and method lookup.
 */
package com.taldevex.exp;

import com.taldevex.api.apiParameterMetaData;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defDataType;
import com.taldevex.def.defParameter;
import com.taldevex.def.defRoutine;
import com.taldevex.def.defRoutineSignature;
import com.taldevex.dt.dtBoolean;
import com.taldevex.dt.dtDateTime;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtLob;
import com.taldevex.dt.dtNumber;
import com.taldevex.dt.dtString;
import com.taldevex.jdbc.jdbcConnection;
import com.taldevex.jdbc.jdbcInOutBigDecimalWrapper;
import com.taldevex.jdbc.jdbcInOutBooleanWrapper;
import com.taldevex.jdbc.jdbcInOutByteArrayWrapper;
import com.taldevex.jdbc.jdbcInOutDateWrapper;
import com.taldevex.jdbc.jdbcInOutDoubleWrapper;
import com.taldevex.jdbc.jdbcInOutFloatWrapper;
import com.taldevex.jdbc.jdbcInOutIntWrapper;
import com.taldevex.jdbc.jdbcInOutLongWrapper;
import com.taldevex.jdbc.jdbcInOutShortWrapper;
import com.taldevex.jdbc.jdbcInOutStringWrapper;
import com.taldevex.jdbc.jdbcInOutTimeWrapper;
import com.taldevex.jdbc.jdbcInOutTimestampWrapper;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.refRoutine;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;
import com.taldevex.tcheck.tcheckChecker;
import com.taldevex.tcheck.tcheckContainerCollection;
import com.taldevex.tcheck.tcheckElement;
import com.taldevex.util.utilFindClass;
import com.taldevex.util.utilNetClassLoader;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

public class expRoutine extends expBase implements tcheckElement, tcheckContainerCollection
{
    
//*****MEMBER VARIABLES*****

    private defRoutineSignature signature;
    /**
     * Resolved routine definition, null until setRefRoutine is called; evaluation reads the
     * external name, parameter list, return type and routine type from it, and the type checker
     * rejects the call with 25006 while it is null.
     */
    private refRoutine refRoutine;
    /**
     * Argument expressions in call order; position i is paired with parameter i in setMarkerTypes
     * and with the i-th enumerated parameter in evaluateExpression.
     */
    private collxnVector operands = new collxnVector();    
    private static String separator = "::";
    /**
     * Text of each out argument after a type-150 call, indexed like the operands, with null at
     * positions that are not out or whose value was null.
     */
    private String[] outParams = null;
    /**
     * True once a type-150 call had an out position; getProcedureOutParams resets it, so the out
     * values are handed out only once per call.
     */
    private boolean hasOutParams;
    
//*****CONSTRUCTORS*****

    public expRoutine() throws dbexcpException
    {
        // The signature starts empty and is filled by addRoutine; the routine reference stays null
        // until setRefRoutine.
        signature = new defRoutineSignature();        
        refRoutine = null;
    }

//*****METHODS*****
    public void addOperand(expInterface newOp) { operands.addElement(newOp); }
    public expInterface getOperand(int index) 
    {
        return (expInterface) operands.elementAt(index);
    }

    // copy mode and type of each declared parameter to the operands that are markers
    public void setMarkerTypes(collxnVector params) 
    {
        // params is read at the same index as each marker operand, so it must hold an entry at
        // every marker position; non-marker positions are not read.
        for (int i = 0; i < operands.size(); i++) {
            expInterface operand = (expInterface) operands.elementAt(i);
            if (operand instanceof expMarker) {
                apiParameterMetaData md = ((expMarker) operand).getApiParameterMetaData();
                defParameter param = (defParameter) params.elementAt(i);
                // The parameter is flagged as bound to a marker, and the marker's metadata
                // receives the parameter's mode plus its type, length and scale.
                param.setIsMarker(true);
                md.setParameterMode(param.getParameterMode());
                md.setParameterTypeAndRelatedFields(
                    param.getParameterDataType().getType(),
                    param.getParameterDataType().getLength(),
                    param.getParameterDataType().getScale()
                );
            }
        }
    }    
    
    /**
     * Records schema, name, routine type and parameters from the parsed call; the signature's
     * specific name is not touched by this form.
     */
    public void addRoutine(parseToken schema, 
                           parseToken name, 
                           int routineType, 
                           collxnVector paramList) 
        throws dbexcpException
    {
        signature.setRoutineSchemaName(schema.getStringValue());
        signature.setRoutineName(name.getStringValue());
        signature.setRoutineType(routineType);
        signature.setParameterList(paramList);
    }

    /**
     * Same as the four-argument form, but also stores the specific name taken from its token.
     */
    public void addRoutine(parseToken schema, 
                           parseToken name,
                           parseToken specificName, 
                           int routineType, 
                           collxnVector paramList) 
        throws dbexcpException
    {
        signature.setRoutineSchemaName(schema.getStringValue());
        signature.setRoutineName(name.getStringValue());
        signature.setRoutineSpecifcName(specificName.getStringValue());
        signature.setRoutineType(routineType);
        signature.setParameterList(paramList);
    }

    /**
     * Runs the routine with the operands' current values and stores the outcome. Reflection
     * failures, NullPointerException and other unexpected exceptions are rethrown as
     * dbexcpException 15028, 15029 or 15030 with "class::method" as the first detail, while a
     * dbexcpException raised along the way passes through unchanged.
     */
    public void evaluateExpression() throws dbexcpException
    {
        Object javaReturn;
        Object javaInstance = null;
        Class javaClass = null;
        Method javaMethod = null;
        cachedRoutine cachedin = null;
        String className, methodName;
        className = null;
        methodName = null;

        try {

            // look in cached routine hash table
            sessionManager.getSessionManager();
            // The current session supplies both the routine cache and the JDBC connection needed
            // to build instances for non-static methods.
            session sess = sessionManager.getCurrentSession();
            // Only reentrant routines are looked up in or stored to the cache; others resolve
            // class and method on every call.
            if (refRoutine.getRoutine().isReentrant())
                cachedin = (cachedRoutine) sess.getCachedRoutine(refRoutine.getRoutine().getRoutineId());
            // Names are parsed only on a cache miss; on a hit className and methodName stay null,
            // and error details then show "null::null".
            if (cachedin == null ) {
                // get class and method name
                String exName = refRoutine.getExternalName();
                // The first separator splits, so "a::b::c" gives class part "a" and method part
                // "b::c".
                int sepIdx = exName.indexOf(separator);
                // An external name with no separator cannot be split, so evaluation stops with
                // error 15031.
                if (sepIdx < 0) {
                    Object[] oa = {methodName, separator};
                    throw new dbexcpException(15031, oa);
                }
                className = exName.substring(0, sepIdx);
                methodName = exName.substring(sepIdx+separator.length());
            }

            // operands
            Object javaArguments[] = new Object[operands.size()];
            // These classes drive findMethod; a null entry means the argument class is unknown, so
            // that position is not compared when methods are matched.
            Class javaArgClasses[] = new Class[javaArguments.length];
            // Flags positions whose parameter mode is 235 or 236; they get wrapper arguments, and
            // for type 150 their values are read back after the call.
            boolean[] isOut = new boolean[operands.size()];
            
            if (cachedin == null ) {
                // creates classloader for defRoutine
                try {
                    // When the class part is a URL, the class is loaded over the network from its
                    // protocol, host and port, with the URL path as the class name. If it is not a
                    // URL, javaClass stays null and Class.forName loads it later.
                    URL classURL = new URL(className);
                    String protocol = classURL.getProtocol();
                    String host     = classURL.getHost();
                    String portNum;
                    if (classURL.getPort() == -1)
                        portNum = "80";
                    else
                        portNum = Integer.toString(classURL.getPort());

                    utilNetClassLoader classLoader = new utilNetClassLoader(protocol + "://" + host + ":" + portNum);

                    String clName = classURL.getFile();
                    // substring(1) drops the leading '/' of the URL path, so "/pkg.Cls" becomes
                    // "pkg.Cls".
                    javaClass = classLoader.loadClass(clName.substring(1));
                } catch (MalformedURLException e) {
                } catch (ClassNotFoundException e) {
                    Object[] oa = {methodName, e.toString()};
                    throw new dbexcpException(15028, oa);
                }
            }
            int index = 0;
            collxnIEnumerator operandEnum = operands.elements();
            // Operands and declared parameters are walked in step, so operand i is converted by
            // the type and mode of parameter i.
            collxnIEnumerator paramEnum = refRoutine.getParameterList();
            for (int i = 0; i < javaArguments.length; i++)
            {
                expInterface op = (expInterface)operandEnum.nextElement();
                defParameter pr =(defParameter)paramEnum.nextElement();
                // Each operand is evaluated before its data is read, so the conversion below sees
                // its current value.
                op.evaluate();
                isOut[i] = pr.getParameterMode() == 236 || pr.getParameterMode() == 235;

                Object javaArg;
                // A null value becomes a null argument with unknown class, except for mode 236,
                // which still gets a converted value built from the null data.
                if (op.getData().isNull() && (pr.getParameterMode() != 236))
                { 
                    javaArg = null;
                } else {
                    // Only this first conversion is stored as the real argument; the placeholder
                    // below affects only the argument class.
                    javaArg = toJavaArgument(op, pr.getParameterDataType().getType(), isOut[i], false);
                    javaArguments[i] = javaArg;
                    // Date, time and timestamp text that is empty converts to null. A second call
                    // with useZeroDate then builds an epoch-0 object of the same type so the class
                    // is known, while the argument itself stays null.
                    if (javaArg == null) {
                        // placeholder object for a null value, only used to find the argument class
                        javaArg = toJavaArgument(op, pr.getParameterDataType().getType(), isOut[i], true);
                    } 
                }
   
                // A class that utilFindClass reports as a primitive wrapper is replaced by the
                // matching primitive class, so that a method declared with primitive parameters
                // can still be found by getMethod.
                if (javaArg == null)
                    javaArgClasses[i] = null;
                else
                javaArgClasses[i] = 
                    utilFindClass.isPrimitiveWrapper(javaArg.getClass()) ?
                        utilFindClass.getPrimitiveClass(javaArg.getClass()) :
                        javaArg.getClass();
            }

            javaInstance = null;
            javaReturn = null; 

            if (cachedin == null ) {
                // Used when no class was loaded through a URL, i.e. the class part was not a URL.
                if (javaClass == null)
                    javaClass = Class.forName(className);
                // The method is chosen by name, argument count and the argument classes gathered
                // above; failure is reported as error 15029.
                javaMethod = findMethod(javaClass, methodName, javaArguments.length, javaArgClasses);
                // Static methods are invoked with a null target. Otherwise a new instance is built
                // through a public constructor that takes the session connection.
                if (!Modifier.isStatic(javaMethod.getModifiers()))
                {                    
                    jdbcConnection conn = sess.getJDBCConnection();
                    // The constructor is looked up by the first interface the connection's class
                    // implements, so the routine class must declare a public constructor with
                    // exactly that parameter type, or error 15029 follows.
                    Class[] c = { conn.getClass().getInterfaces()[0] };
                    Object[] o = { conn };
                    Constructor cons = null;
                    try {
                        cons = javaClass.getConstructor(c);
                    } catch (NoSuchMethodException e) {
                        Object[] oa = {className + "( Connection )"};
                        throw new dbexcpException(15029, oa);
                    }
                    javaInstance = cons.newInstance(o);
                }
            } else {
                // A cache hit reuses the stored object and method, so an instance method of a
                // reentrant routine runs on the same object, built with the connection from the
                // first call.
                javaInstance = cachedin.instance;
                javaMethod = cachedin.method;
            }

            // invoke method
            javaReturn = javaMethod.invoke(javaInstance, javaArguments);

            dtInterface returnedData = null;
            // Routine type 86 yields a value: it is converted by the declared return type, and its
            // buffer, precision and scale are copied into this expression's existing data.
            if (refRoutine.getRoutine().getRoutineType() == 86) {
                returnedData = toDataInterface(javaReturn, refRoutine.getReturnDataType());
                getData().setBufferRange(returnedData.getBufferRange());
                getData().setPrecision(returnedData.getPrecision());
                getData().setScale(returnedData.getScale());
            } else if (refRoutine.getRoutine().getRoutineType() == 150) {
                // For type 150, each out argument becomes text: byte arrays are decoded with the
                // platform default charset, other objects through toString, and null stays null.
                outParams = new String[javaArguments.length];
                for (int i=0; i < javaArguments.length; i++) {
                    if (isOut[i]) {
                        hasOutParams = true;
                        if (javaArguments[i] != null)
                        {
                            if (javaArguments[i] instanceof byte[]) {
                                outParams[i] = new String((byte[])javaArguments[i]);
                            } else
                                outParams[i] = javaArguments[i].toString();
                        } else
                            outParams[i] = null;
                    }
                }
            }

            // The cache entry is stored only after a successful call, so a first call that throws
            // is resolved again from scratch next time.
            if (cachedin == null && refRoutine.getRoutine().isReentrant()) {
                sess.putCachedRoutine(refRoutine.getRoutine().getRoutineId(), new cachedRoutine(javaInstance, javaMethod));
            }


        } catch (IllegalAccessException e) {
            Object[] oa = {className + "::" + methodName, e.toString()};
            throw new dbexcpException(15028, oa);
        } catch (InstantiationException e) {
            Object[] oa = {className + "::" + methodName, e.toString()};
            throw new dbexcpException(15028, oa);
        } catch (InvocationTargetException e) {
            // The routine's own exception is unwrapped from the reflection wrapper and reported as
            // error 15030.
            Object[] oa = {className + "::" + methodName, e.getTargetException().toString()};
            throw new dbexcpException(15030, oa);
        } catch (NoSuchMethodException e) {
            Object[] oa = {className + "::" + methodName};
            throw new dbexcpException(15029, oa);
        } catch (ClassNotFoundException e) {
            Object[] oa = {className + "::" + methodName, e.toString()};
            throw new dbexcpException(15028, oa);
        } catch (NoSuchElementException e) {
            Object[] oa = {className + "::" + methodName, e.toString()};
            throw new dbexcpException(15028, oa);
        } catch (NullPointerException e) {
            e.printStackTrace();
            Object[] oa = {className + "::" + methodName, e.toString() +"\n"};
            throw new dbexcpException(15028, oa);
        } catch (dbexcpException e) {
            // Errors already raised as dbexcpException above, such as 15031 or 25015, are rethrown
            // without re-wrapping.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            Object[] oa = {className + "::" + methodName, e.toString() + "\n"};
            throw new dbexcpException(15028, oa);
        }
    }

    public refRoutine getRefRoutine() { return refRoutine; }
    public defRoutineSignature getSignature() { return signature; }
    public int getNumberOfOperands() { return operands.size(); }    

    /**
     * Two calls compare equal when schema and routine names are equal by exact String.equals and
     * every operand pair is equal under expOperator.compareExpressions; routine type, specific
     * name and parameter lists are not compared.
     */
    public static final boolean compareRoutines(expRoutine routine1, expRoutine routine2) throws dbexcpException
    {
        if (!routine1.getSignature().getRoutineSchemaName().equals(routine2.getSignature().getRoutineSchemaName()))
            return false;
        if (!routine1.getSignature().getRoutineName().equals(routine2.getSignature().getRoutineName()))
            return false;
        int n = routine1.getNumberOfOperands();
        if (n != routine2.getNumberOfOperands())
            return false;
        for (int i = 0; i < n; i++) {
            if (!expOperator.compareExpressions(routine1.getOperand(i), routine2.getOperand(i)))
                return false;
        }
        return true;
    }

//*****GETTER & SETTER METHODS********
    public tcheckChecker getTypeChecker() { return new expRoutineTypeChecker(); }    
    /**
     * Type checking visits the operands as this expression's child elements.
     */
    public collxnIEnumerator getTypeCheckElements() {  return operands.elements(); }
    /**
     * Returns the out values once; a further call before the next type-150 evaluation gets an
     * empty array.
     */
    public String[] getProcedureOutParams() { if (hasOutParams) { hasOutParams = false; return outParams;} else return new String[0]; }
    public boolean isConstant() { return true; }
    
    public void setOperand(int index, expInterface op) { operands.setElementAt(op, index); }
    /**
     * Evaluation and type checking go through this new reference, not through the signature
     * recorded by addRoutine.
     */
    public void setRefRoutine(defRoutine defRoutine) { refRoutine = new refRoutine(defRoutine); }
    public collxnIEnumerator getOperandEnum() { return operands.elements(); }
    
    // find public method
    Method findMethod(Class m, String name, int operands, Class[] arguments) throws NoSuchMethodException {
        // The exact lookup comes first. A null entry in arguments is never equal to a parameter
        // type, so it makes this lookup fail and fall through to the scan below.
        try {
            return m.getMethod(name, arguments);
        } catch (NoSuchMethodException e) {
            Method[] m2 = m.getMethods();
            Vector v = new Vector();
            // Candidates are all public methods, inherited ones included, with the same name and
            // parameter count.
            for (int i=0; i < m2.length; i++) {
                if ((m2[i].getName().equals(name)) && 
                   (m2[i].getParameterTypes().length == operands)) 
                      v.addElement(m2[i]);
            }
            // A single candidate is returned without checking its parameter types at all.
            if (v.size() == 0) { 
                throw e;
            } else if (v.size() == 1) {
                return (Method)v.elementAt(0);
            } else if (v.size() > 1) {
                Enumeration enum1 = v.elements();
                Method partial = null;
                while (enum1.hasMoreElements()) {
                    Method method = (Method)enum1.nextElement();
                    Class mclass[] = method.getParameterTypes();
                    boolean match = false;
                    boolean differs = false;
                    // Positions with a null class are skipped; match records that some known class
                    // equals the declared type exactly, and differs records that some known class
                    // does not.
                    for (int i=0; i < operands; i++) {
                        if (arguments[i] != null) {
                            if (mclass[i] == arguments[i])
                                match = true;
                            else
                                differs = true;
                        }
                    }
                    // The first candidate whose known classes all match exactly wins, e.g.
                    // arguments (String, null) select run(String, Date) over run(Integer, Date).
                    // Failing that, the first candidate with at least one exact match is kept as a
                    // fallback.
                    if (match && !differs)
                        return method;
                    if (match && partial == null)
                        partial = method;
                }   
                if (partial != null)
                    return partial;
            }
            // Reached when there are no candidates or none with any exact match; the original
            // NoSuchMethodException is rethrown and reported as error 15029.
            throw e;
        }
    }

    // to Java arguments depending on type.
    private Object toJavaArgument(expInterface op, int type, boolean isOut, boolean useZeroDate) throws dbexcpException {
        // Out positions get jdbcInOut wrappers and other positions plain Java objects, both mostly
        // parsed from the operand's text. Any type code not listed falls back to a string, and
        // number text that does not parse throws NumberFormatException, which evaluateExpression
        // reports as 15028.
        if (isOut) {
            switch (type) {
                case 1  : 
                case 12  :
                case 40   : return new jdbcInOutStringWrapper(op.getData().toString()) ;
                case 2   : 
                case 3 : return new jdbcInOutBigDecimalWrapper(op.getData().toString()) ; 
                case 14 : 
                case 16 : return new jdbcInOutBooleanWrapper(op.getData().toString()) ; 
                case 5: return new jdbcInOutShortWrapper(op.getData().toString()) ; 
                case 4 : return new jdbcInOutIntWrapper(op.getData().toString()) ; 
                case 9 : return new jdbcInOutLongWrapper(op.getData().toString()) ; 
                case 7 : return new jdbcInOutFloatWrapper(op.getData().toString()) ; 
                case 6 : 
                case 8: return new jdbcInOutDoubleWrapper(op.getData().toString()) ; 
                case 30  :
                case 121 :  
                {
                    dtInterface di = op.getData();
                    byte[] buffer = null;
                    // Binary data is copied from the buffer when it fits in a page; otherwise the
                    // value is treated as a dtLob and its bytes are read from it.
                    if (di.isDataFitInPage())
                        buffer = di.getBufferRange().makeCopy().getDataBlock();
                    else
                        buffer = ((dtLob)di).getBytes();
                    return new jdbcInOutByteArrayWrapper(buffer); 
                }
                case 91: {
                    // Text is parsed by parseDateMillis, and any failure, including unparseable
                    // text, becomes error 25015.
                    try {
                        return new jdbcInOutDateWrapper(new java.sql.Date(parseDateMillis(op.getData().toString()))) ; 
                    } catch (Exception e) {
                        throw new dbexcpException(25015);
                    }
                }
                case 92: {
                    try {
                        return new jdbcInOutTimeWrapper(new Time(parseDateMillis(op.getData().toString()))) ; 
                    } catch (Exception e) {
                        throw new dbexcpException(25015);
                    }
                }
                case 93: {
                    try {
                        return new jdbcInOutTimestampWrapper(new java.sql.Timestamp(parseDateMillis(op.getData().toString()))) ; 
                    } catch (Exception e) {
                        throw new dbexcpException(25015);
                    }
                }
                default: return new jdbcInOutStringWrapper(op.getData().toString());
            }
        } else {
            switch (type) {
                case 1  : 
                case 12  : 
                case 40   :   return op.getData().toString() ;
                case 2    :  
                case 3   : return new BigDecimal(op.getData().toString()) ;
                case 14 : 
                case 16: return new Boolean(op.getData().toString()) ; 
                case 5: return new Short(op.getData().toString()) ; 
                case 4 : return new Integer(op.getData().toString()) ; 
                case 9  : return new Long(op.getData().toString()) ; 
                case 7    : return new Float(op.getData().toString()) ; 
                case 6   :    
                case 8: return new Double(op.getData().toString()) ; 
                case 30  : 
                case 121 :  
                {
                    dtInterface di = op.getData();
                    if (di.isDataFitInPage())
                        return di.getBufferRange().makeCopy().getDataBlock();
                    else
                        return ((dtLob)di).getBytes();
                }
                case 91: {
                    // The epoch-0 placeholder is used only to learn the argument class for a value
                    // that converted to null.
                    if (useZeroDate)
                        return  new java.sql.Date(0);
                    try {
                        String s = op.getData().toString();
                        // Empty text yields null, which makes evaluateExpression call again with
                        // useZeroDate to get the class.
                        if (s == null || s.equals(""))
                            return null;
                        return new java.sql.Date(parseDateMillis(s)) ;
                    } catch (Exception e) {
                        throw new dbexcpException(25015);
                    }
                }
                case 92: {
                    if (useZeroDate)
                        return  new Time(0);
                    try {
                        String s = op.getData().toString();
                        if (s == null || s.equals(""))
                            return null;
                        return new Time(parseDateMillis(s));
                    } catch (Exception e) {
                        throw new dbexcpException(25015);
                    }
                }
                case 93: {
                    if (useZeroDate)
                        return  new java.sql.Timestamp(0);
                    try {
                        String s = op.getData().toString();
                        if (s == null || s.equals(""))
                            return null;
                        return new java.sql.Timestamp(parseDateMillis(s));
                    } catch (Exception e) {
                        throw new dbexcpException(25015);
                    }
                }
                default: return  op.getData().toString();
            }
        }
    }
    
    /**
     * Tries the JDBC date form yyyy-[m]m-[d]d, then hh:mm:ss, then yyyy-[m]m-[d]d hh:mm:ss[.f...],
     * and returns milliseconds from the first that parses. For example, "12:30:00" fails as a date
     * and succeeds as a time. If all three fail, the timestamp parse error is thrown.
     */
    private long parseDateMillis(String s) throws Exception {
        java.util.Date result = null;
        try {
            result = java.sql.Date.valueOf(s);
        } catch (Exception e) {
            try {
                result = Time.valueOf(s);
            } catch (Exception e2) {
                try {
                    result = Timestamp.valueOf(s);
                } catch (Exception e3) {
                    throw e3;
                }
            }
        }
        return result.getTime();
    }
                
    /**
     * Builds engine data from a Java return value according to the declared return type code.
     * Text, boolean and number types are built from toString, and date-time types from a
     * java.util.Date via a Calendar. A non-Date value for a date-time type gives a default
     * dtDateTime, and unlisted codes become strings.
     */
    private dtInterface toDataInterface(Object o, defDataType type) throws dbexcpException { 
        dtInterface result = null;
        int typeT = type.getType();
        switch (typeT) {
            case 1  : 
            case 12  :
                result = new dtString(o == null ? null : o.toString());
                break;

            case 16 : 
                result = new dtBoolean(o == null ? null : o.toString());
                break;

            case 2   : 
            case 9  : 
            case 3 : 
            case 6   : 
            case 8  : 
            case 5: 
            case 7    :    
            case 4 : 
                result = new dtNumber(o == null ? null : o.toString());
                break;

            case 91: 
            case 92: 
            case 93: 
            {
                if (o instanceof java.util.Date) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime((java.util.Date)o);
                    result = new dtDateTime(cal);
                } else
                    result = new dtDateTime();
                break;
            }

            default :
                result = new dtString(o == null ? null : o.toString());
                break;

        }
		// For a null return, the declared SQL type is set on the result explicitly.
		if (o == null)
            result.setSQLType(typeT);
        return result;
    }
}
