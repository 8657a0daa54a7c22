package com.galrilin.sdk.foundation;

/**
  * The class represent additional writing instructions to write  an image.
  */
public class WriteImageDescriptor extends Core {

	/**
	 * Returns the native handle stored in internalHandle; 0 is treated by every setter as "no
	 * descriptor" and makes it throw.
	 */
	private native long	fbsCreateWriteImageDescriptor();
	private native boolean fbsDestroyWriteImageDescriptor(long handle);
	private native boolean fbsWriteImageDescriptorSetCompressionQuality(long handle, int format, int quality);
	private native boolean fbsWriteImageDescriptorSetCompressionRatio(long handle, int format, float ratio);
	private native boolean fbsWriteImageDescriptorSetPngCompressionLevel(long handle, int compressionLevel);
	private native boolean fbsWriteImageDescriptorSetCompressionFraction(long handle, int format, float fraction);

	/**
	  * Creates an instance of WriteImageDescriptor
	  */
	public WriteImageDescriptor() {
		internalHandle = fbsCreateWriteImageDescriptor();
	}

	/**
	 * Release the WriteImageDescriptor data including the native memory that the
	 * internal handle points to, which will disallow references to the native memory.
	 */
	public void dispose() {
		if (jdebugLevel>8)
			System.out.println( "finalize : " + this.getClass().toString() + " :: " + internalHandle );
		fbsDestroyWriteImageDescriptor(internalHandle);
		// Zeroing the handle after destroy makes later setters throw instead of passing a freed
		// handle to native code. A second dispose call still passes 0 to the destroy call.
		internalHandle=0;
	}

	/**
	 * The garbage collector calls this, so native memory is released even when dispose was never
	 * called; after an explicit dispose this runs destroy again with handle 0.
	 */
	public void finalize(){
		dispose();
	}


	/**
	* Sets the JPEG compression quality.
	* @param quality compression quality
	* @throws CustomException if operation is unsuccessful
	*/	
    public void setJpegCompressionQuality(int quality) throws CustomException {
    	// Every setter checks the handle before the native call, so a disposed or failed
    	// descriptor raises CustomException.
    	if (internalHandle==0)
    		throw ( new CustomException("internal handle is NULL") );
    	// The native setter returns false on failure; checkError then reads the error for this
    	// handle, which may raise CustomException.
    	if (!fbsWriteImageDescriptorSetCompressionQuality( internalHandle, Types.ImageFormat.Jpeg.getNumericValue(), quality ) )
    		checkError( internalHandle );
    }

	/**
	* Sets the Jpeg2000 compression quality.
	* @param quality compression quality
	* @throws CustomException if operation is unsuccessful
	*/	
    public void setJpeg2000CompressionQuality(int quality) throws CustomException {
    	if (internalHandle==0)
    		throw ( new CustomException("internal handle is NULL") );
    	// JPEG and JPEG2000 share one native quality call and are told apart only by the image
    	// format value.
    	if (!fbsWriteImageDescriptorSetCompressionQuality( internalHandle, Types.ImageFormat.Jpeg2000.getNumericValue(), quality ) )
    		checkError( internalHandle );
    }

	/**
	* Sets the WSQ compression ratio
	* @param ratio compression ratio
	* @throws CustomException if operation is unsuccessful
	*/	
    public void setWsqCompressionRatio(float ratio) throws CustomException {
    	if (internalHandle==0)
    		throw ( new CustomException("internal handle is NULL") );
    	if (!fbsWriteImageDescriptorSetCompressionRatio( internalHandle, Types.ImageFormat.Wsq.getNumericValue(), ratio ) )
    		checkError( internalHandle );
    }

	/**
	* Sets the PNG compression level
	* @param compressionLevel compression level
	* @throws CustomException if operation is unsuccessful
	*/	
    public void setPngCompressionLevel(int compressionLevel) throws CustomException {
    	if (internalHandle==0)
    		throw ( new CustomException("internal handle is NULL") );
    	if (!fbsWriteImageDescriptorSetPngCompressionLevel( internalHandle, compressionLevel ) )
    		checkError( internalHandle );
    }

	/**
	* Sets the JPEG2000 compression fraction
	* @param fraction compression fraction
	* @throws CustomException if operation is unsuccessful
	*/	
    public void setJpeg2000CompressionFraction(float fraction) throws CustomException {
    	if (internalHandle==0)
    		throw ( new CustomException("internal handle is NULL") );
    	// The fraction applies only to JPEG2000, the same format that the quality setter above
    	// also configures.
    	if (!fbsWriteImageDescriptorSetCompressionFraction( internalHandle, Types.ImageFormat.Jpeg2000.getNumericValue(), fraction ) )
    		checkError( internalHandle );
    }

}
