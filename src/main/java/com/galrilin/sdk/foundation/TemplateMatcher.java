package com.galrilin.sdk.foundation;

/**
 * Wraps the native template matcher.
 * <p>
 * TemplateMatcher stores {@link IdRecord}s and matches probe records against them.
 * <p>
 * 
 * 
 */

public class TemplateMatcher extends Core {
	
	//Native methods declaration for TemplateMatcher
	private native long fbsCreateTemplateMatcher(int maxIdentificationThreads);
	private native boolean fbsDestroyTemplateMatcher(long handle);
	private native boolean fbsTemplateMatcherInit(long handle, String storageId, String folderPath, boolean createIfNotAlreadyExists);
	private native boolean fbsTemplateMatcherIdentify(long handle, long probeRecord, long probeDescriptor, long listHandle, long threadIndex);
	private native boolean fbsTemplateMatcherGetConfiguration(long handle, Long hConfig);
	private native boolean fbsTemplateMatcherAdd(long handle, long idRecord, int[] queryAttributes);
	private native boolean fbsTemplateMatcherValidateIdRecord(long handle, long fbIdRecord);
	private native boolean fbsTemplateMatcherGetNumberOfIdRecords(long handle, Integer count);
	private native boolean fbsTemplateMatcherGetNumberOfPersons(long handle,Integer personCount);
	private native boolean fbsTemplateMatcherGetIdRecord(long handle,Long fbIdRecord,long transactionId);
	private native boolean fbsTemplateMatcherDeleteIdRecord(long handle, long transactionId);
	private native boolean fbsTemplateMatcherDeleteAllIdRecords(long handle);
	private native boolean fbsTemplateMatcherGetMaxTransactionID(long handle, Long txnId);
	private native boolean fbsTemplateMatcherAddMerge(long handle, long idRecord, int[] queryAttributes);
	private native boolean fbsTemplateMatcherGetMasterChecksum(long handle, Long checkSum);
	private native boolean fbsTemplateMatcherGenerateMatcherStatus(long handle, int intensity, Long blobHandle);	
	private native boolean fbsTemplateMatcherGetQueryLanguageSize(long handle,Integer dataSize);
	private native boolean fbsTemplateMatcherGetTransactionIDFromSID(long handle, byte[] data, int size,Long txnId);
	private native boolean fbsTemplateMatcherGetSIDSize(long handle, Integer dataSize); 
	private native byte[] fbsTemplateMatcherGetSIDFromTransactionID(long handle, long transactionId,Integer dataSize);
	private native boolean fbsTemplateMatcherAddMatchingPipeline(long handle, String id);
	

	/**
	 * Instantiates a new Template matcher object.
	 * @param : storageId A unique identification string of the matcher.
	 * @param : templateFolder The path of the templates folder.
	 * @param : createIfNotAlreadyExists Passed to the native initialization.
	 * @throws : IllegalArgumentException.
	 * @throws : CustomException.
	 */

	public TemplateMatcher(String storageId, String templateFolder, boolean createIfNotAlreadyExists)throws CustomException {
		
		if(storageId == null || storageId.isEmpty())
			throw new IllegalArgumentException("storageId is null or empty");
		
		// Only null is rejected; an empty folder path is passed on to native init.
		if (templateFolder == null)
			throw new IllegalArgumentException("templateFolder is null or empty");
		
		// The matcher is always created for a single identification thread.
		int nThreads = 1;
		internalHandle = fbsCreateTemplateMatcher(nThreads);

		// Validation runs again inside initialize, which also refuses a zero handle from creation.
		initialize( storageId,  templateFolder, createIfNotAlreadyExists);
	}
	/**
	 * Destroys the native TemplateMatcher.
	 */
	@Override
	public void dispose() {
		
		// The message says finalize even when dispose is called directly.
		if(Core.jdebugLevel > 8)
			System.out.println("finalize : " + this.getClass().toString() + " :: " + internalHandle);
		
        // Called even when the handle is already zero, since there is no guard.
        fbsDestroyTemplateMatcher(internalHandle);
        
		internalHandle = 0L;
	}
	
	@Override
	public void finalize() {
		
		dispose();
	}
	/**
	 * Initializes the native TemplateMatcher.
	 * @param storageId A unique identification string of the matcher.
	 * @param templateFolder The path of the templates folder.
	 * @throws IllegalArgumentException.
	 * @throws CustomException.
	 */
	private void initialize(String storageId, String templateFolder, boolean createIfNotAlreadyExists) throws CustomException {

		if(storageId == null || storageId.isEmpty())
			throw new IllegalArgumentException("storageId is null or empty");
		
		if (templateFolder == null)
			throw new IllegalArgumentException("templateFolder is null or empty");
		
		if (internalHandle == 0L)
			throw new CustomException("Handle is NULL"); 

		if(!fbsTemplateMatcherInit(internalHandle, storageId, templateFolder, createIfNotAlreadyExists))
	    	checkError(internalHandle);
		
	}
	/**
	 * Searches for the probeRecord in the gallery stored in the matcher.
	 * @param : probeRecord The probeRecord.
	 * @param : probeDescriptor The probeDescriptor.
	 * @returns : result The result list of search.
	 * @throws : IllegalArgumentException.
	 * @throws : CustomException.
	 */
	public ResultList identify(IdRecord probeRecord, ProbeDescriptor probeDescriptor) throws CustomException {
	
		if(probeRecord == null)
			throw new IllegalArgumentException("probeRecord is null");
		
		if(probeDescriptor == null)
			throw new IllegalArgumentException("probeDescriptor is null");
		
		// Always passed as zero for the last native argument.
		long threadIndexA= 0;
		// The native call fills the list through its handle.
		ResultList list = new ResultList();
		if(internalHandle == 0L)
			throw new CustomException("internal handle is NULL"); 
		
		if(!fbsTemplateMatcherIdentify(internalHandle, probeRecord.getHandle(),probeDescriptor.getHandle(), list.getHandle(),threadIndexA))
	    	checkError(internalHandle);
		
		return list;
	}
	/**
	 * Gets the TemplateMatcher configuration.
	 * @returns TemplateMatcherConfiguration Obj.
	 * @throws CustomException.
	 */
	public TemplateMatcherConfiguration getConfiguration() throws CustomException {
		
		// Receives the handle of the configuration from the native call.
		Long handle = new Long(0);
		if(internalHandle == 0L)
			throw new CustomException("internal handle is NULL"); 

		if(!fbsTemplateMatcherGetConfiguration(internalHandle, handle))
	    	checkError(internalHandle);

		return new TemplateMatcherConfiguration(handle);
	}
	
	/**
	 * Adds an {@link IdRecord} to the TemplateMatcher.
	 * @param idRecord The {@link IdRecord} to be added.
	 * @throws : IllegalArgumentException.
	 * @throws : CustomException.
	 */
	public void add(IdRecord idRecord) throws CustomException {
		
		if(idRecord == null)
			throw new IllegalArgumentException("idRecord is null");
		
		// An empty attribute array is passed, so no query attributes are stored with the record.
		int[] queryattributes = new int[0]; 
		
		if(internalHandle == 0L)
			throw new CustomException("internal handle is NULL"); 

		if(!fbsTemplateMatcherAdd(internalHandle, idRecord.getHandle(),queryattributes))
	    	checkError(internalHandle);

	}
	/**
	 * Returns the number of stored {@link IdRecord} in the TemplateMatcher.
	 * @returns : size number of {@link IdRecord}.
	 * @throws  : CustomException.
	 */
	public int getNumberOfIdRecords() throws CustomException {
		
		// The native call is expected to fill in this boxed Integer, which is then unboxed on
		// return.
		Integer size = new Integer(0);

		if(internalHandle == 0L)
			throw new CustomException("internal handle is NULL"); 
		
		if(!fbsTemplateMatcherGetNumberOfIdRecords(internalHandle, size))
	    	checkError(internalHandle);
		
		return size;
	}
	/**
	 * Returns the number of persons in the TemplateMatcher.
	 * @returns the number of persons.
	 * @throws CustomException.
	 */
	public int getNumberOfPersons() throws CustomException {

		Integer personCount = new Integer(0);

		if(internalHandle == 0L)
			throw new CustomException("internal handle is NULL"); 

		if(!fbsTemplateMatcherGetNumberOfPersons(internalHandle, personCount))
			checkError(internalHandle);
		
		return personCount;
	}
	/**
	 * Retrieves an {@link IdRecord} from the TemplateMatcher associated with the given transaction ID.
	 * @param : transactionID the transaction ID.
	 * @returns : idRecord the {@link IdRecord}.
	 * @throws : CustomException.
	 */
	public IdRecord getIdRecord(long transactionID) throws CustomException {
		
		// Receives the handle of the stored record; the transaction ID goes as the last native
		// argument.
		Long galleryRecordHande = new Long(0); 

		if(internalHandle == 0L)
			throw new CustomException("internal handle is NULL"); 
		
		if(!fbsTemplateMatcherGetIdRecord(internalHandle, galleryRecordHande, transactionID))
	    	checkError(internalHandle);
		
		return new IdRecord(galleryRecordHande);
	}
	/**
	 * Deletes the {@link IdRecord} of the specified transaction ID.
	 * @throws : CustomException.
	 */
	public void deleteIdRecord(long transactionID) throws CustomException {
		
		if(internalHandle == 0L)
			throw new CustomException("internal handle is NULL"); 
		
		if(!fbsTemplateMatcherDeleteIdRecord(internalHandle, transactionID))
	    	checkError(internalHandle);
	}
	/**
	 * Deletes all {@link IdRecord}s.
	 * @throws : CustomException.
	 */
	public void deleteAllIdRecords() throws CustomException {
		
		if(internalHandle == 0L)
			throw new CustomException("internal handle is NULL"); 
		
		if(!fbsTemplateMatcherDeleteAllIdRecords(internalHandle))
	    	checkError(internalHandle);
	}
	/**
	 * Obtains the highest transaction ID of the gallery.
	 * @return tranId highest transaction ID of the gallery.
	 * @throws CustomException.
	 */
	public long getMaxTransactionId() throws CustomException {
		
		Long tranId = new Long(0); 
		if(internalHandle == 0L)
			throw new CustomException("internal handle is NULL"); 
		
		if(!fbsTemplateMatcherGetMaxTransactionID(internalHandle, tranId))
	    	checkError(internalHandle);

		return tranId;
	}
	/**
	 * Adds an {@link IdRecord} to the TemplateMatcher using the native merge add.
	 * @param idRecord The {@link IdRecord} to be added.
	 */
	public void addMerge(IdRecord idRecord) throws CustomException {
		
		// The exception message here is only the parameter name.
		if(idRecord == null)
			throw new IllegalArgumentException("idRecord"); 
		if(internalHandle == 0L)
			throw new CustomException("internal handle is NULL");
		// An empty attribute array is passed, as in add.
		int[] queryLanguageAttributes = new int[0];
		if(!fbsTemplateMatcherAddMerge(internalHandle, idRecord.getHandle(), queryLanguageAttributes))
	    	checkError(internalHandle);
	}
	/**
	 * Obtains the checksum of the gallery.
	 * @return Checksum of the gallery.
	 * @throws : CustomException.
	 */
	public long getMasterChecksum() throws CustomException {
		
		Long masterChecksum = new Long(0);
		if(internalHandle == 0L)
			throw new CustomException("internal handle is NULL"); 
		
		if(!fbsTemplateMatcherGetMasterChecksum(internalHandle, masterChecksum))
	    	checkError(internalHandle);
		
		return masterChecksum; 
	}
	
	/**
	 * Generates status information from the Matcher.
	 * @param intensity the amount of information to generate.
	 * @Return : A string that contains the status information.
	 * @throws : CustomException.
	 */
	public String generateMatcherStatus(int intensity) throws CustomException {
		
		Long blobHandle = new Long(0);
		if(internalHandle == 0L)
			throw new CustomException("internal handle is NULL"); 

		if(!fbsTemplateMatcherGenerateMatcherStatus(internalHandle ,intensity, blobHandle))
	    	checkError(internalHandle);
		
		Blob blob = new Blob(blobHandle);
		// The bytes are decoded with the platform default charset.
		return new String(blob.getData());
	}
		
	
	/**
	 * Returns the transaction ID for the given SID.
	 * @param SID
	 * @returns : transactionID
	 * @throws CustomException.
	 */

	public long getTransactionIDFromSID(byte[] SID) throws CustomException {
		
		if(SID == null)
			throw new IllegalArgumentException("SID is null"); 

		Long transactionID= new Long(0);
		if(internalHandle == 0L)
			throw new CustomException("internal handle is NULL"); 

		// The array length is passed explicitly as the size.
		if(!fbsTemplateMatcherGetTransactionIDFromSID(internalHandle, SID, SID.length,transactionID))
	    	checkError(internalHandle);

		return transactionID;
	}
	
	/**
	 * Returns the SID size.
	 * @returns dataSize
	 * @throws CustomException.
	 */
	
	public int getSIDSize() throws CustomException {

		Integer datasize = new Integer(0);
		if(internalHandle == 0L)
			throw new CustomException("internal handle is NULL"); 

		if(!fbsTemplateMatcherGetSIDSize(internalHandle, datasize))
			checkError(internalHandle);

		return datasize;
	}
	
	/**
	 * Returns the SID for the given transaction ID.
	 * @param transactionID
	 * @returns data byte array
	 * @throws CustomException.
	 */
	
	public byte[] getSIDFromTransactionID(long transactionID) throws CustomException {
		
		// This size value is passed to the native call but never read afterwards.
		Integer datasize = new Integer(0);
		if(internalHandle == 0L)
			throw new CustomException("internal handle is NULL"); 
		
		byte[] data = fbsTemplateMatcherGetSIDFromTransactionID(internalHandle, transactionID, datasize);
		// Failure here is signalled by a null array rather than a false return; if checkError does
		// not throw, null is returned.
		if (data == null)
			checkError(internalHandle);
		return data;
	}
	
	/**
	 * Adds a matching pipeline to the TemplateMatcher.
	 * @param pipelineId
	 * @throws : CustomException.
	 */
		
	public void addMatchingPipeline(String pipelineId) throws CustomException {

		// An empty pipeline id is rejected together with a null one.
		if(pipelineId == null || pipelineId.isEmpty())
			throw new IllegalArgumentException("pipelineId is null or empty");
		
		if(internalHandle == 0L)
			throw new CustomException("internal handle is NULL"); 

		if(!fbsTemplateMatcherAddMatchingPipeline(internalHandle, pipelineId))
			checkError(internalHandle);
	}
}
