/*
 * Represents a cached data page whose first usable bytes hold the ids of the previous and next
 * pages, which link pages into chains. The ids live in fields. synchronizeDataBlock moves them to
 * and from the header bytes: it reads them on access code 0, writes them on 1 and zeroes the body
 * on 2. Allocating, freeing, splitting and chain edits go to the space manager with this page as
 * the subject, and neighbouring pages are fetched through the cache manager by id. The modify
 * methods call prepareForModify before changing an id, then log the old and new value under the
 * codes that modifyPageId applies.
 */
package com.taldevex.dpage;

import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.cache.cacheManager;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.spmgr.spmgrLog;
import com.taldevex.spmgr.spmgrSpaceManager;

/**
* Data page implementation.
*/
public class dpageDataPage extends cacheCorePage
{

	/**
	 * Id of the page before this one in its chain; synchronizeDataBlock reads and writes it first
	 * in the header.
	 */
	private int previousPageId;
	private int nextPageId;
	/**
	 * Header range: starts where the usable range starts and is cut to headerSize bytes in
	 * initRanges.
	 */
	private bufferRange pageRange;
	/**
	 * Body range: the usable range moved past the header; cleanPage zeroes it.
	 */
	private bufferRange bodyRange = null;
	/**
	 * Bytes reserved at the start of the usable range for the two page ids.
	 */
	private final static int headerSize = 8;
	private bufferInputStream inputStream;
	private bufferOutputStream outputStream;
	
	public dpageDataPage(
		int pageId
	) throws dbexcpException
	{
		super(pageId);
		initRanges();
	}
	
	public dpageDataPage(
		int count,
		boolean direction
	) throws dbexcpException
	{
		super (count, direction);
		initRanges();
	}
	
	public dpageDataPage allocatePage() throws dbexcpException
	{
		// The new page is built with the factory returned by getPageFactory.
		return allocatePage(getPageFactory());
	}
	
	public dpageDataPage allocatePage(
		cacheIPageFactory pageFactory
	) throws dbexcpException
	{
		spmgrSpaceManager spaceManager = getSpaceManager();
		return spaceManager.allocatePage(this, pageFactory);
	}
	
	public void cleanPage()
	{
		bodyRange.zeroRange();
	}
	
	public void deferToTxnFreePageChain() throws dbexcpException
	{
		spmgrSpaceManager spaceManager = getSpaceManager();
		spaceManager.deferToTxnFreePageChain(this);
	}
	
	public void freePage() throws dbexcpException
	{
		spmgrSpaceManager spaceManager = getSpaceManager();
		spaceManager.freePage(this);
	}
	
	public void splitPage()
	throws dbexcpException
	{
		spmgrSpaceManager spaceManager = getSpaceManager();
		spaceManager.splitPage(this);
		
	}
	
	public void splitPageChain(dpageDataPage newFirstPage) 
	throws dbexcpException
	{
		spmgrSpaceManager spaceManager = getSpaceManager();
		
		spaceManager.splitPageChain(this,newFirstPage);
		
	}
	
	public void freePageChain() throws dbexcpException
	{
		spmgrSpaceManager spaceManager = getSpaceManager();
		spaceManager.freePageChain(this);
	}
		
	public void freePageChain(
		dpageDataPage lastPage
	) throws dbexcpException
	{
		spmgrSpaceManager spaceManager = getSpaceManager();
		spaceManager.freePageChain(this, lastPage);
	}
	
	public void insertPageBefore(
		dpageDataPage afterPage
	) throws dbexcpException
	{
		spmgrSpaceManager spaceManager = getSpaceManager();
		// The space manager receives afterPage as its first argument and this page as its second.
		spaceManager.insertPageBefore(afterPage, this);
	}
	
	public dpageDataPage getNextPage(
		cacheIPageFactory pageFactory
	) throws dbexcpException
	{
		cacheManager manager = cacheManager.getCacheManager();
		int nextPageId = getNextPageId();
		// The cast needs pageFactory to build a dpageDataPage; any other page type fails with
		// ClassCastException.
		return (dpageDataPage)manager.getPage(nextPageId, pageFactory);
	}
	
	public int getNextPageId()
	{
		return nextPageId;
	}
	
	public dpageDataPage getPreviousPage(
		cacheIPageFactory pageFactory
	) throws dbexcpException
	{
		cacheManager manager = cacheManager.getCacheManager();
		int previousPageId = getPreviousPageId();
		return (dpageDataPage)manager.getPage(previousPageId, pageFactory);
	}
	
	public int getPreviousPageId()
	{
		return previousPageId;
	}
	
	public void initialize(
		int previousPageId,
		int nextPageId
	)
	{
		this.previousPageId = previousPageId;
		this.nextPageId = nextPageId;
	}
	
	public void setNextPageId(
		int nextPageId
	)
	{
		// Changes only the in-memory id, with no prepareForModify and no log record, unlike
		// modifyNextPageId.
		this.nextPageId = nextPageId;
	}
	
	public void modifyNextPageId(
		int nextPageId
	) throws dbexcpException 
	{
		// Runs before the old value is captured and replaced.
		prepareForModify();
		int before = this.nextPageId;
		setNextPageId(nextPageId);
			
		spmgrLog log = 	new spmgrLog();
		// Code 1 marks the next id and matches case 1 in modifyPageId; for example, changing next
		// from 7 to 9 logs (1, 7, 9).
		log.writeLog(this, 
			(byte) 1, before, nextPageId);
	}
	
	public void setPreviousPageId(
		int previousPageId
	)
	{
		this.previousPageId = previousPageId;
	}
		
	public void modifyPreviousPageId(
		int previousPageId
	) throws dbexcpException 
	{
		prepareForModify();
		int before = this.previousPageId;
		setPreviousPageId(previousPageId);
		
		spmgrLog log = new spmgrLog();
		// Code 2 marks the previous id and matches case 2 in modifyPageId.
		log.writeLog(this,
			(byte) 2, before, previousPageId);
	}
	
	public void modifyPrevNextPageIds(
		int previous,
		int next
	) throws dbexcpException 
	{
		prepareForModify();
		int netPrevious = this.previousPageId;
		int netNext = this.nextPageId;
		setPreviousPageId(previous);
		setNextPageId(next);
		
		spmgrLog log = new spmgrLog();
		// One record carries both changes: the previous id under code 2 first, then the next id
		// under code 1.
		log.writeLog(this,
			(byte) 2, netPrevious, previous,
			(byte) 1, netNext, next);			
	}
	
	public static dpageDataPage getdPage(
		int pageId
	) throws dbexcpException
	{
		cacheManager cm = cacheManager.getCacheManager();
		
		return (dpageDataPage)cm.getPage(pageId,
			new dpageDataPageFactory());
	}
	
	public static void modifyPageId(
		dpageDataPage dPage,
		byte pageId,
		int target
	) throws dbexcpException
	{
		dPage.prepareForModify();
		// Codes other than 1 and 2 leave both ids unchanged, though prepareForModify has already
		// run.
		switch(pageId)
		{
			case 1:
				dPage.setNextPageId(target);
				break;
			case 2:
				dPage.setPreviousPageId(target);
				break;
			default:
				break;
		}
	}
	
	public String toString()
	{
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("\tpage id:").append(getPageId())
			.append("\tnext:").append(nextPageId)
			.append("\tprevious:").append(previousPageId);
		
		return stringBuffer.toString();
	}
	
	/*
	* Default access method for the fields defined by this
	* page type. The superclass is called first.
	*/
	public void synchronizeDataBlock(int accessCode)
		throws dbexcpException
	{
		super.synchronizeDataBlock(accessCode);
		
		switch (accessCode)
		{
			case 0:
				// The input stream is created once and pointed at the header again on later reads.
				if (inputStream == null)
					inputStream = new bufferInputStream(pageRange);
				else
					inputStream.init(pageRange);
					
				// The order must match case 1: previous id first, then next id.
				previousPageId = inputStream.getInt();
				nextPageId = inputStream.getInt();
				break;
				
			case 1:
				bufferOutputStream outputStream = 
					new bufferOutputStream(pageRange);
					
				if (outputStream == null)
					outputStream = 
						new bufferOutputStream(pageRange);
				else
					outputStream.init(pageRange);
				
				// Written in the same order that case 0 reads them back.
				outputStream.putInt(previousPageId);
				outputStream.putInt(nextPageId);
				break;
				
			case 2:
				cleanPage(); 
				break;
		}
	}
	
	public void duplicateUsableRange(
		byte[] destination
	)
	{
		// Covers everything after the header up to the end of the page bytes; for example, with
		// 4096 bytes and an absolute offset of 16, 4072 bytes are copied starting at offset 24.
		int copyLength = getBytes().length -
			(pageRange.getAbsOffset() + headerSize);
			
		// Copies to the same offset in destination, so destination must be at least as long as
		// getBytes().
		System.arraycopy(getBytes(),
			pageRange.getAbsOffset() + headerSize,
			destination,
			pageRange.getAbsOffset() + headerSize,
			copyLength);
	}
	
	protected bufferRange getUsableRange() throws dbexcpException
	{
		bufferRange aRange = super.getUsableRange();
		// Callers get a range that starts after the two page ids, so writes through it stay off
		// the header.
		aRange.seekRelative(headerSize);
		return aRange;
	}
	
	protected void replaceBufferRange(dpageDataPage source)
	{
		super.replaceBufferRange(source);
		
		// Takes over the source's range objects instead of deriving new ones from the replaced
		// buffer.
		pageRange = source.pageRange;
		bodyRange = source.bodyRange;
	}
	
	private void initRanges() throws dbexcpException
	{
		// header range holds the previous and next page ids; body range follows it
		pageRange = super.getUsableRange();
		// The length is capped so header reads and writes stay within the id bytes.
		pageRange.setLength(headerSize);
		
		bodyRange = super.getUsableRange();
		bodyRange.seekRelative(headerSize);
	}
	
	private spmgrSpaceManager getSpaceManager() throws dbexcpException
	{
		spmgrSpaceManager spaceManager = 
			spmgrSpaceManager.getSpaceManager();
		
		return spaceManager;
	}
		
}
