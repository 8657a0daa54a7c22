/*
 * Wraps a native identity record, reached through the long handle kept in internalHandle, as a
 * Java object. The public constructor creates a fresh native record, and the protected one adopts
 * a handle that already exists. The record holds person and transaction ids, a SID byte array,
 * samples keyed by modality, instance and sample id, and template blocks keyed further by
 * algorithm. Each public method other than the constructors, dispose and finalize first rejects a
 * zero handle. It then turns enum arguments into ints with getNumericValue, calls the matching
 * native function, and passes the handle to checkError when that call reports failure. Results
 * come back through boxed out-parameters or blob handles wrapped in new Blob objects.
 */
package com.galrilin.sdk.foundation;

/**
 * internalHandle, jdebugLevel and checkError come from Core. A zero internalHandle means there is
 * no native record, either because dispose has run or because the handle given was zero, and every
 * data method refuses to work in that state.
 */
public class IdRecord extends Core
{
    /**
     * Returns the handle of a new native record. The other natives take that handle as their first
     * argument and return false on failure.
     */
    private native long fbsCreateIdRecord();
    /**
     * Releases the native record behind the handle; dispose calls it and then zeroes the field.
     */
    private native boolean fbsDestroyIdRecord(final long handle);
    private native boolean fbsIdRecordSerializeIn(final long handle,final long blobhandle);
    private native boolean fbsIdRecordReadFromFile(final long handle, final String filename);
    private native boolean fbsIdRecordWriteToFile(final long handle, final String filename);
    /**
     * The boxed out-parameters here and in the later getters start at zero or false. The Java
     * wrappers read them back after the call, so the value they return depends on what the native
     * side leaves in the object passed in.
     */
    private native boolean fbsIdRecordSerializeOut(final long handle,final Long clblobhandle);
    private native boolean fbsIdRecordExistBioRecord(final long handle,final int modality,final int instance,final Boolean bExists);
    private native boolean fbsIdRecordSetPersonId(final long handle,final long personid);
    private native boolean fbsIdRecordSetTransactionId(final long handle,final long transactionId);
    private native boolean fbsIdRecordGetNumberOfSamples(final long handle,final int modality,final int instance,final Integer numberOfSamples);
    private native boolean fbsIdRecordGetSampleIdByIndex(final long handle,final int modality,final int instance,final int index,final Long sampleId);
    private native boolean fbsIdRecordDeleteSample(final long handle,final int modality,final int instance,final long sampleId);
    private native boolean fbsIdRecordAddSerializedSample(final long handle,final int modality,final int instance,final long sampleId, final long blobhandle);
    private native boolean fbsIdRecordGetSerializedSample(final long handle,final int modality,final int instance,final long sampleId,final Long blobHandle);
    private native boolean fbsIdRecordExistAlgorithmOfSampleId(final long handle,final int modality,final int instance,final long sampleId,final int algorithm,final Boolean exists);
    private native boolean fbsIdRecordAddSerializedTemplateBlock(final long handle,final int modality,final int instance,final long sampleId,final int algorithm,final long blobHandle);
    private native boolean fbsIdRecordGetSerializedTemplateBlock(final long handle,final int modality,final int instance,final long sampleId,final int algorithm,final Long blobHandle);
    /**
     * Takes the SID as a raw byte array rather than a Blob; getSID reads it back through
     * fbsIdRecordGetSID.
     */
    private native boolean fbsIdRecordSetSID(final long handle, final byte[] sidData);
    private native boolean fbsIdRecordGetChecksum(final long handle,Integer checksum);
    private native boolean fbsIdRecordValidate(final long handle,Boolean validate);
    private native boolean fbsIdRecordToXml(final long handle,Long blobHandle);
    private native boolean fbsIdRecordGetPersonId(final long handle,Long clPersonId);
    private native boolean fbsIdRecordGetTransactionId(final long handle,Long clTransactionId);

    private native boolean fbsIdRecordGetSampleQuality(final long handle, final int modality, final int instance, final long sampleId, final Float quality);

    private native boolean fbsIdRecordConvertToGalleryAndProbe(final long handle);

    private native boolean fbsIdRecordIsTemplateCreationType(final long handle,final int modality,final int instance,final long sampleId, final int templateCreationType,final Boolean isRequestedType);
    private native boolean fbsIdRecordAddRawTemplateBlock(final long handle,final int modality, final int instance, final long sampleId, final int algorithm, final int templateType,final long blobHandle);
    /**
     * Unlike the other getters, this one receives a blob handle by value. The result is therefore
     * expected in an existing blob, which getRawTemplateBlob creates before the call.
     */
    private native boolean fbsIdRecordGetRawTemplateBlock(final long handle,final int modality, final int instance, final long sampleId, final int algorithm, final int templateType,final long blobHandle);

    /**
     * Returns the SID bytes directly; getSID treats a null result as failure.
     */
    private native byte[] fbsIdRecordGetSID(final long handle);

    //======================================================================
    public IdRecord()
    {
        // Allocates the native record at once, so the new object is usable without further set-up.
        this.internalHandle = this.fbsCreateIdRecord();
    }

    /**
     * Adopts an existing native handle instead of creating a record. This object then owns it, and
     * its dispose will destroy that handle.
     */
    protected IdRecord(Long hdl)
    {
        this.internalHandle = hdl;
    }

    @Override
    public void dispose()
    {
        // The trace line prints only when the shared debug level is above 8, for example at level
        // 9.
        if (Core.jdebugLevel > 8)
            System.out.println("finalize : " + this.getClass().toString() + " :: " + internalHandle);
        // Frees the native record; the zero assignment below then makes every later data method
        // throw CustomException "internal handle is NULL".
        this.fbsDestroyIdRecord(this.internalHandle);
        this.internalHandle = 0;
    }

    @Override
    public void finalize()
    {
        // Lets garbage collection release the native record when dispose was never called
        // explicitly.
        this.dispose();
    }
    //======================================================================

    public void serializeIn(Blob blob)
        throws CustomException
    {
        // Argument checks come before the handle check, so a null blob on a disposed record still
        // yields IllegalArgumentException rather than CustomException.
        if(blob == null)
        {
            throw new IllegalArgumentException("blob is null");
        }

        if(this.internalHandle == 0)
        {
            throw new CustomException("internal handle is NULL");
        }

        // Loads the record's content from the blob's native handle; on failure the handle goes to
        // checkError, which can read the native error state.
        if (! fbsIdRecordSerializeIn(this.internalHandle,blob.getHandle()))
        {
            checkError(this.internalHandle);
        }
    }

    //======================================================================

    public void readFromFile(String filename)
        throws CustomException
    {
        // Both null and "" are refused before any native call; any other string, including a path
        // that does not exist, goes straight to the native side.
        if((filename == null) || (filename.equals("")))
        {
            throw new IllegalArgumentException("filename is null or empty.");
        }

        if(this.internalHandle == 0)
        {
            throw new CustomException("internal handle is NULL");
        }

        // The native side reads the file and fills this record; the Java side does no file I/O
        // itself.
        if (! fbsIdRecordReadFromFile(this.internalHandle, filename))
        {
            checkError(this.internalHandle);
        }
    }

    //======================================================================

    public void writeToFile(String filename)
        throws CustomException
    {
        if((filename == null) || (filename.equals("")))
        {
            throw new IllegalArgumentException("filename is null or empty.");
        }

        if(this.internalHandle == 0)
        {
            throw new CustomException("internal handle is NULL");
        }

        // Writes this record to the named file through the native side; a false return goes to
        // checkError.
        if (! fbsIdRecordWriteToFile(this.internalHandle, filename))
        {
            checkError(this.internalHandle);
        }
    }

    //======================================================================

    public Blob serializeOut()
        throws CustomException
    {
        // Starts at zero and is handed to the native call, which is expected to supply the handle
        // of the blob holding the serialized record.
        Long blobHande = new Long(0);

        if(this.internalHandle == 0)
        {
            throw new CustomException("internal handle is NULL");
        }

        if (! fbsIdRecordSerializeOut(this.internalHandle, blobHande))
        {
            checkError(this.internalHandle);
        }

        // Wraps whatever handle value the box holds after the call in a new Blob for the caller.
        return new Blob(blobHande);
    }

    //======================================================================

    public boolean existBioRecord(Types.Modality modality, Types.Instance instance)
        throws CustomException
    {
        // Both enums are needed because each is converted to an int with getNumericValue for the
        // native lookup.
        if(modality == null)
        {
            throw new IllegalArgumentException("modality is null.");
        }
        if(instance == null)
        {
            throw new IllegalArgumentException("instance is null.");
        }

        Boolean outExist = new Boolean(false);

        if(this.internalHandle == 0)
        {
            throw new CustomException("internal handle is NULL");
        }

        // The native result is whether any bio record exists for this modality and instance pair,
        // and it is read from outExist below.
        if (! fbsIdRecordExistBioRecord(this.internalHandle, modality.getNumericValue(), instance.getNumericValue(), outExist))
        {
            checkError(this.internalHandle);
        }

        return outExist.booleanValue();
    }

    //======================================================================

    public void setPersonId(long personId)
            throws CustomException
    {
        if(this.internalHandle == 0)
        {
            throw new CustomException("internal handle is NULL");
        }

        // No range check is made in Java: any long, including 0 or a negative value, goes to the
        // native side, which decides whether it is acceptable.
        if (! fbsIdRecordSetPersonId(this.internalHandle,personId))
        {
            checkError(this.internalHandle);
        }
    }

    //======================================================================

    public void setTransactionId(long transactionId)
            throws CustomException
    {
        if(this.internalHandle == 0)
        {
            throw new CustomException("internal handle is NULL");
        }

        // As with setPersonId, the value is not checked here, and errors surface only through the
        // native return value and checkError.
        if (! fbsIdRecordSetTransactionId(this.internalHandle,transactionId))
        {
            checkError(this.internalHandle);
        }
    }

    //======================================================================

    public int getNumberOfSamples(Types.Modality modality, Types.Instance instance)
            throws CustomException
    {
        if(modality == null)
        {
            throw new IllegalArgumentException("modality is null.");
        }
        if(instance == null)
        {
            throw new IllegalArgumentException("instance is null.");
        }

        Integer outNumberOfSamples = new Integer(0);

        if(this.internalHandle == 0)
        {
            throw new CustomException("internal handle is NULL");
        }

        // The count is scoped to one modality and instance pair; an absent pair is resolved by the
        // native side, either as a count or as a failure.
        if (! fbsIdRecordGetNumberOfSamples(this.internalHandle, modality.getNumericValue(), instance.getNumericValue(),outNumberOfSamples))
        {
            checkError(this.internalHandle);
        }

        return outNumberOfSamples.intValue();
    }

    //======================================================================

    public long getSampleIdByIndex(Types.Modality modality, Types.Instance instance, int index)
            throws CustomException
    {
        if(modality == null)
        {
            throw new IllegalArgumentException("modality is null.");
        }
        if(instance == null)
        {
            throw new IllegalArgumentException("instance is null.");
        }

        // Holds the sample id produced for the given index; it starts at 0, so 0 is what callers
        // see if nothing else is written.
        Long sampleId = new Long(0);

        if(this.internalHandle == 0)
        {
            throw new CustomException("internal handle is NULL");
        }

        // The index is passed on unchecked, so its valid range is decided natively, presumably
        // against the count from getNumberOfSamples.
        if (! fbsIdRecordGetSampleIdByIndex(this.internalHandle, modality.getNumericValue(), instance.getNumericValue(),index, sampleId))
        {
            checkError(this.internalHandle);
        }

        return sampleId.longValue();
    }

    /**
     * Removes one sample, addressed by modality, instance and id. No Java-side existence check is
     * made, so unknown ids are handled by the native call.
     */
    public void deleteSample(Types.Modality modality, Types.Instance instance, long sampleId)
            throws CustomException
    {
        if(modality == null)
        {
            throw new IllegalArgumentException("modality is null.");
        }

        if(instance == null)
        {
            throw new IllegalArgumentException("instance is null.");
        }

        if(this.internalHandle == 0)
        {
            throw new CustomException("internal handle is NULL");
        }

        if (! fbsIdRecordDeleteSample(this.internalHandle, modality.getNumericValue(), instance.getNumericValue(), sampleId))
        {
            checkError(this.internalHandle);
        }
    }

    /**
     * Stores the blob's content as the sample with the given id under the modality and instance
     * pair. The caller picks the id, and the native side decides what happens when it is already
     * taken.
     */
    public void addSerializedSample(Types.Modality modality, Types.Instance instance, long sampleId, Blob blob)
            throws CustomException
    {
        if(modality == null)
        {
            throw new IllegalArgumentException("modality is null.");
        }

        if(instance == null)
        {
            throw new IllegalArgumentException("instance is null.");
        }

        if(blob == null)
        {
            throw new IllegalArgumentException("blob is null.");
        }

        if(this.internalHandle == 0)
        {
            throw new CustomException("internal handle is NULL");
        }

        if (! fbsIdRecordAddSerializedSample(this.internalHandle, modality.getNumericValue(), instance.getNumericValue(),sampleId,blob.getHandle()))
        {
            checkError(this.internalHandle);
        }
    }

    public Blob getSerializedSample(Types.Modality modality, Types.Instance instance,long sampleId)
            throws CustomException
    {
        if(modality == null)
        {
            throw new IllegalArgumentException("modality is null.");
        }
        if(instance == null)
        {
            throw new IllegalArgumentException("instance is null.");
        }

        // Receives the handle of the blob that holds the serialized sample, which is then wrapped
        // in a new Blob below.
        Long blobHande = new Long(0);

        if(this.internalHandle == 0)
        {
            throw new CustomException("internal handle is NULL");
        }

        if (! fbsIdRecordGetSerializedSample(this.internalHandle,modality.getNumericValue(),instance.getNumericValue(), sampleId, blobHande))
        {
            checkError(this.internalHandle);
        }

        return new Blob(blobHande);
    }

    //======================================================================

    public void addRawTemplateBlob( Types.Modality mod,
                                    Types.Instance inst,
                                    long sampleId,
                                    Types.Algorithm algo,
                                    Types.TemplateCreationType type,
                                    Blob blob) throws CustomException
    {
        if(mod == null)
        {
            throw new IllegalArgumentException("modality is null.");
        }
        if(inst == null)
        {
            throw new IllegalArgumentException("instance is null.");
        }
        if(algo == null)
        {
            throw new IllegalArgumentException("algorithm is null.");
        }
        if(type == null)
        {
            throw new IllegalArgumentException("type is null.");
        }
        if(blob == null)
        {
            throw new IllegalArgumentException("blob is null.");
        }

        // The enums are converted before the handle check. The null checks above ensure that none
        // of these calls sees a null.
        int modInt = mod.getNumericValue();
        int instInt = inst.getNumericValue();
        int algoInt = algo.getNumericValue();
        int typeInt = type.getNumericValue();

        if(this.internalHandle == 0)
        {
            throw new CustomException("internal handle is NULL");
        }

        // A raw template block is keyed by modality, instance, sample id, algorithm and creation
        // type, one level deeper than the serialized template blocks.
        if (! fbsIdRecordAddRawTemplateBlock(   this.internalHandle,
                                                modInt,
                                                instInt,
                                                sampleId,
                                                algoInt,
                                                typeInt,
                                                blob.getHandle()))
        {
            checkError(this.internalHandle);
        }
    }

    public Blob getRawTemplateBlob( Types.Modality mod,
                                    Types.Instance inst,
                                    long sampleId,
                                    Types.Algorithm algo,
                                    Types.TemplateCreationType type)
                                throws CustomException
    {
        if(mod == null)
        {
            throw new IllegalArgumentException("modality is null.");
        }
        if(inst == null)
        {
            throw new IllegalArgumentException("instance is null.");
        }
        if(algo == null)
        {
            throw new IllegalArgumentException("algorithm is null.");
        }
        if(type == null)
        {
            throw new IllegalArgumentException("type is null.");
        }

        int modInt = mod.getNumericValue();
        int instInt = inst.getNumericValue();
        int algoInt = algo.getNumericValue();
        int typeInt = type.getNumericValue();

        if(this.internalHandle == 0)
        {
            throw new CustomException("internal handle is NULL");
        }

        // Creates an empty Blob whose handle is passed to the native call, so the template ends up
        // in this object rather than in a returned handle.
        Blob blob = new Blob();

        if (! fbsIdRecordGetRawTemplateBlock(   this.internalHandle,
                                                modInt,
                                                instInt,
                                                sampleId,
                                                algoInt,
                                                typeInt,
                                                blob.getHandle()))
        {
            checkError(this.internalHandle);
        }

        return blob;
    }

    //======================================================================

    public boolean existAlgorithmOfSampleId(Types.Modality modality, Types.Instance instance, long sampleId,Types.Algorithm algorithm)
            throws CustomException
    {
        if(modality == null)
        {
            throw new IllegalArgumentException("modality is null.");
        }
        if(instance == null)
        {
            throw new IllegalArgumentException("instance is null.");
        }
        if(algorithm == null)
        {
            throw new IllegalArgumentException("algorithm is null.");
        }

        // The existence flag starts false and is read back after the native lookup of this
        // algorithm for the given sample.
        Boolean outExist = new Boolean(false);

        if(this.internalHandle == 0)
        {
            throw new CustomException("internal handle is NULL");
        }

        // Checks whether the sample has template data for the algorithm. The sample is addressed
        // by modality, instance and id, and the flag in outExist is the result.
        if (! fbsIdRecordExistAlgorithmOfSampleId(this.internalHandle, modality.getNumericValue(), instance.getNumericValue(), sampleId,algorithm.getNumericValue(), outExist))
        {
            checkError(this.internalHandle);
        }

        return outExist.booleanValue();
    }

    //======================================================================

    public void addSerializedTemplateBlock(Types.Modality modality, Types.Instance instance, long sampleId,Types.Algorithm algorithm,Blob blob)
            throws CustomException
    {
        if(modality == null)
        {
            throw new IllegalArgumentException("modality is null.");
        }

        if(instance == null)
        {
            throw new IllegalArgumentException("instance is null.");
        }

        if(algorithm == null)
        {
            throw new IllegalArgumentException("algorithm is null.");
        }

        if(blob == null)
        {
            throw new IllegalArgumentException("blob is null.");
        }

        if(this.internalHandle == 0)
        {
            throw new CustomException("internal handle is NULL");
        }

        // A Blob with a zero handle is refused here with CustomException, before the native call
        // sees it.
        if (blob.getHandle() == 0)
        {
            throw new CustomException("internal blob handle is NULL");
        }

        if (! fbsIdRecordAddSerializedTemplateBlock(this.internalHandle, modality.getNumericValue(), instance.getNumericValue(),sampleId,algorithm.getNumericValue(),blob.getHandle()))
        {
            checkError(this.internalHandle);
        }
    }

    //======================================================================

    public Blob getSerializedTemplateBlock(Types.Modality modality, Types.Instance instance, long sampleId,Types.Algorithm algorithm)
            throws CustomException
    {

        // The enum arguments go straight to getNumericValue in the call below, so a null one
        // raises NullPointerException after this handle check.
        if(this.internalHandle == 0)
        {
            throw new CustomException("internal handle is NULL");
        }

        // Receives the handle of the blob holding the template block for the modality, instance,
        // sample id and algorithm.
        Long blobHandle = new Long(0);

        if (! fbsIdRecordGetSerializedTemplateBlock(this.internalHandle, modality.getNumericValue(),instance.getNumericValue(),sampleId,algorithm.getNumericValue(),blobHandle))
        {
            checkError(this.internalHandle);
        }

        return new Blob(blobHandle);
    }

    //======================================================================
    public void setSID(byte[] sid_data)
            throws CustomException
    {
        // Only null is refused; an empty array is passed to the native setter as is.
        if (sid_data == null)
        {
            throw new IllegalArgumentException("sid_data is null");
        }

        if(this.internalHandle == 0)
        {
            throw new CustomException("internal handle is NULL");
        }

       // The byte array itself crosses into native code, and no Blob is involved.
       if (! fbsIdRecordSetSID(this.internalHandle,sid_data))
       {
           checkError(this.internalHandle);
       }
    }

    //======================================================================

    public int getChecksum()
        throws CustomException
    {
        // Receives the record's checksum as an int; it is 0 unless the native call writes
        // something else.
        Integer idRecordChecsum = new Integer(0);

        if(this.internalHandle == 0)
        {
            throw new CustomException("internal handle is NULL");
        }

        if (!fbsIdRecordGetChecksum(this.internalHandle,idRecordChecsum))
        {
            checkError(this.internalHandle);
        }
        return idRecordChecsum.intValue();
    }

    //======================================================================

    public boolean validate()
            throws CustomException
    {
        // Two outcomes are kept apart here. The native call returning false means the check itself
        // failed and goes to checkError, while this flag carries the validity verdict.
        Boolean validate = new Boolean(false);

        if(this.internalHandle == 0)
        {
            throw new CustomException("internal handle is NULL");
        }

        if (! fbsIdRecordValidate(this.internalHandle,validate))
            checkError(this.internalHandle);

        return validate.booleanValue();
    }

    //======================================================================

    public String toXML()
            throws CustomException
    {
        Long blobHandle = new Long(0);

        if(this.internalHandle == 0)
        {
            throw new CustomException("internal handle is NULL");
        }

        // The native side renders the record as XML into a blob whose handle comes back in
        // blobHandle.
        if (! fbsIdRecordToXml(this.internalHandle,blobHandle))
            checkError(this.internalHandle);

        Blob blob = new Blob(blobHandle);

        // The blob's bytes are decoded with the platform default charset, because no charset is
        // given to the String constructor.
        return new String(blob.getData());
    }

    //======================================================================

    public long getPersonId()
            throws CustomException
    {
        // Reads back the id set by setPersonId, through the same boxed-out pattern as the other
        // getters.
        Long personId = new Long(0);

        if(this.internalHandle == 0)
        {
            throw new CustomException("internal handle is NULL");
        }

        if (! fbsIdRecordGetPersonId(this.internalHandle,personId))
            checkError(this.internalHandle);

        return personId.longValue();
    }

    //======================================================================

    public long getTransactionId()
            throws CustomException
    {
        // Reads back the id set by setTransactionId, using a Long box that starts at zero.
        Long transactionId = new Long(0);

        if(this.internalHandle == 0)
        {
            throw new CustomException("internal handle is NULL");
        }

        if (! fbsIdRecordGetTransactionId(this.internalHandle,transactionId))
            checkError(this.internalHandle);

        return transactionId.longValue();
    }

    //======================================================================

    public Float getSampleQuality(Types.Modality modality, Types.Instance instance, long sampleId)
            throws CustomException
    {
        if (modality == null)
        {
            throw new IllegalArgumentException("modality is null.");
        }
        if (instance == null)
        {
            throw new IllegalArgumentException("instance is null.");
        }
        // The quality starts as 0.0f, and the same Float object passed to the native call is what
        // gets returned.
        Float quality = new Float(0.0f);

        if (this.internalHandle == 0)
        {
            throw new CustomException("internal handle is null");
        }

        if (!fbsIdRecordGetSampleQuality(this.internalHandle, modality.getNumericValue(), instance.getNumericValue(), sampleId, quality))
        {
            checkError(this.internalHandle);
        }

        return quality;
    }

    //======================================================================

    public boolean isTemplateCreationType(Types.Modality modality, Types.Instance instance, long sampleId,Types.TemplateCreationType templateCreationType)
            throws CustomException
    {
        if (modality == null)
        {
            throw new IllegalArgumentException("modality is null.");
        }
        if (instance == null)
        {
            throw new IllegalArgumentException("instance is null.");
        }
        if (templateCreationType == null)
        {
            throw new IllegalArgumentException("templateCreationType is null.");
        }

        if(this.internalHandle == 0)
        {
            throw new CustomException("internal handle is NULL");
        }

        // Declared after the handle check. Auto-unboxing on return turns it into a primitive
        // boolean.
        Boolean isRequestedType = new Boolean(false);

        // Asks whether the sample's template was made with the given creation type. The answer is
        // in isRequestedType, and a false return from the call is treated as an error.
        if (!fbsIdRecordIsTemplateCreationType(this.internalHandle, modality.getNumericValue(), instance.getNumericValue(), sampleId,templateCreationType.getNumericValue(),isRequestedType))
        {
            checkError(this.internalHandle);
        }

        return isRequestedType;
    }

    //======================================================================

    public byte[] getSID()
            throws CustomException
    {
        if(this.internalHandle == 0)
        {
            throw new CustomException("internal handle is NULL");
        }

        // No out-parameter here: the array is the direct return value, and a null array is the
        // failure signal.
        byte[] data = fbsIdRecordGetSID(this.internalHandle);
        // After checkError the method still returns data, so a caller may receive null if
        // checkError does not throw.
        if (data == null)
        {
            checkError(this.internalHandle);
        }

        return data;
    }

}
