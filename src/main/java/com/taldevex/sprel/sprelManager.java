package com.taldevex.sprel;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatIntSpaceRel;

// Space release manager: records space to free and releases it at database open.
public class sprelManager
{
    private boolean spaceRelInternalCatalogExists;

    public static sprelManager getSprelManager()
    {
        return sessionManager.getCurrentDatabase().getSprelManager();
    }

    public void setSpaceRelInternalCatalogExists(boolean exists)
    {
        spaceRelInternalCatalogExists = exists;
    }

    public syscatIntSpaceRel createEntry(int fileNumber, int bytesOffset, int firstPageId,
        int lastPageId, int pageType, int pageId, int schemaId, int tableId, String tableName,
        boolean replicationFlag) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }

    public void releaseSpace(String databaseName) throws dbexcpException
    {
        throw new UnsupportedOperationException("gap");
    }
}
