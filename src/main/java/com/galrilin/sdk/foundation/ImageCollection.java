/*
 * Keeps a native collection of images and descriptors, held as a long handle in internalHandle.
 * Entries are added under a sample id and looked up by modality, instance and sample id. addImage
 * and addStandardFingerTemplate pass native handles into the collection and then zero the caller's
 * Java objects. Lookups return new Image, ImageDescriptor or Quality objects around handles that
 * native calls write into boxed out values. Index-based accessors each read one entry's sample id,
 * modality or instance. As in Image, every method refuses a zero handle with CustomException and
 * hands native failures to checkError.
 */
package com.galrilin.sdk.foundation;

public class ImageCollection extends Core
{
	public ImageCollection()
	{
		this.internalHandle = fbsCreateImageCollection();
	}
	
	/**
	 * Frees the native collection and zeroes the handle, so later calls throw CustomException;
	 * finalize calls this as well, and the trace line prints only when jdebugLevel exceeds 8.
	 */
	public void dispose()
	{
		if(jdebugLevel > 8)
			System.out.println("finalize : " + this.getClass().toString() + " :: " + this.internalHandle);
		fbsDestroyImageCollection(this.internalHandle);

		this.internalHandle = 0;
		return;
	}

	protected void finalize()
	{
		dispose();
		return;
	}

	/**
	 * Adds image and descriptor under sampleId, then sets both Java objects' handles to 0. After
	 * that, the caller's Image no longer refers to the native image it passed in, and its own
	 * methods fail their zero check, so the caller must not reuse either object.
	 */
	public void addImage(long sampleId, Image image, ImageDescriptor imageDescriptor)
					throws CustomException
	{
		if (image == null) {
			throw new IllegalArgumentException("image is null.");
		}

		if (imageDescriptor == null) {
			throw new IllegalArgumentException("imageDescriptor is null.");
		}

		// Handles are read before the collection's own check, but the zeroing only happens at the
		// end, so a disposed collection throws and leaves image and descriptor untouched.
		Long imageHandle = new Long(image.getHandle());
		Long imageDescHandle = new Long(imageDescriptor.getHandle());
		
		if (this.internalHandle == 0)
			throw new CustomException("internal handle is NULL");

		if (!fbsImageCollectionAddImage(this.internalHandle, 
										sampleId, imageHandle, imageDescHandle)) {
			checkError(this.internalHandle);
		}

		image.setHandle(0);
		imageDescriptor.setHandle(0);
		
		return;
	}
	
	/**
	 * modality and instance reach native code as their numeric values, and the returned Image
	 * wraps the handle written into imageHande.
	 */
	public Image getImage(Types.Modality modality, Types.Instance instance, long sampleId)
					throws CustomException
	{
		if (modality == null) {
			throw new IllegalArgumentException("modality is null.");
		}

		if (instance == null) {
			throw new IllegalArgumentException("instance is null.");
		}
		
		Long imageHande = new Long(0);
		if (this.internalHandle == 0)
			throw new CustomException("internal handle is NULL");

		if (!fbsImageCollectionGetImage(this.internalHandle, 
				modality.getNumericValue(), instance.getNumericValue(),
				sampleId,
				imageHande)) {
			checkError(this.internalHandle);
		}
		
		return new Image(imageHande);
	}

	/**
	 * Same lookup as getImage, but the handle written into imagedescHande belongs to the entry's
	 * descriptor and is wrapped in a new ImageDescriptor.
	 */
	public ImageDescriptor getImageDescriptor(Types.Modality modality, 
													Types.Instance instance, long sampleId ) throws CustomException
	{
		if (modality == null) {
			throw new IllegalArgumentException("modality is null.");
		}

		if (instance == null) {
			throw new IllegalArgumentException("instance is null.");
		}
		
		Long imagedescHande = new Long(0);
		if (this.internalHandle == 0)
			throw new CustomException("internal handle is NULL");

		if (!fbsImageCollectionGetImageDescriptor(this.internalHandle, 
				modality.getNumericValue(), instance.getNumericValue(),
				sampleId,
				imagedescHande)) {
			checkError(this.internalHandle);
		}
		
		return new ImageDescriptor(imagedescHande);
	}

	/**
	 * Reads the entry at index through fbsImageCollectionGetSampleId, which fills all three out
	 * values; only sampleId is returned here. getModality and getInstance make the same call and
	 * return mod or inst, so reading all three for one index takes three native calls. The index
	 * is not range-checked in Java.
	 */
	public long getSampleId(int index) throws CustomException
	{
		if (this.internalHandle == 0)
			throw new CustomException("internal handle is NULL");

		Long sampleId = new Long(0);
		Long mod = new Long(0);
		Long inst = new Long(0);
		if (!fbsImageCollectionGetSampleId(this.internalHandle, index, mod, inst, sampleId)) {
			checkError(this.internalHandle);
		}

		return (sampleId.longValue());
	}

	public Types.Modality getModality(int index) throws CustomException
	{
		Long sampleId = new Long(0);
		if (this.internalHandle == 0)
			throw new CustomException("internal handle is NULL");

		Long mod = new Long(0);
		Long inst = new Long(0);
		if (!fbsImageCollectionGetSampleId(this.internalHandle, index, mod, inst, sampleId)) {
			checkError(this.internalHandle);
		}

		// mod comes back as a Long and is narrowed with intValue before Types.Modality.valueOf
		// maps the numeric value to a constant.
		return (Types.Modality.valueOf(mod.intValue()));
	}

	public Types.Instance getInstance(int index) throws CustomException
	{
		Long sampleId = new Long(0);
		if (this.internalHandle == 0)
			throw new CustomException("internal handle is NULL");

		Long mod = new Long(0);
		Long inst = new Long(0);
		if (!fbsImageCollectionGetSampleId(this.internalHandle, index, mod, inst, sampleId)) {
			checkError(this.internalHandle);
		}

		// inst is narrowed with intValue and mapped the same way through Types.Instance.valueOf.
		return (Types.Instance.valueOf(inst.intValue()));
	}

	public int getSize() throws CustomException
	{
		Integer size = new Integer(0);
		if (this.internalHandle == 0)
			throw new CustomException("internal handle is NULL");

		if (!fbsImageCollectionGetSize(this.internalHandle, size)) {
			checkError(this.internalHandle);
		}

		return (size.intValue());
	}

	/**
	 * The native status code is written into statusO and mapped to a constant by
	 * Types.Status.valueOf.
	 */
	public Types.Status getStatus() throws CustomException
	{
		Integer statusO = new Integer(0);
		if (this.internalHandle == 0)
			throw new CustomException("internal handle is NULL");

		if (!fbsImageCollectionGetStatus(this.internalHandle, statusO)) {
			checkError(this.internalHandle);
		}

		return Types.Status.valueOf(statusO.intValue());
	}

	/**
	 * The query names only a modality, with no sample id or instance.
	 */
	public Quality getModalilityQuality(Types.Modality modality) throws CustomException
	{
		if (modality == null) {
			throw new IllegalArgumentException("modality is null");
		}
		
		// The native call writes the handle of a new quality result into this Long, which the
		// returned Quality then wraps.
		Long qualityHande = new Long(0);
		
		if (this.internalHandle == 0)
			throw new CustomException("internal handle is NULL");

		if (!fbsImageCollectionGetModalityQuality(this.internalHandle, 
				modality.getNumericValue(),
				qualityHande)) {
			checkError(this.internalHandle);
		}

		return (new Quality(qualityHande));
	}

	private native long fbsCreateImageCollection();
	private native boolean fbsDestroyImageCollection(long handle);
	private native boolean fbsImageCollectionAddImage(long imageCollectionHandle, 
			long sampleId, Long imageHande, Long imageDescHande);
	private native boolean fbsImageCollectionGetImage(long imageCollectionHandle,
			int modality, int instance,
			long sampleId,
			Long imageHande);
	private native boolean fbsImageCollectionGetImageDescriptor(long imageCollectionHandle, 
			int modality, int instance,
			long sampleId, Long imageDescHandle);
	private native boolean fbsImageCollectionGetSampleId(
			long imageCollectionHandle, int index, Long mod, 
			Long inst, Long sampleId );
	private native boolean fbsImageCollectionGetSize(long imageCollectionHandle, Integer size);
	private native boolean fbsImageCollectionGetStatus(long imageCollectionHandle, Integer statusO);
	private native boolean fbsImageCollectionGetModalityQuality(long imageCollectionHandle, 
			int modality, Long qualityHandle);
	
	/**
	 * Adds a sample using only a descriptor's handle; addStandardFingerTemplate is its caller.
	 */
	private native boolean fbsImageCollectionAddSample(long imageCollectionHandle, long sampleId, Long descriptorHandle);
	
	/**
	 * Adds a sample from a standard template rather than an image. First the template and its type
	 * are stored in descriptor, then only the descriptor's handle goes to native code under
	 * sampleId. Finally the descriptor's handle is zeroed, as addImage does.
	 */
	public void addStandardFingerTemplate(long sampleId, 
									Blob standardTemplate, Types.StandardTemplateType standardType,
									ImageDescriptor descriptor ) throws CustomException
	{
		if (standardTemplate == null) {
			throw new IllegalArgumentException("standardTemplate is null");
		}

		if (standardType == null) {
			throw new IllegalArgumentException("standardType is null");
		}

		if (descriptor == null) {
			throw new IllegalArgumentException("descriptor is null");
		}
		
		// This runs before the collection handle check, so with a disposed collection the
		// descriptor is already modified when CustomException is thrown.
		descriptor.setStandardTemplate(standardTemplate, standardType);

		if (this.internalHandle == 0)
			throw new CustomException("internal handle is NULL");

		if (!fbsImageCollectionAddSample(this.internalHandle, sampleId, new Long(descriptor.getHandle()))) {
			checkError(this.internalHandle);
		}

		// Clears the caller's reference to the native descriptor just passed in, matching
		// addImage.
		descriptor.setHandle(0);

		return;
	}
}
