package com.taldevex.lob;

import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.cache.cacheStatic;
import com.taldevex.dbexcp.dbexcpException;

import java.io.IOException;
import java.io.InputStream;

/*
 * This class is used to read from a lob and send the data over the InputStream
 */

public class lobInputStream extends InputStream
{
	public static final int EOF = -1;

	// Private instance members
	private lobField lobField;
	private int length;
	
	// The number of bytes actually read from the stream
	private int position;

	// The lobPage currently cached in (holding onto the latch, must be unpinned.)
	private lobPage currentPage;
	
	// Starting position if the current page.  (Offset of the first byte in the page.)
	private int pageStartOffset;

	// Current bufferRange for byte reads
	private bufferRange currentRange;

	// Buffer for single byte requests
	private byte[] singleByte;

	// Page Factory
	private cacheIPageFactory pageFactory;

	// Constructor
	public lobInputStream(lobField lobField)
		throws dbexcpException
	{
		this.lobField = null;
		this.length = 0;
		this.position = 0;
		this.currentPage = null;
		this.pageStartOffset = 0;
		this.currentRange = null;
		this.singleByte = new byte[1];
		this.pageFactory = new lobPageFactory();

		this.lobField = lobField;
		this.lobField.synchronizeDataBlock(0);
		this.length = this.lobField.getLength();
	}

	public int available()
		throws IOException
	{
		// This always returns 0, so callers cannot use it to size reads.
		return 0;
	}

	/**
	 * This only releases the pinned page. A later read pins pages again, starting from the first
	 * page.
	 */
	public void close()
		throws IOException
	{
		try
		{
			releaseStreamPage();
		}
		catch(dbexcpException dbe)
		{
			throw new IOException("DBException: " + dbe.toString());
		}
	}

	public int read()
		throws IOException
	{
		if (read(singleByte, 0, 1) == EOF)
			return EOF;

		return (int)singleByte[0] & 0xff;
	}

	public int read(byte[] b, int off, int len)
		throws IOException
	{
		// At or past the end, the held page is released and -1 is returned. A request for 0 bytes
		// before the end returns 0.
		if (this.position >= this.length)
		{
			close();
			return EOF;
		}

		int lenLeftToRead = len;
		int readPosition = 0;

		while (lenLeftToRead > 0 && position < length)
		{
			try
			{
				ensurePageLoaded();
			}
			catch(dbexcpException dbe)
			{
				throw new IOException("Unexpected DBException: " + dbe.toString());
			}

			// This is the offset of position within the current page. endPosition is the number of
			// bytes left on the page, capped by the lob length. For example, a page starting at
			// 4000 with a 4000-byte area, lob length 6000 and position 4500 gives offset 500 and
			// 1500 bytes left.
			int toRead = position - pageStartOffset;
			int endPosition =
				Math.min(currentRange.getLength(), this.length - pageStartOffset) -
				toRead;
			int readLen = Math.min(lenLeftToRead, endPosition);

			System.arraycopy(currentRange.getDataBlock(),
								currentRange.getOffset() + toRead,
								b,
								off + readPosition,
								readLen);

			readPosition += readLen;
			lenLeftToRead -= readLen;
			position += readLen;
		}

		return readPosition;
	}

	public long skip(long n)
		throws IOException
	{
		long newPosition = position + n;

		if (newPosition > this.length)
			newPosition = this.length;

		// The skip is clamped at the lob length, and the count actually skipped is returned. For
		// example, length 100, position 90 and n 50 give 10.
		long newIndex = (int)(newPosition) - position;

		this.position = (int)newPosition;

		return newIndex;
	}

	public int getLength() { return this.length; }

	/**
	 * Guarantees that the page containing the current read position is loaded.
	 * Only called by read().
	 */
	private void ensurePageLoaded()
		throws dbexcpException
	{
		if (currentPage != null)
		{
			// the current page already holds the read position
			if (position >= pageStartOffset &&
				position < pageStartOffset + currentRange.getLength())
				return;

			// the read position is the first byte of the next page
			if (position == pageStartOffset + currentRange.getLength())
			{
				seekToPage(currentPage.getNextPageId(),
					pageStartOffset + currentRange.getLength(),
					true);
				return;
			}
		}

		if (position == 0)
		{
			seekToPage(lobField.getFirstPageId(), 0, true);
		}
		else  // skipped ahead, or the first call on a second instance
		{
			// If we haven't noted a start position, simply start at zero.
			if (currentPage == null)
				seekToPage(lobField.getFirstPageId(), 0, true);

			while (position >= pageStartOffset + currentRange.getLength())
			{
				seekToPage(currentPage.getNextPageId(),
					pageStartOffset + currentRange.getLength(),
					true);
			}
		}
	}

	/**
	 * Seeks to the page and pins and readlatches the page that the
	 * requested data resides in, using the stream's pageFactory.
	 *
	 * @param pageId The id of the lob page to load.
	 * @param position If fromStart is true, then this is the offset within
	 *				   the lobField where the page starts contributing to the lob; 
	 *                 otherwise, it is the offset within the lobField where the page's
	 *                 last byte is.
	 * @param fromStart Is the offset in relation to the start or end of the page.
	 *                  True indicates the offset is the start of the page, and
	 *                  false indicates that the offset is at the end of the
	 *                  page and the position needs to be derived backwards.
	 */
	private void seekToPage(int pageId, int position, boolean fromStart)
		throws dbexcpException
	{
		// release the old page FIRST
		unpinCurrentPage();

		currentPage = (lobPage)cacheStatic.getPage(pageId, pageFactory);
		currentRange = currentPage.getLobArea();

		if (fromStart)
			this.pageStartOffset = position;
		else
			this.pageStartOffset = position - (currentRange.getLength()-1);
	}

	/**
	 * Uses the lob index to pin the page holding the byte at the given
	 * position of the lob.
	 *
	 * @param lobStreamPosition The position of the byte within the lob.
	 */
	private void seekToLobPosition(int lobStreamPosition)
		throws dbexcpException
	{
		// get index portion
		lobIndex lobIndex = new lobIndex(lobField.getIndexPageId());

		// attempt to get the lobIndexEntry associated with the lobStreamPosition
		lobIndexEntry lobIndexEntry = lobIndex.getEntry(lobStreamPosition);

		// The index latch is relinquished at this point
		lobIndex.releaseResources();

		if (lobIndexEntry == null)
		{
			throw new dbexcpException(82000,
				new Object[] { new Integer(lobStreamPosition),
								new Integer(this.length-1)} );
		}

		seekToPage(lobIndexEntry.getLobPageId(),
					lobIndexEntry.getOffsetOfLastByteInPage(),
					false);
	}

	/**
	 * Helper function to release the page latch and reset appropriate
	 * references.
	 */
	private void unpinCurrentPage()
		throws dbexcpException
	{
		if (currentPage != null)
		{
			currentPage.releasePage();
			
			currentPage = null;
			currentRange = null;
			// With the start reset, the next ensurePageLoaded for a position other than 0 rescans
			// from the first page.
			this.pageStartOffset = 0;
		}
	}

	/**
	 * Releases any lobpages held by the stream.
	 */
	private void releaseStreamPage()
		throws dbexcpException
	{
		unpinCurrentPage();
	}
}
