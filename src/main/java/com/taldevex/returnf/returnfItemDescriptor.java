package com.taldevex.returnf;

import com.taldevex.api.apiResultMetaData;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;

/** 
 * Builds the result meta data for the return statement.
 * 
 *
 */
public class returnfItemDescriptor {

    /** 
    * Constructor
    *
    */
    public returnfItemDescriptor() {
    } // end returnfItemDescriptor()

    /** 
    * The return command of the compiler context builds its result meta data
    * and the resulting apiResultMetaData objects are added to the command.
    * 
    * @param compileContext Compile time information holding the command.
    */
    public void buildReturnfItemDescriptor(compileContext compileContext)
            throws dbexcpException {
        returnfCommand command = (returnfCommand) compileContext.getCommand();

        // Descriptors are appended, not replaced, so calling this twice on the same command gives
        // each column twice.
        collxnIEnumerator itemList = command.buildItemDescriptorList();

        while (itemList.hasMoreElements()) {
            command.addItemDescriptor(
                    (apiResultMetaData) itemList.nextElement());
        }


    } // end buildReturnfItemDescriptor

} // end returnfItemDescriptor
