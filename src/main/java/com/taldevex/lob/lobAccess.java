package com.taldevex.lob;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtString;
import com.taldevex.net.netLengthedInputStream;
import com.taldevex.ref.refTable;
import com.taldevex.session.sessionManager;
import com.taldevex.sprel.sprelManager;
import com.taldevex.syscat.syscatIntSpaceRel;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.table.tableStatic;
import com.taldevex.transxn.transxnManager;
import com.taldevex.util.utilFileInputStream;
import com.taldevex.util.utilInputStreamFromReader;
import com.taldevex.wal.walLSN;
import com.taldevex.wal.walManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stores a lob value either inline, with bufferRange holding the data itself, or on a chain of lob
 * pages, with bufferRange holding the lobField that points to them.
 */
public class lobAccess
{
	private lobField lobField = null;
	private bufferRange bufferRange = null;

	public lobAccess()
	{
	}

	// constructor for an already defined lobField
	public lobAccess(bufferRange bufferRange, boolean isNullField)
		throws dbexcpException
	{
		this.bufferRange = bufferRange;

		// For a null field lobField stays null. getLobLength then falls back to the buffer length,
		// and the page id delegates cannot be used.
		if (!isNullField) // not null
		{
			this.lobField = new lobField(this.bufferRange);
			this.lobField.synchronizeDataBlock(0);
		}
	}

	// creates a new lob
	public void createLob(
		refTable insertTableRef,
		dtInterface lobDataType,
		dtInterface value)
	    throws dbexcpException
	{
		boolean isLogOff =
			insertTableRef.getTableAccess().getLogOff();
		int valuePrecision = value.getPrecision();
		int numBytesTotal = 0;
		lobPage nextLobPage = null;
		lobPage lobPage = null;
		int numBytesBuffer;
		int firstPageId;
		int lastPageId = 0;
		int indexPageId = 0;
		InputStream inputStream;
		boolean isLob = false;

		if (value instanceof dtString)
			inputStream =
				((dtString)value).getInputStreamFromReader();
		else
			inputStream = value.getInputStream();

		// the data is streamed when there is no buffered data and the
		// stream does not come from another lob
		if (!hasBufferData(value) &&
			!(inputStream instanceof lobInputStream))
				isLob = true;

		// do the following checks only when streaming is used
		boolean checkDataLength =
			isLob && getSessionBooleanProp("stream.checksize");

		// the session setting is read, but the passed length is always used
		boolean useLengthSetting =
			isLob && getSessionBooleanProp("stream.uselength");
		// This starts true whatever the session settings say, so the value's precision bounds the
		// read unless the reader branch below clears it.
		boolean useLengthPassedByUser = true;

		// a reader stream limits the number of characters read itself
		if (useLengthPassedByUser &&
			inputStream instanceof utilInputStreamFromReader)
		{
			// A negative precision limits the reader to zero characters.
			int lengthToUse =
				(valuePrecision<0)? 0 : valuePrecision;

			((utilInputStreamFromReader)inputStream)
				.setCharsReadLimit(lengthToUse);

			// From here on a reader-backed value is read until its stream ends, not counted
			// against precision.
			useLengthPassedByUser = false;
		}

		int tablePageSize;
		int maxInlineFieldSizeInBytes;
		boolean fitsInRow;

		tablePageSize =
			insertTableRef.getTableDef().getTablePageSizeInK();
		maxInlineFieldSizeInBytes =
			tableStatic.findFieldSizeToFitPage(tablePageSize);

		// A streamed value with neither a length check nor a passed length skips the inline
		// attempt and goes straight to pages.
		if ((!isLob) || (checkDataLength) || (useLengthPassedByUser))
		{
			if (inputStream instanceof utilInputStreamFromReader)
			{
				// need to do a conservative estimate of number of bytes that
				// would be readed from the reader, but there is no way of
				// finding out how many bytes a reader will be read,
				// so use 3* of precision
				fitsInRow =
					maxInlineFieldSizeInBytes >= value.getPrecision()*3;
			}
			else
				fitsInRow = maxInlineFieldSizeInBytes >= getLobSize(value);
		}
		else
			fitsInRow = false;

		if (fitsInRow)
		{
			// write result in the row, or fail with exception if
			// checkDataLength == true && lobDataType.precision != value.bytecount
			numBytesBuffer =
				writeLobData(lobDataType, value, checkDataLength,
				useLengthPassedByUser);

			// The estimate can be wrong, so the real byte count decides. If it is too large, the
			// bytes already read are moved to pages.
			if (numBytesBuffer <= maxInlineFieldSizeInBytes)
			{
				// we're done - can store data inline
				lobDataType.setDataFitInPage(true);

				try
				{
					if ((inputStream != null) &&
						((inputStream instanceof utilFileInputStream) ||
						(inputStream instanceof netLengthedInputStream)))
						inputStream.close();
				}
				catch(IOException ioe) { }

				return;
			}
			else
			{
				try
				{
					if ((inputStream != null) &&
						((inputStream instanceof utilFileInputStream) ||
						(inputStream instanceof netLengthedInputStream)))
						inputStream.close();
				}
				catch(IOException ioe) { }

				// writeLobData has consumed the stream and left the bytes in bufferRange, so the
				// pages are filled from that copy and numBytesTotal restarts at 0.
				inputStream = new ByteArrayInputStream(bufferRange.
					getDataBlock());

				numBytesTotal = 0;
			}
		}


		// can't store in the row, so lets store as a lob
		lobDataType.setDataFitInPage(false);

		// allocate the first lob page
		nextLobPage = insertTableRef.getTableAccess().allocateLobPage();

		// remember the first page id, all pages are sequentially linked
		firstPageId = nextLobPage.getPageId();

		try
		{
			// now write the data on as many lob pages as is required
			lobPage = nextLobPage;
			int bytesRead = 0;
			int bytesShouldRead;

			while (true)
			{
				lobPage.prepareForModify();
				bufferRange pageLobArea = lobPage.getLobArea();

				numBytesBuffer = pageLobArea.getLength();

				// limit the read to the passed length
				if (useLengthPassedByUser)
				{
					int numLeft = valuePrecision-numBytesTotal;
					bytesShouldRead = Math.min(numBytesBuffer, numLeft);
				}
				else
				{
					bytesShouldRead = numBytesBuffer;
				}	

				bytesRead = 0;
				int totalBytesRead = 0;

				// A read may return fewer bytes than asked, so it loops until the area is full or
				// the stream ends. A -1 here also ends the outer loop.
				while (totalBytesRead < bytesShouldRead)
				{
					bytesRead =
						inputStream.read(pageLobArea.getDataBlock(),
							pageLobArea.getOffset()+totalBytesRead,
							bytesShouldRead-totalBytesRead);
					
					if (bytesRead == -1)
						break;

					totalBytesRead += bytesRead;
				}

				numBytesTotal += totalBytesRead;

				// This is checked after every page, so an oversized value fails only after that
				// page has been written.
				if (numBytesTotal > lobDataType.getPrecision())
				{
					throw new dbexcpException(25233,
						new Object[]{new Integer(numBytesTotal),
						new Integer(lobDataType.getPrecision())});
				}

				// Without a passed length, a stream that ends exactly at a page boundary gets one
				// more page. That page receives 0 bytes and becomes the last page.
				if ((useLengthPassedByUser && numBytesTotal >= valuePrecision) 
					|| bytesRead == -1)
				{
					// no more data to read into stream
					lastPageId = lobPage.getPageId();
					break;
				}

				lobPage nextPage;
				boolean statusFlag = false;

				try
				{
					// With logging off, the allocation runs inside a top action, and the finally
					// block ends it even if allocation throws.
					if (isLogOff)
					{
						transxnManager.getTxnManager().setTopAction();
						statusFlag = true;
					}

					nextPage = (lobPage)lobPage.allocatePage();
				}
				finally
				{
					if (statusFlag)
					{
						transxnManager.getTxnManager().endTopAction();
					}
				}

				// Each full page is released and queued for flushing before moving on. The final
				// page is handled in the finally block.
				lobPage.releasePage();
				flushLobPage(lobPage);
				lobPage = nextPage;
			}
		}
		catch(IOException ioe)
		{
			throw new dbexcpException(82001, ioe.toString());
		}
		finally
		{
			try
			{
				if ((inputStream != null) &&
					((inputStream instanceof utilFileInputStream) ||
					(inputStream instanceof netLengthedInputStream)))
						inputStream.close();
			}
			catch(IOException ioe)
			{
				ioe.printStackTrace();
			}

			// This runs on success and on failure. lobPage is not null here because the first page
			// was allocated before the try.
			lobPage.releasePage();
			flushLobPage(lobPage);
		}

		// The length check runs only after all pages are written. For a reader it compares
		// characters counted by the reader, not bytes.
		if (checkDataLength)
		{
			int dataLength = numBytesTotal;

			if (inputStream instanceof utilInputStreamFromReader)
				dataLength = ((utilInputStreamFromReader)inputStream).getLength();

			if (valuePrecision != dataLength)
			{
				throw new dbexcpException(25234);
			}
		}

		// The index page id is always 0 on this path.
		initLobField(firstPageId, lastPageId, numBytesTotal,
			indexPageId);
	}

	// called when a lob is being deleted - queues its pages to be freed
	public void deleteLob(refTable dataRef)
		throws dbexcpException
	{
		// get the next lsn for the space release entry
		walLSN getNextLSN = walManager.getWalManager().getNextLSN();

		syscatIntSpaceRel freeSpaceRef =
			sprelManager.getSprelManager().createEntry(
				getNextLSN.getFileNumber(),
				getNextLSN.getBytesOffset(),
				lobField.getFirstPageId(),
				lobField.getLastPageId(),
				14,
				dataRef.getTableAccess().getPageId(),
				syscatStatic.getSchemaId(dataRef.getSchemaName().
					getStringValue()),
				dataRef.getTableDef().getTableId(),
				dataRef.getTableName().getStringValue(),
				dataRef.getTableAccess().getReplicationFlag());

		// add to page list so that we can add the free list
		sessionManager.getCurrentSession().getCurrentTransaction().
			addToLobPageFreeList(freeSpaceRef);
	}

	// getters
	public lobField getLobField()
	{
		return lobField;
	}

	public bufferRange getBufferRange()
	{
		return bufferRange;
	}

	public InputStream getLobInputStream()
		throws dbexcpException
	{
		return new lobInputStream(lobField);
	}

	public int getLobLength()
	{
		return lobField != null ? this.lobField.getLength() :
									this.bufferRange.getLength();
	}

	public void setNullBufferRange()
	{
		this.bufferRange = com.taldevex.buffer.bufferRange.getNullBufferRange();
	}

	// delegate methods
	public int getFirstPageId()
	{
		return lobField.getFirstPageId();
	}

	public int getLastPageId()
	{
		return lobField.getLastPageId();
	}

	public void putFirstPageId(int firstPageId)
	{
		lobField.putFirstPageId(firstPageId);
	}

	public void putLastPageId(int lastPageId)
	{
		lobField.putLastPageId(lastPageId);
	}

	public void synchronizeDataBlock(int action)
		throws dbexcpException
	{
		lobField.synchronizeDataBlock(action);
	}

	// ****************** Private Utility Methods **********************

	// called when the lobStore record is being created
	private void initLobField(int firstPageId, int lastPageId,
		int numBytesTotal, int indexPageId)
		throws dbexcpException
	{
		// create the lob field - lets write all items to the lob field
		// and then write the lob field to the data block
		this.bufferRange =
			new bufferRange(new byte[com.taldevex.lob.lobField
			.sizeOf()]);
		this.bufferRange.setIndirect(true);

		this.lobField = new lobField(bufferRange);

		// All fields are put between the two synchronizeDataBlock calls, and the call with 1 must
		// come after the last put.
		this.lobField.synchronizeDataBlock(2);

		this.lobField.putFirstPageId(firstPageId);
		this.lobField.putLastPageId(lastPageId);
		this.lobField.putLength(numBytesTotal);
		this.lobField.putIndexPageId(indexPageId);

		this.lobField.synchronizeDataBlock(1);
	}

	// reads the value into the buffer range and returns its length in bytes
	private int writeLobData(dtInterface lobDataType, dtInterface value,
		boolean datalengthCheck, boolean useLengthPassedByUser)
		throws dbexcpException
	{
		int pageData = 0;
		InputStream inputStream;

		try
		{
			boolean isCharType =
				lobDataType.getSQLType() == 40;
			long maxLobSize = lobDataType.getPrecision();

			// A value that is not of base type 7 is used as it is: its buffer range becomes this
			// object's, and its precision is taken as the byte count.
			if (value.getBaseType() != 7)
			{
				pageData = value.getPrecision();
				bufferRange = value.getBufferRange();
				byte[] theLoadedLob = bufferRange.getDataBlock();
			}
			else // the data has to be read from the stream into a byte array
			{
				int precision = value.getPrecision();
				byte[] utf8Read = new byte[1024];
				int readLength = 1024;
				inputStream = value.getInputStream();
				ByteArrayOutputStream  utf8Bytes =
					new ByteArrayOutputStream();
				int readBytes = 0;

				try
				{
					while (true)
					{
						if (useLengthPassedByUser)
						{
							if (pageData == precision)
								break;

							// For example, precision 2500 reads 1024, 1024 and then 452 bytes.
							readLength = Math.min(readLength, precision-pageData);
						}

						// A value whose size is 0 reads nothing and yields an empty buffer.
						if (getLobSize(value) == 0)
							readBytes = 0;
						else
							readBytes = inputStream.read(utf8Read, 0, readLength);

						if (readBytes <= 0)
							break;

						utf8Bytes.write(utf8Read, 0, readBytes);
						pageData += readBytes;
					}

					if (datalengthCheck)
					{
						int dataLength = pageData;

						if (inputStream instanceof utilInputStreamFromReader)
							dataLength = ((utilInputStreamFromReader)inputStream).getLength();

						if (precision != dataLength)
						{
							throw new dbexcpException(25234);
						}
					}

					bufferRange =
						new bufferRange(utf8Bytes.toByteArray(), 0, pageData);
				}
				finally
				{
					if ((inputStream != null) &&
						((inputStream instanceof utilFileInputStream) ||
						(inputStream instanceof netLengthedInputStream)))
						inputStream.close();

					if (utf8Bytes != null)
						utf8Bytes.close();
				}
			}

			// The size limit is checked only after the whole value has been read into memory.
			if (pageData > maxLobSize)
			{
				throw new dbexcpException(
					(isCharType) ? 25201 :
						25230,
					" > " + maxLobSize);
			}
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
			throw new dbexcpException(82001, ioe.toString());
		}

		return pageData;
	}

	// gets the data size of the lob
	private int getLobSize(dtInterface value)
	{
		int totalSize = 0;

		totalSize = value.getBufferRange().getLength();

		// An empty or indirect buffer does not give the data size, so the precision is used
		// instead.
		if ((totalSize == 0) || (value.getBufferRange().isIndirect()))
			totalSize = value.getPrecision();

		return totalSize;
	}

	// returns true if there is a bufferrange in the dtInterface
	private boolean hasBufferData(dtInterface value)
	{
		bufferRange bufferRef = value.getBufferRange();

		// A null or empty buffer counts as having no data, which makes createLob stream the value.
		if ((bufferRef!= null) && (bufferRef.getLength() != 0))
			return true;
		else
			return false;
	}

	// flush the lob page
	private void flushLobPage(lobPage lobPage)
		throws dbexcpException
	{
		// add the page to the transaction list so the page will be flushed
		//	at transaction end
		sessionManager.getCurrentSession().getCurrentTransaction().
			addFlushLobPage(lobPage.getPageId());
	}

	// returns a session level boolean property value
	private boolean getSessionBooleanProp(String property)
	{
		return (sessionManager.getCurrentSession().
			getSessionIniProps().getBooleanValue(property));
	}
}
