package com.galrilin.sdk.foundation;

/**
 * Wraps the native template creator.
 * <p>
 * TemplateGenerator creates templates for face, finger and palm, depending on 
 * the TemplateCreationMode it was initialized with.
 * <p>
 * 
 * 
 */

public class TemplateGenerator extends Core {

	// Native methods declaration	
	private native long fbsCreateTemplateCreator();	
	private native boolean fbsDestroyTemplateCreator(long handle);
	private native boolean fbsTemplateCreatorInit(long handle, int modality,int mode, int [] algorithms,int totalAlgorithms, int nbrOfThreads);
	private native boolean fbsTemplateCreatorInit(long handle, String id);
	private native boolean fbsTemplateCreatorCreateTemplates(long handle, long imageCollection, int creationType, long fBIDRecord, long personId, long transactionId);
	private native boolean fbsTemplateCreatorValidateIdRecord(long handle, long fbIdRecord);
	private native boolean fbsTemplateCreatorFindLandmarks(long handle, long image, long metaData);
	private native boolean fbsTemplateCreatorConvertFingerPalmTemplate(long handle,long idRecord, int Instance, long sampleNumber, long subSampleNumber, int standardType, Long sampleOut); 
	private native boolean fbsTemplateCreatorFindMultipleFaces(long handle, long image, long aImageDescriptorList);
	private native boolean fbsTemplateCreatorExportToVersion(long handle, long sampleIn, int version, Long sampleOut);

	/**
	 * Instantiates a new Template Creator object.
	 * @param : modality The modality of the template, e.g. face.
	 * @param : creationMode The creation mode of the template, e.g. verification.
	 * @param : algorithms The algorithms which are configured into the template creator.
	 * @param : numberOfThreads The number of threads to use.
	 * @throws : CustomException.
	 */
	public TemplateGenerator(Types.Modality modality, Types.TemplateCreationMode mode, Types.Algorithm [] algorithms,int numberOfThreads) throws CustomException {
		
		if(modality == null)
			throw new IllegalArgumentException("modality is null");
		if(mode == null)
			throw new IllegalArgumentException("mode is null");
		if(algorithms == null)
			throw new IllegalArgumentException("algorithms is null");

		// The native creator is made before the array conversion, so a null element in algorithms
		// throws NullPointerException after the handle exists.
		internalHandle = fbsCreateTemplateCreator();
		// Convert algorithm enum array to coded int array
		int[] algorithmsToInitializeordinal = new int[algorithms.length];
		// Each enum is turned into its numeric code, in the order given; an empty array passes a
		// count of zero.
		for (int i = 0; i < algorithms.length; i++) { 
			   
			algorithmsToInitializeordinal[i] = algorithms[i].getNumericValue();
		}
		int totalAlgorithms = algorithmsToInitializeordinal.length;

		// A zero handle from creation throws here, before native init is called.
		if(internalHandle == 0L)
			throw new CustomException("internal handle is NULL");
		
		if(!fbsTemplateCreatorInit(internalHandle, modality.getNumericValue(), mode.getNumericValue(), algorithmsToInitializeordinal, totalAlgorithms, numberOfThreads))
			checkError(internalHandle);
	}

	/**
	 * Instantiates a new Template Creator object initialized from the given id.
	 * @param : id The id to initialize the template creator with.
	 * @throws : CustomException.
	 */
	public TemplateGenerator(String id) throws CustomException {
			
		// An empty id is rejected together with a null one.
		if(id == null || id.isEmpty())
			throw new IllegalArgumentException("id is null or empty");
		
		internalHandle = fbsCreateTemplateCreator();

		if(internalHandle == 0L)
			throw new CustomException("internal handle is NULL");
		
		if(!fbsTemplateCreatorInit(internalHandle, id))
			checkError(internalHandle);		
	}

	/**
	 * Method releases memory allocated for object.
	 * For better usage dispose method should be called/used to release memory.
	 */
	@Override
	public void dispose() {
		
		if(Core.jdebugLevel > 8)
			System.out.println("finalize : " + this.getClass().toString() + " :: " + internalHandle);
		
		// Called even when the handle is already zero, since there is no guard.
		fbsDestroyTemplateCreator(internalHandle);
		internalHandle = 0L;
	}

	/**
	 * Method releases memory allocated for object while the object is being garbage collected.
	 */
	@Override
	public void finalize() {
		
		dispose();
	}
	
	/**
	 * Creates an {@link IdRecord} for the given {@link ImageCollection}.
	 * @param : imageCollection The ImageCollection to be processed.
	 * @param : templateCreationType The desired creation type, e.g. enrollment or verification, of the ID record to be created.
	 * @param : personId The person ID to be associated with the ID record.
	 * @param : transactionId The transaction ID to be associated with the ID record.
	 * @return : The template ID record, created from the given image collection.
	 * @throws : IllegalArgumentException.
	 * @throws : CustomException.
	 */
	public IdRecord createTemplates(ImageCollection imageCollection, Types.TemplateCreationType templateCreationType, long personId, long transactionId) throws CustomException {
		
		if(imageCollection == null)
			throw new IllegalArgumentException("imageCollection is null");
		if(templateCreationType == null)
			throw new IllegalArgumentException("templateCreationType is null");

		// The record is created first and filled in by the native call through its handle.
		IdRecord rec =  new IdRecord();

		if(internalHandle == 0L)
			throw new CustomException("internal handle is NULL");
		
		if(!fbsTemplateCreatorCreateTemplates(internalHandle,imageCollection.getHandle(),templateCreationType.getNumericValue(),rec.getHandle(),personId,transactionId))
			checkError(internalHandle);

		return rec;
	}
	/**
	 * Finds the landmarks in the image.
	 * @param : image the image.
	 * @param : imageDescriptor metadata of the image.
	 * @throws : IllegalArgumentException.
	 * @throws : CustomException.
	 */
	public void findLandmarks(Image image, ImageDescriptor imageDescriptor)throws CustomException {
		
		if(image == null)
			throw new IllegalArgumentException("image is null");

		if(imageDescriptor == null)
			throw new IllegalArgumentException("imageDescriptor is null");

		if(internalHandle == 0L)
			throw new CustomException("internal handle is NULL");
		
		if(!fbsTemplateCreatorFindLandmarks(internalHandle, image.getHandle(), imageDescriptor.getHandle()))
			checkError(internalHandle);
	}
	
	/**
	 * Converts a fingerprint/palmprint {@link IdRecord} into a template of the given standard template type.
	 * @param : idRecord The source ID record.
	 * @param : instance Finger position which shall be exported.
	 * @param : sampleId The sample number within the IdRecord.
	 * @param : standardTemplateType The type of the converted template to create.
	 * @return : Blob object holding the converted template.
	 * @throws : IllegalArgumentException.
	 * @throws : CustomException.
	 */
	public Blob convertFingerPalmTemplate(IdRecord idRecord, Types.Instance instance, long sampleId, Types.StandardTemplateType standardTemplateType) throws CustomException {
			
		if(idRecord == null)
			throw new IllegalArgumentException("isRecord is null");

		if(instance == null)
			throw new IllegalArgumentException("instance is null");

		if(standardTemplateType == null)
			throw new IllegalArgumentException("standardTemplateType is null");
		
		// The high part of the sample number is always zero, so only sampleId selects the sample.
		long sampleIdHi =0 ;
		// The native call is expected to fill in this boxed Long with the handle of the output
		// blob.
		Long blobHandle = new Long(0);

		if(internalHandle == 0L)
			throw new CustomException("internal handle is NULL");

		if(!fbsTemplateCreatorConvertFingerPalmTemplate(internalHandle, idRecord.getHandle(),instance.getNumericValue(), sampleId, sampleIdHi, standardTemplateType.getNumericValue(), blobHandle))
			checkError(internalHandle);
		
		// The Blob wraps the handle the native call returned.
		return new Blob(blobHandle);
	}

	
	/**
	 * Finds all faces in an image.
	 * @param : image The full image.
	 * @return ImageDescriptorList list of image descriptors, one for each detected face.
	 * @throws CustomException
	 */

	public ImageDescriptorList findMultipleFaces(Image image)throws CustomException {
		
		if(image == null)
			throw new IllegalArgumentException("image is null");

		// Filled in by native code with one descriptor per face found; an image with no faces may
		// give an empty list.
		ImageDescriptorList list = new ImageDescriptorList();

		if(internalHandle == 0L)
			throw new CustomException("internal handle is NULL");
		
		if(!fbsTemplateCreatorFindMultipleFaces(internalHandle, image.getHandle(), list.getHandle()))
			checkError(internalHandle);

		return list;
	}

	/**
	 * Exports a template to the desired version.
	 * @param : sampleIn a sample blob.
	 * @param : version the desired target version.
	 * @returns:  blob with the exported template.
	 * @throws : IllegalArgumentException.
	 * @throws : CustomException.
	 * 
	 */
	public Blob exportToVersion(Blob sampleIn, Types.FndVersion version) throws CustomException {
		
		if(sampleIn == null)
			throw new IllegalArgumentException("sampleIn is null");

		if(version == null)
			throw new IllegalArgumentException("version is null");

		if(internalHandle == 0L)
			throw new CustomException("internal handle is NULL");

		// Receives the handle of the exported blob from the native call.
		Long blobHandle = new Long(0); 

		if(!fbsTemplateCreatorExportToVersion(internalHandle, sampleIn.getHandle(), version.getNumericValue(), blobHandle))
			checkError(internalHandle);

		return new Blob(blobHandle);
	}
	
	
}
