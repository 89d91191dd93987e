package com.taldevex.backup;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defTable;
import com.taldevex.dpage.dpageDataPage;

import java.io.IOException;
import java.io.OutputStream;

/**
* Base class for formatters of database pages during backup
*
*/

public abstract class backupTablePages
{
	protected backupTablesHeader m_Header;
	protected defTable m_DefTable;
	protected OutputStream m_Out;
	private backupTables tablesBackup;

	public backupTablePages(backupTablesHeader header,
	    defTable defTable, OutputStream out, backupTables tablesBackup)
	{
		m_Header = header;
		m_DefTable = defTable;
		m_Out = out;
		this.tablesBackup = tablesBackup;
	}

	/**
	* Perform the backup for a table
	*/
	public abstract void backup() throws dbexcpException;

	/**
	 * Writes a page of the cache as it is.
	 */
	protected void writePage(dpageDataPage page) throws IOException, dbexcpException
	{
		page.synchronizeDataBlock(1);
		writePage(page.getBytes());
	}

	/**
	 * Writes one page from a byte array; opens the next backup file if the write fails.
	 */
	protected void writePage(byte[] bytes) throws IOException, dbexcpException
	{
		// Checked before every page, so a cancel stops the backup within one page and surfaces as
		// error 25035.
		if (tablesBackup.isCancelled())
			throw new dbexcpException(25035);

		int pageId = -1;
		int i = 0;
		int size = bytes.length;

		try
		{
			m_Out.write(bytes, 0, bytes.length);
		}
		catch (IOException e)
		{
			// A failed write is taken as the current file being full or closed; the page is
			// written once more to the next file, and a second failure propagates.
			m_Out = tablesBackup.openOutputStream();
			m_Out.write(bytes);
		}

		// Counted only after the page was written, so the count excludes pages lost to a failure.
		tablesBackup.incPageCount();
	}
}
