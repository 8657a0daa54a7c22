package com.galrilin.sdk.foundation;

/**
 * 
 * Constructs a standard face image from a given input image, computes crop coordinates
 * and performs image checks. The work is done by the native library.
 * 
 */
public class StandardFaceImageGenerator extends Core {
	
	/**
	 * Set once the native init call returns, but nothing in the package reads it.
	 */
	private boolean initialized = false;

	// Native methods declare
	private native long fbsCreateStandardImageCreator();
	private native boolean fbsDestroyStandardImageCreator(long handle);
	private native boolean fbsStandardImageCreatorInit(long handle, 
													int modality, 
													int mode);
	private native boolean fbsStandardImageCreatorSetParameter(long handle, 
														int standardImageParameter, 
														float value);
	private native boolean fbsStandardImageCreatorGetParameter(long handle, 
														int standardImageParameter, 
														Float value);
	private native boolean fbsStandardImageCreatorCreateStandardImage(long handle, 
															long origImageView, 
															long origMetaData, 
															long standardImageView, 
															long standardImageMetaData, 
															int standardImageType);
	private native boolean fbsStandardImageCreatorCalculateCropCoordinates(long handle, 
																	long origImageView, 
																	long origMetaData, 
																	long startAndEndPoints, 
																	int cropType);
	private native boolean fbsStandardImageCreatorPerformImageChecks(long handle, 
																long image, 
																long metaData);

	/**
	 * Constructor
	 * @param : Mode of the image to be generated.
	 * @throws : CustomException.
	 */
	public StandardFaceImageGenerator(Types.StandardFaceImageGenerationMode stdImgMode) throws CustomException {
		
		// The handle is not checked for zero before init, unlike in TemplateGenerator, so a failed
		// create reaches the native init call.
		internalHandle = fbsCreateStandardImageCreator();
		Types.Modality modality = Types.Modality.Face;
		// Modality is fixed to Face here, so this generator never takes another modality.
		if(!fbsStandardImageCreatorInit(internalHandle, modality.getNumericValue(), stdImgMode.getNumericValue()))
			checkError(internalHandle);
		initialized = true;
	}
	
	/**
	 * Method releases memory allocated for object.
	 * For better usage dispose method should be called/used to release memory.
	 */
	@Override
	public void dispose() {
		
		if(Core.jdebugLevel > 8)
			System.out.println("finalize : " + this.getClass().toString() + " :: " + internalHandle);
		// Runs whether or not the handle is already zero, since there is no guard; after this,
		// every public method throws CustomException on the zero handle.
		fbsDestroyStandardImageCreator(internalHandle);
		// Zeroing the handle makes later calls fail in the zero-handle check instead of passing a
		// destroyed handle to native code.
		internalHandle = 0L;
	}

	/**
	 * Method releases memory allocated for object while the object is being garbage collected.
	 */
	@Override
	public void finalize() {
		
		// Finalization goes through dispose, so an object that was already disposed reaches the
		// destroy call again, this time with a zero handle.
		dispose();
	}
	
	/**
	 * Sets the full frontal aspect ratio parameter.
	 * @param : aspectRatio.
	 * @throws : CustomException.
	 */
	public void setFullFrontalAspectRatio(float ratio) throws CustomException {

		// Every setter and getter refuses a zero handle, the state left by dispose.
		if(internalHandle == 0L)
			throw new CustomException("internal handle is NULL");

		if(!fbsStandardImageCreatorSetParameter(internalHandle, StandardFaceImageGenerationParameter.FullFrontalAspectRatio.getNumericValue(), ratio))
			checkError(internalHandle);
	}
	/**
	 * Sets the full frontal maximum target width to eye distance ratio parameter.
	 * @param : MaxDestWidthToEyeDistRatio of the image.
	 * @throws : CustomException.
	 */
	public void setFullFrontalMaxTargetWidthToEyeDistRatio(float ratio) throws CustomException {

		if(internalHandle == 0L)
			throw new CustomException("internal handle is NULL");

		if(!fbsStandardImageCreatorSetParameter(internalHandle, StandardFaceImageGenerationParameter.FullFrontalMaxDestWidthToEyeDistRatio.getNumericValue(), ratio))
			checkError(internalHandle);
	}
	/**
	 * Sets the full frontal target width parameter.
	 * @param : Target Width of the image.
	 * @throws : CustomException.
	 */
	public void setFullFrontalTargetWidth(float width) throws CustomException {

		if(internalHandle == 0L)
			throw new CustomException("internal handle is NULL");

		if(!fbsStandardImageCreatorSetParameter(internalHandle, StandardFaceImageGenerationParameter.FullFrontalTargetWidth.getNumericValue(), width))
			checkError(internalHandle);
	}
	
	/**
	 * Gets the full frontal aspect ratio parameter.
	 * @return : AspectRatio.
	 * @throws : CustomException.
	 */
	public float getFullFrontalAspectRatio() throws CustomException {

		// The native call is expected to fill in this boxed Float; the return unboxes it to a
		// primitive float.
		Float value = new Float(0);

		if(internalHandle == 0L)
			throw new CustomException("internal handle is NULL");

		if(!fbsStandardImageCreatorGetParameter(internalHandle, StandardFaceImageGenerationParameter.FullFrontalAspectRatio.getNumericValue(), value))
			checkError(internalHandle);

		return value;
	}
	/**
	 * Gets the full frontal maximum target width to eye distance ratio parameter.
	 * @return : FullFrontalMaxDestWidthToEyeDistRatio.
	 * @throws : CustomException.
	 */
	public float getFullFrontalMaxTargetWidthToEyeDistRatio() throws CustomException {

		Float value = new Float(0);

		if(internalHandle == 0L)
			throw new CustomException("internal handle is NULL");

		if(!fbsStandardImageCreatorGetParameter(internalHandle, StandardFaceImageGenerationParameter.FullFrontalMaxDestWidthToEyeDistRatio.getNumericValue(), value))
			checkError(internalHandle);

		return value;
	}
	/**
	 * Gets the full frontal target width parameter.
	 * @return : Target Width of the image.
	 * @throws : CustomException.
	 */
	public float getFullFrontalTargetWidth() throws CustomException {

		Float value = new Float(0);

		if(internalHandle == 0L)
			throw new CustomException("internal handle is NULL");

		if(!fbsStandardImageCreatorGetParameter(internalHandle, StandardFaceImageGenerationParameter.FullFrontalTargetWidth.getNumericValue(), value))
			checkError(internalHandle);

		return value;
	}

	/**
	 * Parameters of the standard face image generation, with their native codes.
	 */
	private enum StandardFaceImageGenerationParameter
	{
		/**
		 * These numeric codes are what the native setter and getter receive, so renumbering them
		 * changes which native parameter is set.
		 */
		FullFrontalAspectRatio(1),
		FullFrontalMaxDestWidthToEyeDistRatio(2),
		FullFrontalTargetWidth(3);
	    
	    protected final int value;

	    StandardFaceImageGenerationParameter(int numericValue) {

	        this.value = numericValue;
	    }

	    /**
	     * Returns the value of the {@link StandardFaceImageGenerationParameter}.
	     * @return : value of the {@link StandardFaceImageGenerationParameter}.
	     */
	    public int getNumericValue() { return value; }

	    /**
	     * Returns the {@link StandardFaceImageGenerationParameter} whose value matches the given numeric value.
	     * @return : the matching {@link StandardFaceImageGenerationParameter}.
	     * @throws : throws an IllegalArgumentException with "No matching constant for."
	     */
	    public static StandardFaceImageGenerationParameter valueOf(int numericValue) {
	    	
	      // A linear scan over three constants; any code outside 1 to 3 throws.
	      for(StandardFaceImageGenerationParameter m : values()) 
	    	  if(m.value == numericValue) 
	    		  return m;
	      
	      throw new IllegalArgumentException("No matching constant for " + numericValue);
	    }
	}	
	
	/**
	 * Creates a standard face image of the given type.
	 * @param : inputImage the original image of the sample.
	 * @param : inputImageDescriptor the metadata of the original image of the sample.
	 * @param : outputImage the standard image.
	 * @param : outputImageDescriptor the metadata of the standard image.
	 * @param : type the standard image type.
 	 * @throws : IllegalArgumentException.
	 * @throws : CustomException.
	 */
	public void createStandardImage(Image inputImage, ImageDescriptor inputImageDescriptor, Image outputImage, ImageDescriptor outputImageDescriptor, Types.StandardFaceImageType type) throws CustomException {

		// The output image and descriptor are not checked for null, so a null one throws
		// NullPointerException at getHandle.
		if(inputImage == null)
			throw new IllegalArgumentException("inputImage is null");
		if(inputImageDescriptor == null)
			throw new IllegalArgumentException("inputImageDescriptor is null");
		if(type == null)
			throw new IllegalArgumentException("type is null");
		
		if(internalHandle == 0L)
			throw new CustomException("internal handle is NULL");

		if(!fbsStandardImageCreatorCreateStandardImage(internalHandle, inputImage.getHandle(), inputImageDescriptor.getHandle(), 
												outputImage.getHandle(), outputImageDescriptor.getHandle(), type.getNumericValue()))
			checkError(internalHandle);
	}
	/**
	 * Calculates the coordinate of the crop area in the original sample image on basis of input image and its metaData.
	 * @param : inputImage the original image of the sample.
	 * @param : inputImageDescriptor the metadata of the original image of the sample.
	 * @return : crop coordinate of the image.
	 * @throws : IllegalArgumentException.
	 * @throws : CustomException.
	 */
	public Roi calculateCropCoordinates(Image inputImage, ImageDescriptor inputImageDescriptor) throws CustomException {

		if(inputImage == null)
			throw new IllegalArgumentException("inputImage is null");
		if(inputImageDescriptor == null)
			throw new IllegalArgumentException("inputImageDescriptor is null");

		// The Roi is created before the handle check, so on a zero handle it is built and then
		// dropped when the exception is thrown.
		Roi roi = new Roi();

		if(internalHandle == 0L)
			throw new CustomException("internal handle is NULL");

		// Crop coordinates are always computed for the full frontal type; no other type can be
		// chosen here.
		Types.StandardFaceImageType type = Types.StandardFaceImageType.FaceFullFrontal;

		if(!fbsStandardImageCreatorCalculateCropCoordinates(internalHandle, inputImage.getHandle(), inputImageDescriptor.getHandle(), roi.getHandle(), type.getNumericValue()))
			checkError(internalHandle);

		return roi;
	}
	/**
	 * Performs the image checks on input image.
	 * @param : inputImage the original image of the sample.
	 * @param : inputImageDescriptor the metadata of the original image of the sample.
	 * @throws : IllegalArgumentException.
	 * @throws : CustomException.
	 */
	public void performImageChecks(Image inputImage, ImageDescriptor inputImageDescriptor) throws CustomException {

		if(inputImage == null)
			throw new IllegalArgumentException("inputImage is null");
		if(inputImageDescriptor == null)
			throw new IllegalArgumentException("inputImageDescriptor is null");
		
		if(internalHandle == 0L)
			throw new CustomException("internal handle is NULL");

		// A false return goes to checkError; nothing is returned on success.
		if(!fbsStandardImageCreatorPerformImageChecks(internalHandle, inputImage.getHandle(), inputImageDescriptor.getHandle()))
			checkError(internalHandle);
	}
}
