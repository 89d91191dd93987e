package com.taldevex.syscat;

import com.taldevex.btree.btreeCreate;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheConstants;
import com.taldevex.cache.cacheManager;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dpage.dpageDataPage;

/**
* This is the cache object for the system catalog header page. This
* page contains the persistent next system id that can be used for
* assigning a system catalog id on each creation of a new system catalog
* object, followed by the root page ids of the internal system catalogs.
* The header data is followed by the usable range.
* 
* @see syscatCatalog
* @see syscatHeaderPageStatic
* @see syscatConstants
*/
public class syscatHeaderPage extends dpageDataPage
implements syscatConstants,
            cacheConstants
{

    ////////////////////////////////////////////////////////////////////////////
    //Public methods
    ////////////////////////////////////////////////////////////////////////////

	/**
    * Creates a system catalog header page object.
	*
	* @param pageId page id that corresponds to the header page.
	* @exception  dbexcpException Thrown if the the operation cannot be 
    * executed.
	*/
    public syscatHeaderPage(int pageId) throws dbexcpException
    {
        super(pageId);
        // The page range covers only the 136 header bytes (34 ints of 4 bytes), so
        // synchronizeDataBlock reads and writes exactly the id table.
        range.setLength(headerLength);
        // Slot 0 holds the next catalog object id and slots 1..33 hold the root page ids of the
        // internal catalogs, indexed by catalog id.
        pageIds = new int[34];
        initialize(getPageId(), getPageId());
    }

    /**
     * Read/write the header ids to/from the buffer, or create
     * the internal system catalogs.
     * <p> The system catalog header page buffer consists of 34 'int' values
     * followed by the usable range of that page.
     *
     * @param option read (0), write (1) or create (2).
     * @exception  dbexcpException Thrown if the the operation cannot be 
     * executed.
     */
    public void synchronizeDataBlock(int option) throws dbexcpException
    {
        // The superclass is synchronized first, so the page's base state is in place before the id
        // table is read, written or created.
        super.synchronizeDataBlock(option);

        switch(option)
        {
            case 0:
                bufferInputStream in = new bufferInputStream(range);
                for (int count = 0; count < 34; ++count) {
                    pageIds[count] = in.getInt();
                }
            break;

            case 1:
                bufferOutputStream out = new bufferOutputStream(range);
                for (int count = 0; count < 34; ++count) {
                    out.putInt(pageIds[count]);
                }
            break;

            case 2:
                try{
                    // Catalog object ids start at 1000.
                    pageIds[0] = 1000;

                    // On create, every internal catalog from 1 to 33 gets its own btree; a failed
                    // creation leaves 0 in that slot.
                    for (int count = 1; count < 34; ++count) {
                      pageIds[count] = createTableBtree(count);
                    }
                }
                catch(dbexcpException e){
                   // An error here is only printed, so creation goes on and the page can hold a
                   // zero slot that getSystemCatalogInternalPageId reports later.
                   System.out.println("dbexcpException when force writing System Catalog Header page on creation:" + e);
                 }
                break;


            default:
                break;
        }
    }

	/**
	 * Get the next system catalog id to be used.
	 *
	 * @return next id to be used for next system catalog.
	 */
	public int getLastSystemCatalogId() {
		return(pageIds[0]);
	}

	/**
	 * Update next system catalog id to be used.
	 *
	 * @param lastSystemCatalogId last id to be allocated for a system catalog.
	 * @exception  dbexcpException Thrown if the the operation cannot be 
	 * executed.
	 */
	public void updateLastSystemCatalogId(int lastSystemCatalogId)	throws dbexcpException {
        // Marks the page dirty before the change so the cache writes the new value back.
        prepareForModify();
		pageIds[0] = lastSystemCatalogId;
	}

	/**
	 * Return system catalog page object as string.
	 * 
	 * @return string representation of system catalog header page.
	 */
    public String toString()
    {
        return
            "\tPage id:"       + getPageId() + "\n"+
            "\tnext object id:" + pageIds[0] + "\n"+
            "\tSys_Users page id:" + pageIds[7] + "\n"+
            "\tSys_Schemata page id:" + pageIds[1] + "\n"+
            "\tSys_Tables page id:" + pageIds[2] + "\n"+
            "\tSys_TablePrivileges page id:" + pageIds[8] + "\n"+
            "\tSys_TableStatistics page id:" + pageIds[23] + "\n"+
            "\tSys_Indexes page id:" + pageIds[4] + "\n"+
            "\tSys_IndexStatistics page id:" + pageIds[5] + "\n"+
            "\tSys_IndexKeys page id:" + pageIds[6] + "\n"+
            "\tSys_Columns page id:" + pageIds[3] + "\n"+
            "\tSys_ColumnPrivileges page id:" + pageIds[13];
    }

    /**
     * Main function for debugging purposes.
     *
     * @param argv This option is not used.
     */
    public static void main(String[] argv)
    {
       try{
         // Fetching page 3 and calling initRanges increments and persists the next id as a side
         // effect, and the page is never released.
         syscatHeaderPage sm = (syscatHeaderPage)cacheManager.getCacheManager().getPage(3, new syscatHeaderPageFactory());
		 sm.initRanges();
         System.out.println ("System Catalog Header page after increment of next id values is: " + sm.toString());
       }catch (dbexcpException e) {
           System.err.println("dbexcpException raised in main " +
					"of syscatHeaderPage.Raised:" + e);
      }
    }

	/**
	 * Return the page id for an internal sysem catalog.
	 * (see syscatConstants for internal catalog names.)
	 * 
	 * @param catalogId the id of internal system catalog.
	 * @return page id of specified system catalog
	 * @exception  dbexcpException Thrown if the catalog has no page id.
	 */
	public int getSystemCatalogInternalPageId(int catalogId) throws dbexcpException {
		// A zero slot means that catalog's btree was never created or its creation failed, so it
		// is reported as error 40001 with the catalog id rather than returned as page 0.
		if (pageIds[catalogId] == 0) {
            String[] params = {(new Integer(catalogId)).toString()};
            throw new dbexcpException(40001, params);
        }
		return(pageIds[catalogId]);
	}

    ////////////////////////////////////////////////////////////////////////////
    //End of public methods
    ////////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////////
    //Package methods
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Increment and get next system catalog id to be used.     
     * @exception dbexcpException Thrown if the the operation cannot 
     * be executed. 
     * @return next id to be used for system catalog
     */
    synchronized int initRanges() throws dbexcpException {
        prepareForModify();
		// Pre-increment, so the returned id is new: starting from 1000 the first call gives 1001.
		++pageIds[0];
		return (pageIds[0]);
    }

    /**
     * Create and assign a pageid to a specified system catalog.
     * 
     * @param catalogId index of system catalog id in header page.     
     * @exception dbexcpException Thrown if the the operation cannot 
     * be executed. 
     */
    void createCatalogTable(int catalogId) throws dbexcpException {
        pageIds[catalogId] = createTableBtree(catalogId);
    }

    ////////////////////////////////////////////////////////////////////////////
    //End of package methods
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Return usable range for on disk page buffer.
     *
     * @return buffer range excluding NextId persistent information.
     * @exception dbexcpException Thrown if the the operation cannot 
     * be executed.
     */
    protected bufferRange getUsableRange() throws dbexcpException
    {
       bufferRange localRange = super.getUsableRange();
       // Skips past the 136-byte id table so page users cannot overwrite the header ids.
       localRange.seekRelative(headerLength);
       return localRange;
    }

    ////////////////////////////////////////////////////////////////////////////
    //Private methods
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Create a btree system catalog.
     * 
     * @param catalogId index of system catalog id in header page.
     * @return page id of newly created system catalog object, or 0 if
     * the creation failed.
     * @exception dbexcpException Thrown if the the operation cannot 
     * be executed. 
     */
	private int createTableBtree(int catalogId) throws dbexcpException
    {
        try{
            btreeCreate btreeCreate = new btreeCreate();
			// The btree is built with the key column count of that catalog, and no column is
			// descending.
			int numKeyCols = syscatStatic.getSystemTableNumKeyCols(catalogId);
            byte descCol = 0;
            btreeCreate.create(numKeyCols, descCol);
            return (btreeCreate.getPageId());
        }
        catch(dbexcpException e)
        {
        }

		// Any create failure ends up as 0, which getSystemCatalogInternalPageId treats as a
		// catalog that does not exist.
		return(0);
    }

    ///////////////////////////////////////////////////////////////////////
    //End of Private methods
    ///////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////
    //Private variables 
    ///////////////////////////////////////////////////////////////////////

    /**
     * Next system catalog id followed by the page ids of the internal
     * system catalog tables.
     */    
    private int[] pageIds;

    /**
     * Buffer range to mark usable buffer space on a page when read/write
     * request is issued.
     */
    private bufferRange range = super.getUsableRange();     

    /**
     * Offset that mark the beginning of usable range. This constant
     * marks the NextId fields space so the data space begins after
     * header length position.
     */
    private static final int headerLength = 136;
}
