package com.taldevex.ref;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defDataType;
import com.taldevex.def.defParameter;
import com.taldevex.def.defRoutine;

/**
 * A <code>refRoutine</code> represents a stored procedure or a function
 * 
 */
public class refRoutine
{
  /**
   * The wrapped definition may be swapped later through setRoutine, so every getter reads the
   * current one.
   */
  private defRoutine routine;

  /**
   * Constructor for the refRoutine.
   * 
   * @param routine defRoutine
   */
  public refRoutine(defRoutine routine)
  {
    this.routine = routine;
  }

  /**
   * Get routine casts enumeration
   *
   * @return enumeration of routine casts
   */
  public collxnIEnumerator getCastList() {
    return routine.getCastsList();
  }

  /**
   * Get routine external name
   *
   * @return external name
   */
  public String getExternalName()
  {
    return routine.getExternalName().getStringValue();
  }

  /**
   * Get number of arguments
   *
   * @return number of arguments
   */
  public int getNumberOfArguments()
  {
    return routine.getParameterCount();
  }

  /**
   * Get routine parameters
   *
   * @return parameters enumeration
   */
  public collxnIEnumerator getParameterList()
  {
    return routine.getParameterList();
  }

  /**
   * Get routine parameter style
   *
   * @return paramater style
   */
  public int getParameterStyle()
  {
    return routine.getParameterStyle();
  }

  /**
   * Get routine return values enumeration
   *
   * @return returns enumeration
   */
  public collxnIEnumerator getReturnList() {
    return routine.getReturnsList();
  }

  /**
   * Test routine parameter index for out or inout
   *
   * @param index 1-based index of parameter
   * @return true or false
   */
  public boolean isOutParameter(int index)
  {
    collxnVector v = getRoutine().getParameters();
    // Index is 1-based, so 0, negative values and anything past the parameter count all yield
    // false instead of an out-of-range error; an index of 1 reads element 0.
    if (index <= 0 || index > v.size())
      return false;
    defParameter p = (defParameter)v.elementAt(index - 1);
    // Only the two parameter modes 236 and 235 count as writable by the routine; every other mode
    // reports false.
    if (p.getParameterMode() == 236 || p.getParameterMode() == 235)
      return true;
    else
      return false;
  }

  /**
   * Get the return data type of a function
   *
   * @return data type
   */
  public defDataType getReturnDataType()
    throws dbexcpException
  {
    // Only the first entry of the returns list is read; a routine with several returns reports
    // just that first type.
    defParameter return1 = (defParameter)getReturnList().nextElement();
    return return1.getParameterDataType();
  }
  

  /**
   * Returns the routine.
   * @return defRoutine
   */
  public defRoutine getRoutine()
  {
    return routine;
  }

  /**
   * Sets the routine.
   * @param routine The routine to set
   */
  public void setRoutine(defRoutine routine)
  {
    this.routine = routine;
  }

  /**
   * String representation of routine
   *
   * @return string
   */
  public String toString() {
    String s = "";
    try {
      // Any dbexcpException raised while building the text replaces everything gathered so far
      // with the exception's own text.
      s = getExternalName() + "\n";
      s += "Returns: " + getReturnDataType() + "\n";
      for (collxnIEnumerator pe = getParameterList(); pe.hasMoreElements(); ) {
        s += "Param: " + ((defParameter)pe.nextElement()).toString() + "\n";
      }
    }
    catch (dbexcpException ex) {
      s = ex.toString();
    }
    return s;
  }



}
