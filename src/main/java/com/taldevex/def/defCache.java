/*
 * Caches table definitions for one database in a single synchronized hashtable, storing each
 * defTable twice: under schema id, " $" and the table name, and under schema id, " @" and the
 * table id. Every lookup rebuilds one of these key strings, and the put writes both. Removal by
 * table id first reads the entry to learn the name, so that it can drop both keys together.
 * Removal by first page scans the cached values instead.
 */
package com.taldevex.def;

import com.taldevex.session.sessionManager;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The defCache class provides a cache of table definitions.
 * Each table is stored under two keys: schema id with table name,
 * and schema id with table id.
 */
public class defCache {

    private Hashtable tableCache = new Hashtable(100);
	
    public defCache() {
    }

    /**
     * Reaches the cache of the current database through sessionManager, so all callers in a
     * session share one instance.
     */
    public static defCache getDefCache() 
	{
		return sessionManager.getCurrentDatabase().getDefCache();
	}    

    public synchronized defTable getDefTableFromCache(int schemaId, String tableName) {
	// For schema 3 and table ORDERS the key is "3 $ORDERS".
	String key = new StringBuffer().append(schemaId).append(" $").append(tableName).toString(); 
	return (defTable) tableCache.get(key);
    }

    public synchronized defTable getDefTableFromCache (int schemaId, int tableId) {
	// For schema 3 and table id 17 the key is "3 @17". The " @" separator keeps it apart from a
	// table whose name is "17".
	String key = new StringBuffer().append(schemaId).append(" @").append(tableId).toString();  
	return (defTable) tableCache.get(key);
    }

    public synchronized void putIntoDefTableCache(int schemaId, defTable table) {
	String key = new StringBuffer().append(schemaId).append(" $").append(table.getTableName().getTableName().getStringValue()).toString();  
	tableCache.put(key, table);
	String key2 = new StringBuffer().append(schemaId).append(" @").append(table.getTableId()).toString();  
	tableCache.put(key2, table);
    }

    public synchronized void removeFromDefTableCache(int schemaId, int tableId) {
	//Two entries can talk about the table.
	String key2 = new StringBuffer().append(schemaId).append(" @").append(tableId).toString();  
	// The entry is looked up before removal because the name key can only be rebuilt from the
	// cached table's name.
	defTable def = (defTable) tableCache.get(key2);
	if (def != null) {
	    tableCache.remove(key2);
	    String key =  new StringBuffer().append(schemaId).append(" $").append(def.getTableName().getTableName().getStringValue()).toString(); 
	    tableCache.remove(key);
	}
    }

    public synchronized void removeFromDefTableCache(int firstPage) {
	Enumeration enum1 = tableCache.elements();
	while (enum1.hasMoreElements()) {
	    defTable table = (defTable)enum1.nextElement();
	    if (table.getFirstPage() == firstPage) {
		String key2 =  new StringBuffer().append(table.getSchemaId()).append(" @").append(table.getTableId()).toString(); 
		tableCache.remove(key2);
		String key =  new StringBuffer().append(table.getSchemaId()).append(" $").append(table.getTableName().getTableName().getStringValue()).toString(); 
		tableCache.remove(key);
		// Only the first table found with this first page is removed.
		break;
	    }
	}
    }

    public synchronized void removeAllCache()
	{    
		tableCache.clear();
	}

}
