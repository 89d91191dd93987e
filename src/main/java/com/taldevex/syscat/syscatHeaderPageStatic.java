package com.taldevex.syscat;

import com.taldevex.cache.cacheManager;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.sprel.sprelManager;
import com.taldevex.transxn.transxnCommit;
import com.taldevex.transxn.transxnManager;

/**
 * This class provides methods to access the system catalog header page,
 * get the next id for system catalog creation and create internal
 * system catalogs.
 * <br><tt>checkAndCreateSpaceRelInternalCatalog</tt> is used to check if
 * the spacerel internal catalog exists and create it otherwise.
 */

public class syscatHeaderPageStatic
{	
	
	static syscatHeaderPageFactory syscatHeaderFactory = new syscatHeaderPageFactory();
    /**
     * @return a reference to system catalog header page.
     * @exception dbexcpException Thrown in case an exception occured.
     */
    public static syscatHeaderPage getSyscatHeaderPage() 
                                throws dbexcpException
    {
         // The header page always lives at page 3; every caller must call releasePage on the
         // returned page.
         return((syscatHeaderPage)cacheManager.getCacheManager().getPage(3, syscatHeaderFactory));
    }
    
    /**
     * Returns page id for internal system catalog. The system catalog header
     * page contains these values.
     *
     * @param catalogId the id of internal system catalog.
     * @return page id of the internal system catalog.
     * @exception dbexcpException Thrown in case an exception occured.
     */
	public static int getSystemCatalogInternalPageId(int catalogId) 
								throws dbexcpException {
		syscatHeaderPage syscatHeaderPage = getSyscatHeaderPage();
		int pageId = 0;
		try{
			pageId = syscatHeaderPage.getSystemCatalogInternalPageId(catalogId);
		}
		finally {
			// The page is released even when the lookup throws for a missing catalog.
			syscatHeaderPage.releasePage();
		}
		return(pageId);
	}

    /**
     * Increments the next system catalog id in the header page and forces
     * the header page to disk.
     * @see syscatConstants
     *
     * @return next id to be used for system catalog object
     * @exception dbexcpException Thrown in case an exception occured.
     */

 	public static synchronized int incrementNextSystemCatalogId() throws dbexcpException {
		syscatHeaderPage syscatHeaderPage = getSyscatHeaderPage();

		int nextSystemCatalogId = syscatHeaderPage.initRanges();
		// The new id is forced to disk before it is returned, so an id handed out cannot be issued
		// again after a restart; the page is not released if this throws.
		cacheManager.getCacheManager().forceWrite(syscatHeaderPage);
		// Release the header page.
		syscatHeaderPage.releasePage();
		return(nextSystemCatalogId);
	}

	/**
	 * Creates the sys_spacerel internal catalog if its page id is not set,
	 * commits the creation and sets the sprelManager flag indicating
	 * that the spacerel internal catalog exists.
	 * 
	 * @exception dbexcpException Thrown in case an exception occured.
	 */
	public static synchronized void checkAndCreateSpaceRelInternalCatalog()
												throws dbexcpException
	{
			syscatHeaderPage syscatHeaderPage = getSyscatHeaderPage();
			
			boolean isModified = false;

			// Throws when slot 29 is 0, so as written the creation branch below is reached only if
			// no exception is raised.
			int result =   syscatHeaderPage
							.getSystemCatalogInternalPageId( 29);
			if( result == 0 ) {
					// go ahead and create it
					transxnManager.getTxnManager().startTransaction();
					// The page is marked modified before the btree is created so the new page id
					// reaches disk through the forced write below.
					syscatHeaderPage.prepareForModify();
					syscatHeaderPage.createCatalogTable(29);
					isModified = true;
			}
			if(isModified){
					// The header is written out before the commit, so the committed catalog is
					// always recorded on the page.
					cacheManager.getCacheManager().forceWrite(syscatHeaderPage);
					transxnCommit transxnCommit = new transxnCommit();
					transxnCommit.execute();
			}
			// Release the header page resources
			syscatHeaderPage.releasePage();
			// The sprelManager flag is set only after the header page is released and the creation
			// is committed.
			if(isModified){
					// set the spacerel internal catalog exists boolean
					sprelManager.getSprelManager().setSpaceRelInternalCatalogExists(true);
					
			}
			
			return;
	}
	
	/**
	 * Creates the roles system catalog tables.
	 */
	public static synchronized void createRolesCatalogTables()
	throws dbexcpException
	{
		syscatHeaderPage syscatHeaderPage = getSyscatHeaderPage();
		// These creation helpers neither force a write nor commit, so persisting the new page ids
		// is left to the caller's transaction.
		syscatHeaderPage.prepareForModify();
		syscatHeaderPage.createCatalogTable(30);
		syscatHeaderPage.createCatalogTable(31);
		syscatHeaderPage.releasePage();
		return;
	}

	/**
	 * Creates the temporary tables system catalog table.
	 */
	
	public static synchronized void createTempTablesCatalogTables()
	throws dbexcpException
	{
		syscatHeaderPage syscatHeaderPage = getSyscatHeaderPage();
		syscatHeaderPage.prepareForModify();
		syscatHeaderPage.createCatalogTable(32);
		syscatHeaderPage.releasePage();
		return;
	}
	/**
	 * Creates the backup system catalog table.
	 */
	
	public static synchronized void createBackupCatalogTables()
	throws dbexcpException
	{
		syscatHeaderPage syscatHeaderPage = getSyscatHeaderPage();
		syscatHeaderPage.prepareForModify();
		syscatHeaderPage.createCatalogTable(33);
		syscatHeaderPage.releasePage();
		return;
	}
	
	
}
