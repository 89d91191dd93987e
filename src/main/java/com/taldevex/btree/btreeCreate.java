/*
 * Creates and drops a B-tree identified by its control page id. create runs under the current
 * session's transaction: it allocates a control page and a root page, logs the creation, and sets
 * up per-column arrays on the control page. It then logs control-page records, releases the
 * control page, and initializes the root page with a link back to the control page and the
 * include-data flag. drop and dropInstant need pageId, which comes from the int constructor or an
 * earlier create.
 */
package com.taldevex.btree;

import com.taldevex.cache.cacheConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;
import com.taldevex.transxn.transxnBase;

public class btreeCreate implements cacheConstants {
    /**
     * Defaults to true and is written into the root page only during create, so it must be set
     * beforehand.
     */
    boolean includeData = true;
    int pageId;
    btreeControlPage controlPage;
    private static btreeRootPageFactory rootPageFactory;
    static {
        rootPageFactory = new btreeRootPageFactory();
    }

    public btreeCreate()
    {
        controlPage = null;
        pageId = 0;
    }

    public btreeCreate(boolean flag)
    {
        controlPage = null;
        pageId = 0;
        includeData = flag;
    }

    /**
     * Wraps an existing tree by its control page id, for use with drop or dropInstant.
     */
    public btreeCreate(int i)
    {
        controlPage = null;
        pageId = i;
    }

    public int getPageId()
    {
        return pageId;
    }

    public void includeData(boolean flag)
    {
        includeData = flag;
    }

    public void create()
        throws dbexcpException
    {
        // Defaults to one column, with 0 passed to allocateControlPage.
        create(1, 0);
    }

    /**
     * i sets the column count for the SF, type and sort-type arrays; j is passed unchanged to
     * allocateControlPage.
     */
    public void create(int i, int j)
        throws dbexcpException
    {
        sessionManager.getSessionManager();
        transxnBase transaction = sessionManager.getCurrentSession().getCurrentTransaction();
        // The top action is marked on the transaction before any page is allocated or logged.
        transaction.setTopAction();
        controlPage = btreeStatic.allocateControlPage(j);
        btreeRootPage rootPage = (btreeRootPage)controlPage.allocatePage(rootPageFactory);
        btreeLog log = new btreeLog();
        log.writeCreateLog(transaction, controlPage);
        // pageId is recorded only once the create log has been written; a failure earlier leaves
        // it at its previous value.
        pageId = controlPage.getPageId();
        controlPage.prepareForModify();
        controlPage.initialize();
        controlPage.setSFColCount(i);
        // Every column starts with SF 0, type 0 and sort type 1.
        for(int k = 0; k < i; k++)
            controlPage.setSF(0, k);

        controlPage.setControlFields(1, 1);
        controlPage.resetControlFields();
        controlPage.setTypeColCount(i);
        for(int l = 0; l < i; l++)
            controlPage.setType(0, l);

        controlPage.setSortTypeColCount(i);
        for(int i1 = 0; i1 < i; i1++)
            controlPage.setSortType(1, i1);

        new btreeLog().writeControlPageLog(controlPage, (byte)4, 1, 1);
        new btreeLog().writeControlPageLog(controlPage, (byte)5, 0, 0);
        // The control page is released before the root page, which was allocated through it, is
        // modified.
        controlPage.releasePage();
        rootPage.prepareForModify();
        rootPage.initialize();
        rootPage.setControlPageId(pageId);
        rootPage.setIncludeDataFlag(includeData);
        log = new btreeLog();
        log.writeBtreeHdrLog(rootPage);
        rootPage.releasePage();
    }

    public void drop()
        throws dbexcpException
    {
        btreeControlPage page = btreeStatic.getControlPage(pageId);
        // The page chain is freed later through the transaction, while dropInstant frees it
        // immediately; both then release the control page.
        page.deferToTxnFreePageChain();
        page.releasePage();
    }

    public void dropInstant()
        throws dbexcpException
    {
        btreeControlPage page = btreeStatic.getControlPage(pageId);
        page.freePageChain();
        page.releasePage();
    }

    public btreeControlPage getControlPage()
    {
        return controlPage;
    }
}
