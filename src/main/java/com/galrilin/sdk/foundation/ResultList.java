/*
 * Reads a native result list through a handle that the public constructor creates or the protected
 * one adopts, released by dispose or finalize. Entries are addressed by a result index, and
 * length() gives their number. Within an entry, scores and instance counts are per modality and
 * samples are per modality and instance. Sample ids from getSampleId feed getSampleScore and
 * getAlgorithmScore. Every getter checks its arguments and the handle, fills boxed outputs through
 * one native call and calls checkError when the call fails.
 */
package com.galrilin.sdk.foundation;

public class ResultList extends Core {
    private native long fbsCreateResultList();

    private native boolean fbsDestroyResultList(long hResultList);

    private native boolean fbsResultListNumberResults(long hResultList, Integer pNumberOfScores);

    private native boolean fbsResultListGetIds(long hResultList, int index,
            Long pPersonId, Long pTransactionId);

    private native boolean fbsResultListGetScore(long hResultList, int index,
            int modality, Float pScore);

    private native boolean fbsResultListNumberInstances(long hResultList, int index,
            int modality, Integer pNumberOfInstances);

    private native boolean fbsResultListGetInstance(long hResultList, int index,
            int modality, int instanceIndex, Integer pInstance);

    private native boolean fbsResultListNumberSamples(long hResultList, int index,
            int modality, int instance, Integer pNumberOfSamples);

    private native boolean fbsResultListGetSampleId(long hResultList, int index,
            int modality, int instance, int sampleIndex, Long pSampleId);

    private native boolean fbsResultListGetSampleScore(long hResultList, int index,
            int modality, int instance, long sampleId, Float pScore);

    private native boolean fbsResultListGetAlgorithmScore(long hResultList, int index,
            int modality, int instance, long sampleId, int algorithm, Float pScore);

    private native boolean fbsResultListGetBestSampleScore(long hResultList, int index,
            int modality, int instance, Long pBestSampleId, Float pBestScore);

    private native byte[] fbsResultListGetSID(long hResultList, int index);

    public ResultList() {
        // The created handle is stored without a zero check, so a failed creation shows up later
        // as CustomException from the getters.
        internalHandle = fbsCreateResultList();
    }

    protected ResultList(Long handle) {
        // Adopts an existing native handle, so dispose and finalize will hand it to the native
        // destroy function. A null Long fails with NullPointerException on unboxing.
        internalHandle = handle;
    }

    public void dispose() {
        if (jdebugLevel > 8) {
            System.out.println("finalize : " + this.getClass().toString() + " :: "
                    + this.internalHandle);
        }

        fbsDestroyResultList(internalHandle);
        // After destroy the handle becomes 0, making later getters throw CustomException instead
        // of passing the released handle to native code.
        internalHandle = 0;
    }

    public void finalize() {
        dispose();
    }

    public int length() throws CustomException {
        // Index arguments to the other getters are not compared with this count in Java. Handling
        // an out-of-range index is left to the native calls and checkError.
        Integer NumberOfScores = new Integer(0);
        if (internalHandle == 0) {
            throw new CustomException("internal handle is NULL");
        }
        if (!fbsResultListNumberResults(internalHandle, NumberOfScores)) {
            checkError(internalHandle);
        }
        return NumberOfScores; /* unboxing expected */
    }

    public long getPersonId(int index) throws CustomException {
        // getPersonId and getTransactionId share one native call that yields both ids. Each keeps
        // one and discards the other, so reading both ids of an entry costs two calls.
        Long outPersonId = new Long(0);
        Long outTransactionId = new Long(0);
        if (internalHandle == 0) {
            throw new CustomException("internal handle is NULL");
        }
        if (!fbsResultListGetIds(internalHandle, index, outPersonId, outTransactionId)) {
            checkError(internalHandle);
        }
        return outPersonId; /* unboxing expected */
    }

    public long getTransactionId(int index) throws CustomException {
        Long outPersonId = new Long(0);
        Long outTransactionId = new Long(0);
        if (internalHandle == 0) {
            throw new CustomException("internal handle is NULL");
        }
        if (!fbsResultListGetIds(internalHandle, index, outPersonId, outTransactionId)) {
            checkError(internalHandle);
        }
        return outTransactionId; /* unboxing expected */
    }

    public float getScore(int index, Types.Modality modality) throws CustomException {
    	// A null modality is rejected before the handle check, and the score is looked up for that
    	// modality's numeric value in the given entry.
    	if (modality == null) {
    		throw new IllegalArgumentException("modality is null");
    	}        
        Float outScore = new Float(0.f);
        if (internalHandle == 0) {
            throw new CustomException("internal handle is NULL");
        }
        if (!fbsResultListGetScore(internalHandle, index, modality.getNumericValue(), outScore)) {
            checkError(internalHandle);
        }
        return outScore; /* unboxing expected */
    }

    /**
     * Pairs with getInstance, which maps an instance position for the same entry and modality to a
     * Types.Instance.
     */
    public int getInstanceCount(int index, Types.Modality modality)
            throws CustomException {
    	if (modality == null) {
    		throw new IllegalArgumentException("modality is null");
    	}
        Integer NumberOfInstances = new Integer(0);
        if (internalHandle == 0) {
            throw new CustomException("internal handle is NULL");
        }
        if (!fbsResultListNumberInstances(internalHandle, index, modality
            .getNumericValue(), NumberOfInstances)) {
            checkError(internalHandle);
        }
        return NumberOfInstances; /* unboxing expected */
    }

    public Types.Instance getInstance(int index, Types.Modality modality, int instanceIndex)
            throws CustomException {
    	if (modality == null) {
    		throw new IllegalArgumentException("modality is null");
    	}        
        Integer instanceordinal = new Integer(0);
        if (internalHandle == 0) {
            throw new CustomException("internal handle is NULL");
        }
        if (!fbsResultListGetInstance(internalHandle, index, modality.getNumericValue(),
                instanceIndex, instanceordinal)) {
            checkError(internalHandle);
        }
        // The ordinal from the native call is unboxed and mapped through Types.Instance.valueOf.
        return Types.Instance.valueOf(instanceordinal);
    }

    /**
     * Counts the samples for one modality and instance of an entry; sample positions then go to
     * getSampleId.
     */
    public int getSampleCount(int index, Types.Modality modality,
            Types.Instance instance) throws CustomException {
    	if (modality == null) {
    		throw new IllegalArgumentException("modality is null");
    	}        
        Integer NumberOfSamples = new Integer(0);
        if (internalHandle == 0) {
            throw new CustomException("internal handle is NULL");
        }
        if (!fbsResultListNumberSamples(internalHandle, index, modality.getNumericValue(),
                instance.getNumericValue(), NumberOfSamples)) {
            checkError(internalHandle);
        }
        return NumberOfSamples; /* unboxing expected */
    }

    /**
     * Converts a sample position into the sample id that getSampleScore and getAlgorithmScore take
     * as input.
     */
    public long getSampleId(int index, Types.Modality modality,
            Types.Instance instance, int sampleIndex) throws CustomException {
    	if (modality == null) {
    		throw new IllegalArgumentException("modality is null");
    	}    	
    	if (instance == null) {
    		throw new IllegalArgumentException("instance is null");
    	}        
        Long sampleId = new Long(0);
        if (internalHandle == 0) {
            throw new CustomException("internal handle is NULL");
        }
        if (!fbsResultListGetSampleId(internalHandle, index, modality.getNumericValue(), instance
            .getNumericValue(), sampleIndex, sampleId)) {
            checkError(internalHandle);
        }
        return sampleId; /* unboxing expected */
    }

    public float getSampleScore(int index, Types.Modality modality,
            Types.Instance instance, long sampleId) throws CustomException {
    	if (modality == null) {
    		throw new IllegalArgumentException("modality is null");
    	}    	
    	if (instance == null) {
    		throw new IllegalArgumentException("instance is null");
    	}        
        Float outScore = new Float(0.f);
        if (internalHandle == 0) {
            throw new CustomException("internal handle is NULL");
        }
        if (!fbsResultListGetSampleScore(internalHandle, index, modality.getNumericValue(),
                instance.getNumericValue(), sampleId, outScore)) {
            checkError(internalHandle);
        }
        return outScore; /* unboxing expected */
    }

    /**
     * Performs the same lookup as getSampleScore, narrowed to one algorithm whose numeric value is
     * passed. All three enum arguments are checked for null before the handle.
     */
    public float getAlgorithmScore(int index, Types.Modality modality,
            Types.Instance instance, long sampleId, Types.Algorithm algorithm) throws CustomException {
    	if (modality == null) {
    		throw new IllegalArgumentException("modality is null");
    	}    	
    	if (instance == null) {
    		throw new IllegalArgumentException("instance is null");
    	} 
    	if (algorithm == null) {
    		throw new IllegalArgumentException("algorithm is null");
    	} 
    	       
        Float outScore = new Float(0.f);
        if (internalHandle == 0) {
            throw new CustomException("internal handle is NULL");
        }
        if (!fbsResultListGetAlgorithmScore(internalHandle, index, modality.getNumericValue(),
                instance.getNumericValue(), sampleId, algorithm.getNumericValue(), outScore)) {
            checkError(internalHandle);
        }
        return outScore; /* unboxing expected */
    }

    /**
     * getBestSampleScore and getBestSampleId share one native call that returns both the best
     * sample id and its score. Each keeps one output, so reading both costs two calls.
     */
    public float getBestSampleScore(int index, Types.Modality modality,
            Types.Instance instance) throws CustomException {
    	if (modality == null) {
    		throw new IllegalArgumentException("modality is null");
    	}    	
    	if (instance == null) {
    		throw new IllegalArgumentException("instance is null");
    	}    	 
        Float outScore = new Float(0.f);
        Long outsampleId = new Long(0);

        if (internalHandle == 0) {
            throw new CustomException("internal handle is NULL");
        }
        if (!fbsResultListGetBestSampleScore(internalHandle, index, modality.getNumericValue(),
                instance.getNumericValue(), outsampleId, outScore)) {
            checkError(internalHandle);
        }
        return outScore; /* unboxing expected */
    }

    public Long getBestSampleId(int index, Types.Modality modality,
            Types.Instance instance) throws CustomException {
    	if (modality == null) {
    		throw new IllegalArgumentException("modality is null");
    	}    	
    	if (instance == null) {
    		throw new IllegalArgumentException("instance is null");
    	}  
    	      
        Float outScore = new Float(0.f);
        Long outsampleId = new Long(0);
        if (internalHandle == 0) {
            throw new CustomException("internal handle is NULL");
        }
        if (!fbsResultListGetBestSampleScore(internalHandle, index, modality.getNumericValue(),
                instance.getNumericValue(), outsampleId, outScore)) {
            checkError(internalHandle);
        }
        // The id is returned boxed rather than as a primitive: it is the same Long object the
        // native call received.
        return outsampleId;
    }

    public byte[] getSID(int index) throws CustomException {
        if (internalHandle == 0) {
            throw new CustomException("internal handle is NULL");
        }
        // Unlike the other getters, a failure here is signalled by a null array rather than a
        // false result. If checkError does not throw, null reaches the caller.
        byte[] data = fbsResultListGetSID(internalHandle, index);
        if (data == null) {
            checkError(internalHandle);
        }
        return data;
    }

}
