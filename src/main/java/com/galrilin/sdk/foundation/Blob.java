package com.galrilin.sdk.foundation;

/**
 * A Blob object is a data container object.
 */
public  class Blob extends Core
{
	/**
	 * Every native call below takes the handle returned here; 0 means no native blob exists and
	 * each public method rejects it first.
	 */
	private native long fbsCreateBlob();
	private native boolean fbsDestroyBlob(long blobHandleA);
	private native boolean fbsBlobWriteToFile(long blobHandleA, String fileA);
	private native boolean fbsBlobCalculateChecksum(long blobHandleA, Long checksumA);
	private native String fbsBlobGetCStr(long blobHandleA);
	private native boolean fbsBlobGetDataPointer(long blobHandleA, Long dataA, Integer sizeA);
	// Helper function for getData()
	private native byte[] fbsBlobGetData(long blobHandleA);
	private native boolean fbsBlobLoadFromFile(long blobHandleA, String fileA);
	private native boolean fbsBlobLoadFromMemory(long blobHandleA, long memoryA, int sizeA);
	private native boolean fbsBlobLoadFromMemoryArray(long blobHandleA, byte[] memoryA);
	
	/**
	 * Constructor of the new empty blob.
	 */
	public Blob()
	{
		internalHandle = fbsCreateBlob();
	}
	
	/**
	 * Wraps an existing native handle; the blob then owns it and destroys it on dispose.
	 */
	protected Blob(Long handleA)
	{
		internalHandle = handleA;
	}
	
	@Override
	public void dispose()
	{
		if (jdebugLevel > 8)
			System.out.println("finalize : " + this.getClass().toString() + " :: " + internalHandle);
		
		// Called with whatever handle is held, including 0 after an earlier dispose, because
		// finalize calls dispose again.
		fbsDestroyBlob(internalHandle);
		// Zeroing the handle makes later calls fail with "internal handle is NULL" instead of
		// touching freed native memory.
		internalHandle = 0;
	}
	
	@Override
	public void finalize()
	{
		dispose();
	}
	
	/**
	 * Function for writing the blob data in the given file path.
	 * @param pathA file path
	 * @throws CustomException 
	 */
	public void writeToFile(String pathA) throws CustomException
	{
		if ((pathA == null) || (pathA.equals("")))
			throw new IllegalArgumentException("filename is null or empty.");
		if (internalHandle == 0)
			throw new CustomException("internal handle is NULL");
		
		// On failure checkError always throws, so the method only returns normally after a
		// successful write.
		if (fbsBlobWriteToFile(internalHandle, pathA) != true)
		{
			checkError(internalHandle);
		}
	}
	
	/**
	 * Function for calculating the checksum of the blob.
	 * @return the checksum of the blob
	 * @throws CustomException 
	 */
	public long calculateChecksum() throws CustomException
	{
		// The native side is expected to fill this boxed value in place; the method returns
		// whatever it holds after the call.
		Long checksumL = new Long(0);

		if (internalHandle == 0)
			throw new CustomException("internal handle is NULL");
		
		if (fbsBlobCalculateChecksum(internalHandle, checksumL) != true)
		{
			checkError(internalHandle);
		}
		return checksumL;
	}
	
	/**
	 * Function for getting a pointer pointing to the internal data buffer.
	 * @return a pointer pointing to the internal data buffer
	 * @throws CustomException 
	 */
	protected long getDataPointer() throws CustomException
	{
		// Only the data address is returned; the size filled into sizeL is dropped by this method.
		Long dataL = new Long(0);
		Integer sizeL = new Integer(0);

		if (internalHandle == 0)
			throw new CustomException("internal handle is NULL");
		
		if (fbsBlobGetDataPointer(internalHandle, dataL, sizeL) != true)
		{
			checkError(internalHandle);
		}
		return dataL;
	}
	
	/**
	 * Function for getting the data array from the internal data buffer.
	 * @return the data array from the internal data buffer
	 * @throws CustomException 
	 */
	public byte[] getData() throws CustomException
	{
		if (internalHandle == 0)
			throw new CustomException("internal handle is NULL");
		
		// Unlike the other methods, no native status is checked here, so the result is returned as
		// the native side gives it.
		return fbsBlobGetData(internalHandle);
	}
	
	/**
	 * Function for reading from a file to the internal data buffer.
	 * @param fileA a file name
	 * @throws CustomException 
	 */
	public void readFromFile(String fileA) throws CustomException
	{
		if ((fileA == null) || (fileA.equals("")))
			throw new IllegalArgumentException("filename is null or empty.");
		if (internalHandle == 0)
			throw new CustomException("internal handle is NULL");

		if (fbsBlobLoadFromFile(internalHandle, fileA) != true)
		{
			checkError(internalHandle);
		}
	}
	/**
	 * Function for loading data to the blob from a given buffer.
	 * @param bufA the buffer
	 * @throws CustomException 
	 */
	public void setData(byte[] bufA) throws CustomException
	{
		// An empty array passes this check and is handed to the native loader as is.
		if (bufA == null)
			throw new IllegalArgumentException("data is null");
		if (internalHandle == 0)
			throw new CustomException("internal handle is NULL");

		if (fbsBlobLoadFromMemoryArray(internalHandle, bufA) != true)
		{
			checkError(internalHandle);
		}
	}
}
