package com.galrilin.sdk.foundation;

/**
 * The ImageDescriptor defines image properties that control how the Foundation Biometrics SDK processes images.
 */
public class ImageDescriptor  extends Core
{
	private native long fbsCreateImageDescriptor();
	private native boolean fbsDestroyImageDescriptor(long imgDescHandle);
	private native boolean fbsImageDescriptorSetModality(long imgDescHandle, int modality);
	/**
	 * Getters pass a boxed Integer, Long or Boolean that the native side fills in. The Java method
	 * then returns that same object, so the value comes back through it and not through the
	 * boolean result.
	 */
	private native boolean fbsImageDescriptorGetModality(long imgDescHandle, Integer modality);
	private native boolean fbsImageDescriptorSetInstance(long imgDescHandle, int instance);
	private native boolean fbsImageDescriptorSetDPI(long imgDescHandle, int dpi);
	private native boolean fbsImageDescriptorGetDPI(long imgDescHandle, Integer dpi);
	private native boolean fbsImageDescriptorSetMaxMinutiaCount(long imgDescHandle, int numberOfMinutia);
	private native boolean fbsImageDescriptorGetMaxMinutiaCount(long imgDescHandle, Integer numberOfMinutia);
	private native boolean fbsImageDescriptorSetImpressionType(long imgDescHandle, int impressionType);
	private native boolean fbsImageDescriptorGetImpressionType(long imgDescHandle, Integer impressionType);
	private native boolean fbsImageDescriptorSetManualLandmarkList(long imgDescHandle, long landmarkListHandle);
	private native boolean fbsImageDescriptorGetManualLandmarkList(long imgDescHandle, Long landmarkListHandle);
	private native boolean fbsImageDescriptorSetAlgorithms(long imgDescHandle, int []algorithms, int numberOfAlgorithms);
	private native int[] fbsImageDescriptorGetAlgorithms(long imgDescHandle, Integer numberOfAlgorithms);
	private native boolean fbsImageDescriptorSetQualityProfile(long imgDescHandle, int qualityProfile);
	private native boolean fbsImageDescriptorGetQualityProfile(long imgDescHandle, Integer qualityProfile);
	private native boolean fbsImageDescriptorGetStatus(long imgDescHandle, Integer status);
	private native boolean fbsImageDescriptorGetAutoLandmarkList(long imgDescHandle, Long landmarkListHandle); 
	private native boolean fbsImageDescriptorGetQuality(long imgDescHandle, Long qualityHandle); 
	private native boolean fbsImageDescriptorSetL2MNativeTemplate(long imgDescHandle, long l2mTemplateHandle); 
	private native boolean fbsImageDescriptorGetYouthFlag(long imgDescHandle, Boolean youthFlag); 
	private native boolean fbsImageDescriptorSetYouthFlag(long imgDescHandle, boolean youthFlag); 
	private native boolean fbsImageDescriptorSetFingerPalmRotationAngle(long imgDescHandle, int rotationAngle, int rotationConfidence);
	private native boolean fbsImageDescriptorGetFingerPalmRotationAngle(long imgDescHandle, Integer rotationAngle, Integer rotationConfidence);
	private native boolean fbsImageDescriptorGetFingerPalmRotationTolerance(long imgDescHandle, Integer tolerance);
	private native boolean fbsImageDescriptorSetFingerPalmRotationTolerance(long imgDescHandle, int tolerance);
    private native boolean fbsImageDescriptorSetSlapAlgorithm(long imgDescHandle, int slapAlgorithm);
    private native boolean fbsImageDescriptorGetSlapAlgorithm(long imgDescHandle, Integer slapAlgorithm);
    private native boolean fbsImageDescriptorSetL2MNativeTemplateBlock(long imgDescHandle, long l2mTemplateBlock);
    private native boolean fbsImageDescriptorSetStandardTemplate(long imgDescHandle, long standardTemplateHandle, int standardType);
    private native boolean fbsImageDescriptorSetEnableLandmarkModification(long imgDescHandle, boolean value);
    private native boolean fbsImageDescriptorGetEnableLandmarkModification(long imgDescHandle, Boolean value);
	private native boolean fbsImageDescriptorSetIrisOutputISOImageType(long imgDescHandle, int irisISOImageType);
	private native boolean fbsImageDescriptorGetIrisOutputISOImage(long imgDescHandle, Long imgHandle);
    private native boolean fbsImageDescriptorGetInstance(long imgDescHandle, Integer instance);

	/**
	 * Wraps a handle that already exists, as returned by ImageDescriptorList.at. This wrapper
	 * takes no new ownership, but dispose and finalize here still destroy the handle it holds.
	 */
	protected ImageDescriptor(Long imageDescHandle){
		this.internalHandle = imageDescHandle;
	}
	/**
	 * Creates a new ImageDescriptor and sets the modality of the defined image.
	 * <p>
	 * <strong>C:</strong> <em>fbsImageDescriptorSetModality</em>
	 * @param modality the modality type for the image.
	 * @throws CustomException
	 */
	public ImageDescriptor(Types.Modality modality) throws CustomException{
		// Checked before fbsCreateImageDescriptor, so a null modality never allocates a native
		// descriptor.
		if(modality == null){
			throw new IllegalArgumentException("modality is null");
		}
		this.internalHandle = fbsCreateImageDescriptor();
		// The modality is applied straight after creation, so a descriptor built this way always
		// has one set. If setModality throws, the native handle has still been created and is
		// released only by dispose or finalize.
		setModality(modality);
	}
	
	/**
	 * This method disposes of the ImageDescriptor and releases its native resources.
	 */
	public void dispose()
    {
        // The debug line reads "finalize" even when dispose is called directly.
        if(jdebugLevel > 8){             
             System.out.println("finalize : " + this.getClass().toString() + " :: " + this.internalHandle);
        }
		fbsDestroyImageDescriptor(this.internalHandle);
		// Zeroing the handle makes later accessors throw "internal handle is NULL" instead of
		// passing a destroyed handle to native code. Once disposed, finalize calls dispose again,
		// this time with handle 0.
		this.internalHandle = 0;
    }
	/**
	 * The finalizer releases all resources currently used by the ImageDescriptor class.
	 */
	public void finalize()
    {
        // Native memory is freed here only if the object is garbage collected. Callers who need a
        // prompt release must call dispose themselves.
        dispose();
    }

    /**
	 * This class property sets the modality for the defined image.
	 * <p>
	 * <strong>C:</strong> <em>fbsImageDescriptorSetModality</em>
	 * @exception CustomException Called when the current ImageDescriptor instance is disposed.
	 * @param modality The modality type for the image.
	 */
	public void setModality(Types.Modality modality) throws CustomException
	{
		// The argument is validated before the handle, so a null modality raises
		// IllegalArgumentException even on a disposed descriptor.
		if(modality == null){
			throw new IllegalArgumentException("modality is null");
		}
		if(internalHandle == 0){
			throw new CustomException("internal handle is NULL");
		}
		// The native call reports failure only through its boolean result.
		// checkError(internalHandle) turns that failure into the SDK error for this handle.
		if(!fbsImageDescriptorSetModality(internalHandle, modality.getNumericValue()))	{
			checkError(internalHandle);
		}
	}
	
	/**
	 * This method retrieves the modality for the defined image.
	 * <p>
	 * <strong>C:</strong> <em>fbsImageDescriptorGetModality</em>
	 * @exception CustomException Called when the current ImageDescriptor instance is disposed.
	 * @return the modality type of the image.
	 */
	public Types.Modality getModality() throws CustomException
	{
		// A fresh Integer object is used instead of Integer.valueOf(0), because valueOf returns a
		// shared cached instance for small values. The native side writes the result into this
		// object.
		Integer modalityordinal = new Integer(0);

		if(internalHandle == 0){
			throw new CustomException("internal handle is NULL");
		}
		if(!fbsImageDescriptorGetModality(internalHandle, modalityordinal)){
			checkError(internalHandle);
		}
		// The numeric code written by native code is mapped back to an enum constant by
		// Types.Modality.valueOf.
		return Types.Modality.valueOf(modalityordinal);
	}
	/**
	 * This class property sets the instance status of the ImageDescriptor.
	 * <p>
	 * <strong>C:</strong> <em>fbsImageDescriptorSetInstance</em>
	 * @exception CustomException Called when the current ImageDescriptor instance is disposed.
	 * @param instance the instance status of the ImageDescriptor.
	 */
	public void setInstance(Types.Instance instance) throws CustomException
	{
		if(instance == null){
			throw new IllegalArgumentException("instance is null");
		}
		if(internalHandle == 0){
			throw new CustomException("internal handle is NULL");
		}
		if(!fbsImageDescriptorSetInstance(internalHandle, instance.getNumericValue()))	{
			checkError(internalHandle);
		}
	}
    /**
     * This method retrieves the instance status of the ImageDescriptor.
     * <p>
     * <strong>C:</strong> <em>fbsImageDescriptorGetInstance</em>
     * @exception CustomException Called when the current ImageDescriptor instance is disposed.
     * @return the instance status of the ImageDescriptor.
     */
    public Types.Instance getInstance() throws CustomException
    {
        // A distinct Integer object is created so that native code can write the instance code
        // into it.
        Integer instanceordinal = new Integer(0);
        if(internalHandle == 0){
            throw new CustomException("internal handle is NULL");
        }
        if(!fbsImageDescriptorGetInstance(internalHandle, instanceordinal)){
            checkError(internalHandle);
        }
        return Types.Instance.valueOf(instanceordinal);
    }
	/**
	 * This class property sets the native dots per inch of the defined image.
	 * <p>
	 * <strong>C:</strong> <em>fbsImageDescriptorSetDPI</em>
	 * @exception CustomException Called when the current ImageDescriptor instance is disposed.
	 * @param value the native dots per inch of the defined image.
	 */
	public void setDPI(int value)throws CustomException
	{
		if(internalHandle == 0){
			throw new CustomException("internal handle is NULL");
		}
		if(!fbsImageDescriptorSetDPI(internalHandle, value)){
			checkError(internalHandle);
		}
	}
	/**
	 * This class property retrieves the native dots per inch of the defined image.
	 * <p>
	 * <strong>C:</strong> <em>fbsImageDescriptorGetDPI</em>
	 * @exception CustomException Called when the current ImageDescriptor instance is disposed.
	 * @return the native dots per inch of the defined image.
	 */
	public int getDPI() throws CustomException
	{
		// The native side fills this object. If the call fails and checkError returns, the method
		// returns 0.
		Integer dpi = new Integer(0); 
		if(internalHandle == 0){
			throw new CustomException("internal handle is NULL");
		}
		if(!fbsImageDescriptorGetDPI(internalHandle, dpi)){
			checkError(internalHandle);
		}
		// Auto-unboxing converts the filled Integer to an int here.
		return dpi;
	}

	/**
	 * This class property sets the maximum number of minutia the template should contain.
	 * <p>
	 * <strong>C:</strong> <em>fbsImageDescriptorSetMaxMinutiaCount</em>
	 * @exception CustomException Called when the current ImageDescriptor instance is disposed.
	 * @param numberOfminutia the maximum number of minutia the template should contain.
	 */
	public void setMaxMinutiaCount(int numberOfminutia) throws CustomException
	{
		if(internalHandle == 0){
			throw new CustomException("internal handle is NULL");
		}
		if(!fbsImageDescriptorSetMaxMinutiaCount(internalHandle, numberOfminutia)){
			checkError(internalHandle);
		}
	}
	
	/**
	 * This class retrieves the maximum number of minutia the template should contain.
	 * <p>
	 * <strong>C:</strong> <em>fbsImageDescriptorGetMaxMinutiaCount</em>
	 * @exception CustomException Called when the current ImageDescriptor instance is disposed.
	 * @return the maximum number of minutia the template should contain.
	 */
	public int getMaxMinutiaCount() throws CustomException
	{
		// A separate Integer object receives the native count.
		Integer numberOfminutia = new Integer(0);
		if(internalHandle == 0){
			throw new CustomException("internal handle is NULL");
		}
		if(!fbsImageDescriptorGetMaxMinutiaCount(internalHandle, numberOfminutia)){
			checkError(internalHandle);
		}
		return numberOfminutia;
	}
	
	/**
     * This class property sets the impression type for the defined image.
     * <p>
     * <strong>C:</strong> <em>fbsImageDescriptorSetImpressionType</em>
     * @param impressionType the impression type for the defined image.
     * @throws CustomException
     */
	public void setImpressionType(Types.FingerPalmImpressionType impressionType) throws CustomException{
		if(impressionType == null){
			// The message mentions "smaller than 0", but the only condition tested is null.
			throw new IllegalArgumentException("impressionType is smaller than 0.");
		}
		if(internalHandle == 0){
			throw new CustomException("internal handle is NULL");
		}
		if(!fbsImageDescriptorSetImpressionType(internalHandle, impressionType.getNumericValue())){
			checkError(internalHandle);
		}
	}
	
    /**
     * This class retrieves the impression type for the defined image.
     * <p>
     * <strong>C:</strong> <em>fbsImageDescriptorGetImpressionType</em>
     * @exception CustomException Called when the current ImageDescriptor instance is disposed.
     * @return the impression type for the defined image.
     */
	public Types.FingerPalmImpressionType getImpressionType() throws CustomException{
		Integer impressionTypeordinal = new Integer(0);
		if(internalHandle == 0){
			throw new CustomException("internal handle is NULL");
		}
		if(!fbsImageDescriptorGetImpressionType(internalHandle, impressionTypeordinal)){
			checkError(internalHandle);
		}
		return Types.FingerPalmImpressionType.valueOf(impressionTypeordinal);
	}
	
	/**
     * This method sets a manually detected LandmarkList object that this ImageDescriptor uses
     * to generate a template.
     * <p>
     * <strong>C:</strong> <em>fbsImageDescriptorSetManualLandmarkList</em>
     * @param landmarkList the manually detected LandmarkList object that this ImageDescriptor uses to generate a template.
     * @throws CustomException
     */
	public void setManualLandmarkList(LandmarkList landmarkList) throws CustomException{
		if(landmarkList == null){
			// The only condition tested is null. The list's native handle, not a copy of its
			// contents, is what goes to native code.
			throw new IllegalArgumentException("landmarkList is smaller than 0.");
		}
		if(internalHandle == 0){
			throw new CustomException("internal handle is NULL");
		}
		if(!fbsImageDescriptorSetManualLandmarkList(internalHandle, landmarkList.getHandle())){
			checkError(internalHandle);
		}
	}
	
    /**
     * This class property returns the manually detected LandmarkList set on this ImageDescriptor.
     * <p>
     * <strong>C:</strong> <em>fbsImageDescriptorGetManualLandmarkList</em>
     * @exception CustomException Called when the current ImageDescriptor instance is disposed.
     * @return the manually detected LandmarkList.
     */
	public LandmarkList getManualLandmarkList() throws CustomException{
		// Native code writes the handle of the stored list into this Long.
		Long landmarkListHande = new Long(0);
		if(internalHandle == 0){
			throw new CustomException("internal handle is NULL");
		}
		if(!fbsImageDescriptorGetManualLandmarkList(internalHandle, landmarkListHande)){
			checkError(internalHandle);
		}
		// The returned wrapper shares the native handle with the descriptor. Disposing it, or
		// letting it be finalized, destroys that handle.
		return new LandmarkList(landmarkListHande);
	}
	
    /**
     * This class property sets the algorithms to use for analyzing the image data.
     * <p>
     * <strong>C:</strong> <em>fbsImageDescriptorSetAlgorithms</em>
     * @param algorithmsToGenerate the algorithms to use for analyzing the image data
     * @throws CustomException
     */
	public void setAlgorithms(Types.Algorithm[] algorithmsToGenerate) throws CustomException{
		if(algorithmsToGenerate == null){
			// Only a null array is rejected. An empty array passes and sends a count of 0, while a
			// null element throws NullPointerException inside the loop.
			throw new IllegalArgumentException("algorithmsToGenerate is smaller than 0.");
		}
		// Enums are turned into their numeric codes first, because the native call takes an int
		// array plus an explicit count. For example, two algorithms give an int array of length 2
		// and a count of 2.
		int len = algorithmsToGenerate.length;
		int algorithmsToInitializeordinal[] = new int[len];
		for(int i = 0; i < len; i++){
			algorithmsToInitializeordinal[i] = algorithmsToGenerate[i].getNumericValue();
		}
		// This handle check comes after the conversion loop, so a null element fails first even on
		// a disposed descriptor.
		if(internalHandle == 0){
			throw new CustomException("internal handle is NULL");
		}
		if(!fbsImageDescriptorSetAlgorithms(internalHandle, algorithmsToInitializeordinal, algorithmsToInitializeordinal.length)){
			checkError(internalHandle);
		}
	}
    /**
     * This class property returns the algorithms selected to analyze the image data.
     * <p>
     * <strong>C:</strong> <em>fbsImageDescriptorGetAlgorithms</em>
     * @exception CustomException Called when the current ImageDescriptor instance is disposed.
     * @return the algorithms selected to analyze the image data
     */
	public Types.Algorithm[] getAlgorithms() throws CustomException{
		Integer numberOfAlgorithms = new Integer(0);
		if(internalHandle == 0){
			throw new CustomException("internal handle is NULL");
		}
		// The native call signals failure by returning null rather than false. The count written
		// into numberOfAlgorithms is not used; the array length sets the result size.
		int[] algorithmsInt = fbsImageDescriptorGetAlgorithms(internalHandle, numberOfAlgorithms);
		if(algorithmsInt == null){
			checkError(internalHandle);
		}
		// One enum is created per returned code, so the result has the same length and order as
		// the native array.
		Types.Algorithm[] algorithm = new Types.Algorithm[algorithmsInt.length];
		for(int i = 0; i < algorithmsInt.length; i++){
			algorithm[i] = Types.Algorithm.valueOf(algorithmsInt[i]);
		}
		return algorithm;
	}
	
    /**
     * This class property sets the minimum quality to be returned for all fingers in iso 
     * quality records.
     * <p>
     * <strong>C:</strong> <em>fbsImageDescriptorSetQualityProfile</em>
     * @param qualityProfile the minimum quality to be returned for all fingers in iso quality records.
     */
	public void setQualityProfile(Types.QualityProfile qualityProfile) throws CustomException{
		if(qualityProfile == null){
			throw new IllegalArgumentException("qualityProfile is smaller than 0.");
		}
		if(internalHandle == 0){
			throw new CustomException("internal handle is NULL");
		}
		if(!fbsImageDescriptorSetQualityProfile(internalHandle, qualityProfile.getNumericValue())){
			checkError(internalHandle);
		}
	}
	
    /**
     * This class property retrieves the minimum quality to be returned for all fingers in iso 
     * quality records.
     * <p>
     * <strong>C:</strong> <em>fbsImageDescriptorGetQualityProfile</em>
     * @exception CustomException Called when the current ImageDescriptor instance is disposed.
     * @return the minimum quality to be returned for all fingers in iso quality records.
     */
	public Types.QualityProfile getQualityProfile() throws CustomException{
		// A distinct Integer object is used for the same reason as in the other getters: native
		// code writes into it.
		Integer qualityProfileordinal = new Integer(0);
		if(internalHandle == 0){
			throw new CustomException("internal handle is NULL");
		}
		if(!fbsImageDescriptorGetQualityProfile(internalHandle, qualityProfileordinal)){
			checkError(internalHandle);
		}
		return Types.QualityProfile.valueOf(qualityProfileordinal);
	}
	
	/**
     * This class property indicates the status of the most current biometric operation.
     * <p>
     * <strong>C:</strong> <em>fbsImageDescriptorGetStatus</em>
     * @exception CustomException Called when the current ImageDescriptor instance is disposed.
     * @return the status of the most current biometric operation.
     */
	public Types.Status getStatus() throws CustomException{
		// The status describes the most recent biometric operation on this descriptor, so read it
		// after running that operation.
		Integer statusordinal = new Integer(0);
		if(internalHandle == 0){
			throw new CustomException("internal handle is NULL");
		}
		if(!fbsImageDescriptorGetStatus(internalHandle, statusordinal)){
			checkError(internalHandle);
		}
		return Types.Status.valueOf(statusordinal);
	}
	
	/**
     * This class property returns the automatically detected LandmarkList of this ImageDescriptor.
     * An empty LandmarkList is returned when none is available.
     * <p>
     * <strong>C:</strong> <em>fbsImageDescriptorGetAutoLandmarkList</em>
     * @exception CustomException Called when the current ImageDescriptor instance is disposed.
     * @return the automatically detected LandmarkList.
     */
	public LandmarkList getAutoLandmarkList() throws CustomException{
		if(internalHandle == 0){
			throw new CustomException("internal handle is NULL");
		}
		LandmarkList lm = null;
		// A handle of 0 after the call means no automatic landmarks are present.
		Long landmarkListHandle = new Long(0);
		if(!fbsImageDescriptorGetAutoLandmarkList(internalHandle, landmarkListHandle)){
			checkError(internalHandle);
		}
		// Instead of null or a wrapper around handle 0, callers get a newly created empty
		// LandmarkList. They can therefore always call length() on the result.
		if(landmarkListHandle != 0){
			lm = new LandmarkList(landmarkListHandle);
		} else{
			lm = new LandmarkList();
		}
		return lm;
	}
	
	/**
	 * The quality of the media utilized to generate the template.
	 * <p>
	 * <strong>C:</strong> <em>fbsImageDescriptorGetQuality</em>
	 * @throws CustomException if the internal handle is null.
	 * @return the quality of the media utilized for the template.
	 */
	public Quality getQuality() throws CustomException{
		// Native code writes the quality object's handle into this Long.
		Long retHandle = new Long(0);
		if(internalHandle == 0){
			throw new CustomException("internal handle is NULL");
		}
		if(!fbsImageDescriptorGetQuality(internalHandle, retHandle)){
			checkError(internalHandle);
		}
		// The returned Quality wraps the native handle without any check for 0.
		return new Quality(retHandle);
	}
	
    /**
     * This class property sets whether the template in this ImageDescriptor contains youth attributes.
     * <p>
     * <strong>C:</strong> <em>fbsImageDescriptorSetYouthFlag</em>
     * @param youthFlag true if the template in this ImageDescriptor contains youth attributes.
     */
	public void setYouthFlag(boolean youthFlag) throws CustomException{
		if(internalHandle == 0){
			throw new CustomException("internal handle is NULL");
		}
		if(!fbsImageDescriptorSetYouthFlag(internalHandle,youthFlag)){
			checkError(internalHandle);
		}
	}
	
    /**
     * This class property returns a flag indicating whether the template was constructed with youth attributes.
     * <p>
     * <strong>C:</strong> <em>fbsImageDescriptorGetYouthFlag</em>
     * @return returns a flag indicating whether the template was constructed with youth attributes.
     */
	public boolean getYouthFlag() throws CustomException{
		// A new Boolean object is created so that native code has its own instance to write into,
		// separate from the shared Boolean.FALSE constant.
		Boolean youthFlag = new Boolean(false);
		if(internalHandle == 0){
			throw new CustomException("internal handle is NULL");
		}
		if(!fbsImageDescriptorGetYouthFlag(internalHandle, youthFlag)){
			checkError(internalHandle);
		}
		return youthFlag;
	}
	
    /**
     * This class property used to set the angle of rotation as well as the confidence of the prediction.
     * @param rotationAngle The angle of rotation as well as the confidence of the prediction.
     */
	public void setFingerPalmRotationAngle(RotationAngle rotationAngle) throws CustomException{
		if(rotationAngle == null){
			throw new IllegalArgumentException("rotationAngle is null");
		}
		if(internalHandle == 0){
			throw new CustomException("internal handle is NULL");
		}
		// The confidence enum is passed as its numeric code, next to the raw angle value.
		if(!fbsImageDescriptorSetFingerPalmRotationAngle(internalHandle, rotationAngle.getAngle(),rotationAngle.getConfidence().getNumericValue())){
			checkError(internalHandle);
		}
	}
	
	/**
	 * This class property used to access the angle of rotation as well as the confidence of the prediction.
	 * @return the angle of rotation as well as the confidence of the prediction.
	 */
	public RotationAngle getFingerPalmRotationAngle() throws CustomException{
		// The angle is not a separate local variable. It is written through the object returned by
		// rotationAngle.getAngle(), and only the confidence needs its own local.
		RotationAngle rotationAngle = new RotationAngle();
		Integer angleConfidence = new Integer(0);
		if(internalHandle == 0){
			throw new CustomException("internal handle is NULL");
		}
		if(!fbsImageDescriptorGetFingerPalmRotationAngle(internalHandle , rotationAngle.getAngle(), angleConfidence)){
			checkError(internalHandle);
		}
		// The confidence code is mapped back to an enum after the native call. If the call failed
		// and checkError returned, the code stays 0.
		rotationAngle.setConfidence(Types.FingerPalmAngleConfidence.valueOf(angleConfidence));
		return rotationAngle;
	}
	
    /**
     * This class property sets the error tolerance for a match to account for different 
     * angles of rotation between two fingers.
     * <p>
     * <strong>C:</strong> <em>fbsImageDescriptorSetFingerPalmRotationTolerance</em>
     * @param tolerance the error tolerance for a match to account for different angles of rotation between two fingers.
     */
	public void setFingerPalmRotationTolerance(int tolerance) throws CustomException{
		if(internalHandle == 0){
			throw new CustomException("internal handle is NULL");
		}
		if(!fbsImageDescriptorSetFingerPalmRotationTolerance(internalHandle, tolerance)){
			checkError(internalHandle);
		}
	}
	
    /**
     * This class property returns the error tolerance for a match to account for different 
     * angles of rotation between two fingers.
     * <p>
     * <strong>C:</strong> <em>fbsImageDescriptorGetFingerPalmRotationTolerance</em>
     * @return the error tolerance for a match to account for different angles of rotation between two fingers.
     */
	public int getFingerPalmRotationTolerance() throws CustomException{
		// A distinct Integer object receives the tolerance from native code.
		Integer tolerance = new Integer(0);
		if(internalHandle == 0){
			throw new CustomException("internal handle is NULL");
		}
		if(!fbsImageDescriptorGetFingerPalmRotationTolerance(internalHandle, tolerance)){
			checkError(internalHandle);
		}
		return tolerance;
	}
	
	/**
     * This class property specifies which four-finger segmentation algorithm to use.
     * <p>
     * <strong>C:</strong> <em>fbsImageDescriptorSetSlapAlgorithm</em>
     * @param slapAlgorithm the four-finger segmentation algorithm to use.
     */
	public void setSlapAlgorithm(Types.SlapSegType slapAlgorithm) throws CustomException{
		if(slapAlgorithm == null){
			throw new IllegalArgumentException("slapAlgorithm is null");
		}
		if(internalHandle == 0){
			throw new CustomException("internal handle is NULL");
		}
		if(!fbsImageDescriptorSetSlapAlgorithm(internalHandle , slapAlgorithm.getNumericValue())){
			checkError(internalHandle);
		}
	}
	
	/**
     * This class property returns which four-finger segmentation algorithm is used.
     * <p>
     * <strong>C:</strong> <em>fbsImageDescriptorGetSlapAlgorithm</em>
     * @return the four-finger segmentation algorithm in use.
     */
	public Types.SlapSegType getSlapAlgorithm() throws CustomException{
		if(internalHandle == 0){
			throw new CustomException("internal handle is NULL");
		}
		// Created after the handle check. Unlike most getters here, this means nothing is
		// allocated for a disposed descriptor.
		Integer algo = new Integer(0);
		if(!fbsImageDescriptorGetSlapAlgorithm(internalHandle , algo)){
			checkError(internalHandle);
		}
		return Types.SlapSegType.valueOf(algo);
	}
	
	/**
	 * This class property sets a standard (ANSI/IAFIS/NIST) template for this ImageDescriptor.
	 * <p>
	 * <strong>C:</strong> <em>fbsImageDescriptorSetStandardTemplate</em>
	 * @param standardTemplate An ANSI/IAFIS/NIST standard variable blob object.
	 * @param standardType The type of standard blob.
	 * @throws CustomException if the internal handle is null.
	 */
	public void setStandardTemplate(Blob standardTemplate, Types.StandardTemplateType standardType) throws CustomException{
		// Both arguments are validated before the handle check, so nulls are reported first.
		if(standardTemplate == null){
			throw new IllegalArgumentException("standardTemplate is null");
		}
		if(standardType == null){
			throw new IllegalArgumentException("standardType is null");
		}
		if(internalHandle == 0){
			throw new CustomException("internal handle is NULL");
		}
		// The blob's native handle and the numeric standard type are sent together. The type tells
		// native code how to interpret the blob.
		if(!fbsImageDescriptorSetStandardTemplate(internalHandle, standardTemplate.getHandle(), standardType.getNumericValue())){
			checkError(internalHandle);
		}
	}
	
	/** This method sets the type of ISO image to be returned from getIrisOutputISOImage.
	 * <p><strong>C:</strong> <em>fbsImageDescriptorSetIrisOutputISOImageType</em>
	 * @param isoType The type of standard image to be returned.
	 * @throws CustomException if the internal handle is null.
	 */
	public void setIrisOutputISOImageType(Types.StandardIrisImageType isoType)throws CustomException{
		if(isoType == null){
			throw new IllegalArgumentException("isoType is null");
		}
		if(internalHandle == 0){
			throw new CustomException("internal handle is NULL");
		}
		// This type controls which image a later getIrisOutputISOImage call returns, so set it
		// first.
		if(!fbsImageDescriptorSetIrisOutputISOImageType(internalHandle, isoType.getNumericValue())){
			checkError(internalHandle);
		}
	}
	
    /**
    * This method returns the ISO iris image of the type set with setIrisOutputISOImageType.
    * <p><strong>C:</strong> <em>fbsImageDescriptorGetIrisOutputISOImage</em>
    * @return the ISO iris image.
    * @throws CustomException if the internal handle is null.
    */
	public Image getIrisOutputISOImage()throws CustomException{
		// Native code writes the handle of the produced image into this Long.
		Long imageHandle = new Long(0);
		if(internalHandle == 0){
			throw new CustomException("internal handle is NULL");
		}
		if(!fbsImageDescriptorGetIrisOutputISOImage(internalHandle, imageHandle)){
			checkError(internalHandle);
		}
		// The Image wraps the returned handle without any check for 0.
		return new Image(imageHandle);
	}
}
