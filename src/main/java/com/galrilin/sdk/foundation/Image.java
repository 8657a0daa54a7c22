/*
 * Wraps a native image, held as a long handle in internalHandle, and forwards each operation to a
 * private native method. An Image comes either from the public constructor or from the
 * package-private one, which adopts a handle produced by another native call. An image from the
 * public constructor gets its content from readFromFile, loadRaw or readBlob. Every operation
 * first checks that the handle is nonzero, so after dispose each one throws CustomException. When
 * a native call returns false, the failure is handed to checkError with this image's own handle.
 * Transforms such as crop, rotate, resize and mirror return a new Image, while convertToGray
 * passes only this image's handle and returns nothing.
 */
package com.galrilin.sdk.foundation;

public class Image extends Core
{
	/**
	 * Adopts a handle already created natively, such as the out value of clone, crop or
	 * ImageCollection.getImage; the Long is unboxed with longValue, so a null argument throws
	 * NullPointerException.
	 */
	Image(Long imagehandle)
	{
		this.internalHandle = imagehandle.longValue();
	}

	public Image()
	{
		// Creates a native image and keeps its handle; its content is then supplied by one of the
		// read or load methods.
		this.internalHandle = fbsCreateImage();
	}

	/**
	 * A CustomException, from a disposed source or a failed native clone, is rethrown wrapped in
	 * an IllegalStateException, as clone cannot declare it.
	 */
	public Image clone()
	{
		// Starts at zero; the native clone writes the new image's handle into this Long, which is
		// then wrapped by the package-private constructor.
		Long imageHande = new Long(0);
		try
		{
			if (this.internalHandle == 0)
				throw new CustomException("internal handle is NULL");
	
			if (!fbsImageClone(this.internalHandle, imageHande))
				checkError(this.internalHandle);
	
			return new Image(imageHande);
		} 
		catch (CustomException e)
		{
			throw new IllegalStateException(e);
		}		
	}
	
	/**
	 * Frees the native image and zeroes the handle, so every later method on this object fails its
	 * zero check with CustomException. The trace line is printed only when jdebugLevel exceeds 8.
	 * finalize calls this too, so the native image is released when the garbage collector
	 * finalizes an Image.
	 */
	public void dispose()
	{
 		if(jdebugLevel > 8)
			System.out.println("finalize : " + this.getClass().toString() + " :: " + this.internalHandle);
		fbsDestroyImage(this.internalHandle);
		// Zeroing is what turns later use of a disposed image into a CustomException instead of a
		// native call on a freed handle.
		this.internalHandle = 0;
		return;
	}

	protected void finalize()
	{
		dispose();
		return;
	}

	public void readFromFile(String filename) throws CustomException
	{
		// Argument checks run before the handle check, so a disposed image given an empty name
		// reports IllegalArgumentException rather than CustomException.
		if (filename == null || filename.equals(""))
		{
			throw new IllegalArgumentException("filename is null or empty.");
		}

		if (this.internalHandle == 0)
			throw new CustomException("internal handle is NULL");

		if (!fbsImageRead(internalHandle, filename))
			checkError(this.internalHandle);

		return;
	}

	/**
	 * The native call fills blobHande with the handle of a new blob holding grayscale pixels; Blob
	 * wraps that handle and getData returns its bytes.
	 */
	public byte[] getRawGrayScaleData() throws CustomException
	{
		Long blobHande = new Long(0);
		
		if (this.internalHandle == 0)
			throw new CustomException("internal handle is NULL");

		if (!fbsImageGetGrayscaleBlob(this.internalHandle, blobHande))
			checkError(this.internalHandle);

		Blob blob = new Blob(blobHande);

		return blob.getData();
	}

	/**
	 * Fills this image from raw pixel bytes; the two enums reach native code as their numeric
	 * values, and w, h and the length of data are not checked here.
	 */
	public void loadRaw(byte[] data, int w, int h, 
			Types.ImageChannelSequence channelSequence, 
			Types.ImageDataOrder dataOrder) throws CustomException
	{
		if (data == null){
			throw new IllegalArgumentException("data is null");
		}
		if (channelSequence == null) {
			throw new IllegalArgumentException("channelSequence is null");
		}

		if (dataOrder == null) {
			throw new IllegalArgumentException("dataOrder is null");
		}
		if (this.internalHandle == 0)
			throw new CustomException("internal handle is NULL");

		if (!fbsImageLoadRaw(this.internalHandle, data, w, h,
				channelSequence.getNumericValue(),
				dataOrder.getNumericValue()))
		{
			checkError(this.internalHandle);
		}

		return;
	}

	/**
	 * Decodes image data held in a Java byte array, passing checksum through unchanged; the
	 * overload below does the same from an existing Blob's native handle.
	 */
	public void readBlob(byte[] blob, long checksum ) throws CustomException
	{
		if (blob == null){
			throw new IllegalArgumentException("blob is null");
		}
		if (this.internalHandle == 0)
			throw new CustomException("internal handle is NULL");

		if (!fbsImageReadMem(this.internalHandle, blob, checksum))
		{
			checkError(this.internalHandle);
		}

		return;
	}

	public void readBlob(Blob blob, long checksum ) throws CustomException
	{
		if (blob == null){
			throw new IllegalArgumentException("blob is null");
		}
		if (this.internalHandle == 0)
			throw new CustomException("internal handle is NULL");

		if (!fbsImageReadBlob(this.internalHandle, blob.getHandle(), checksum))
		{
			checkError(this.internalHandle);
		}

		return;
	}

	public int getBitCount() throws CustomException
	{
		// Starts at zero; the native call stores the bit count into it, and intValue reads it
		// back.
		Integer bitcount = new Integer(0);

		if (this.internalHandle == 0)
			throw new CustomException("internal handle is NULL");

		if (!fbsImageGetBitCount(this.internalHandle, bitcount))
		{
			checkError(this.internalHandle);
		}
		return bitcount.intValue();
	}

	/**
	 * Encodes this image in the given format, using the descriptor's native settings, into a new
	 * native blob whose handle the returned Blob wraps.
	 */
	public Blob writeToBlob( Types.ImageFormat format, 
			WriteImageDescriptor writeImageDesc) throws CustomException
	{		
		if (format == null) {
			throw new IllegalArgumentException("format is null");
		}
		if (writeImageDesc == null){
			throw new IllegalArgumentException("writeImageDesc is null");
		}
		Long blobHande = new Long(0);
		if (this.internalHandle == 0)
			throw new CustomException("internal handle is NULL");
		if (!fbsImageWriteBlob(this.internalHandle, 
				format.getNumericValue(), 
				writeImageDesc.getHandle(),
				blobHande))
			checkError(this.internalHandle);

		return new Blob(blobHande);
	}

	/**
	 * Only roi's handle reaches native code; the cropped result is a new Image around the handle
	 * written into outImageHandle.
	 */
	public Image crop(Roi roi) throws CustomException 
	{
		if (roi == null)
			throw new IllegalArgumentException("roi is null");
		
		if (this.internalHandle == 0)
			throw new CustomException("internal handle is NULL");
		
		Long outImageHandle = new Long(0);
		if (! fbsImageRoiCrop(this.internalHandle, 
				roi.getHandle(), outImageHandle))
			checkError(this.internalHandle);
		return new Image(outImageHandle);
	}

	public Image rotate(Point point, float angle) throws CustomException
	{
		if (point == null)
		{
			throw new IllegalArgumentException("point is null");
		}

		if (this.internalHandle == 0)
			throw new CustomException("internal handle is NULL");

		Long outImageHandle = new Long(0);

		// The point's coordinates and the angle go to native code as given, and the rotated result
		// is read back from outImageHandle.
		if (!fbsImageRotate(this.internalHandle,
				point.getX(), point.getY(),
				angle, outImageHandle))

		{
			checkError(this.internalHandle);
		}

		return new Image(outImageHandle);
	}


	/**
	 * width and height are passed on without any range check here.
	 */
	public Image resize(int width, int height) throws CustomException 
	{
		if (this.internalHandle == 0)
			throw new CustomException("internal handle is NULL");

		Long outImageHandle = new Long(0);

		if (! fbsImageResize(this.internalHandle, 
				width, height, 
				outImageHandle))
			checkError(this.internalHandle);

		return new Image(outImageHandle);
	}

	public Image mirror() throws CustomException 
	{
		Long imageHande = new Long(0);

		if (this.internalHandle == 0)
			throw new CustomException("internal handle is NULL");


		if (! fbsImageMirror(this.internalHandle, imageHande))
			checkError(this.internalHandle);

		return new Image(imageHande);
	}

	public int getHeight() throws CustomException 
	{
		Integer height = new Integer(0);

		if (this.internalHandle == 0)
			throw new CustomException("internal handle is NULL");


		if (! fbsImageGetHeight(this.internalHandle, height))
			checkError(this.internalHandle);

		return height.intValue();
	}

	public int getWidth() throws CustomException
	{
		Integer width = new Integer(0);
		if (this.internalHandle == 0)
			throw new CustomException("internal handle is NULL");

		if (! fbsImageGetWidth(this.internalHandle, width))
			checkError(this.internalHandle);

		return width.intValue();
	}

	/**
	 * Unlike the transforms above, the native call receives only this image's handle and produces
	 * no new handle, so any conversion applies to this object.
	 */
	public void convertToGray() throws CustomException
	{
		if (this.internalHandle == 0)
			throw new CustomException("internal handle is NULL");

		if (! fbsImageConvertToGray(this.internalHandle))
			checkError(this.internalHandle);

		return;
	}

	/**
	 * Arguments are checked in the order filename, format, descriptor before the handle, so with
	 * several bad arguments the filename is reported first.
	 */
	public void writeToFile(Types.ImageFormat format, WriteImageDescriptor descriptor,
			String filename) throws CustomException
	{
		if (filename == null || filename.equals(""))
		{
			throw new IllegalArgumentException("filename is null or empty.");
		}
		
		if (format == null)
		{
			throw new IllegalArgumentException("format is null.");
		}
		
		if (descriptor == null)
		{
			throw new IllegalArgumentException("descriptor is null.");
		}
		
		if (this.internalHandle == 0)
			throw new CustomException("internal handle is NULL");

		if (!fbsImageWrite(this.internalHandle, format.getNumericValue(), descriptor.getHandle(), filename))
		{
			checkError(this.internalHandle);
		}

		return;

	}

	/**
	 * Native bindings: callers treat a false return as failure, and a Long or Integer parameter is
	 * used as an out value, which is why callers pass freshly boxed zeros and read them
	 * afterwards.
	 */
	private native long fbsCreateImage();
	private native boolean fbsImageClone (	long srcImageHandle, 
											Long outImageHandle);

	private native boolean fbsDestroyImage(long handle);

	private native boolean fbsImageRead(long imageHandle, String filename);

	private native boolean fbsImageLoadRaw(long imageHandle, 
			byte[] data, int w, int h, 
			int channelSequence, int dataOrder);
	
	private native boolean fbsImageReadMem(long imageHandle, byte[] data, long checksum);

	private native boolean fbsImageReadBlob(long imageHandle, long blobHandle, long checksum);

	private native boolean fbsImageGetBitCount(long imageHandle, Integer bitcount);

	private native boolean fbsImageWriteBlob(long imageHandle, int format, 
			long descriptorHandle, Long blobHande);

	private native boolean fbsImageGetGrayscaleBlob(long imageHandle, Long blobHandle);

	private native boolean fbsImageGetRgbBlob(long imageHandle, Long blobHandle);

	private native boolean fbsImageGenerateToken(long imageHandle, 
			long tokenLibHandle, int desiredTokenType, Long tokenHandleO);

	private native boolean fbsImageWriteJpegTokenBlob(long imageHandle, long tokenDescriptorHandle, Long blobHandleO);
	
	private native boolean fbsImageCrop(long imageHandle, 
								Integer left_j, Integer top_j, int right_j, int bottom_j,
								int destImage_Width, int destImage_Height,
								int left, int top, 
								int right, int bottom,
								Long outImageHandle);

	private native boolean fbsImageRoiCrop(long imageHandle,
			long roi, Long outImageHandle);

	private native boolean fbsImageRotate(long imageHandle, int x, int y,
			float angle, Long outImageHandle);

	private native boolean fbsImageResize(long imageHandle, int width, int height, Long outImageHandle);

	private native boolean fbsImageMirror(long imageHandle, 
										  Long outImageHandle);

	private native boolean fbsImageGetHeight(long imageHandle, Integer height);

	private native boolean fbsImageGetWidth(long imageHandle, Integer width);

	private native boolean fbsImageConvertToGray(long imageHandle);

	private native boolean fbsImageWrite(long imageHandle, int format, long descriptor,
										String path);	
}
