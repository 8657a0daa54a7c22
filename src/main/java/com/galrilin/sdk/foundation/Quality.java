/*
 * Reads results from a native quality object that this class never creates itself. The protected
 * constructor wraps a handle obtained elsewhere, and the public one leaves the handle at 0. Each
 * getter allocates boxed output objects, makes one native call with them, returns the output it
 * needs and calls checkError when the native call returns false. dispose releases the handle and
 * finalize calls dispose.
 */
package com.galrilin.sdk.foundation;

public class Quality extends Core {

    private native boolean fbsDestroyQuality(long hQuality);

    private native boolean fbsQualityGetOverallQualityResult(long hQuality, Float overallQuality,
            Boolean passed);

    private native boolean fbsQualityGetNumberOfAppliedQualityChecks(long hQuality,
            Integer AppliedQualityChecks);

    private native boolean fbsQualityGetAppliedQualityResult(long hQuality, int index,
            Integer type, Float overallQuality, Boolean passed);

    private native boolean fbsQualityGetRawQualityResult(long hQuality, int type, Boolean applied,
            Float overallQuality, Float rawValue, Boolean passed);

    private native boolean fbsQualityGetImage(long hQuality, Long newImageHandle);

    /**
     * Creates a Quality without a native handle.
     */
    public Quality() {
        // With a zero handle, every getter throws CustomException at its handle check.
        internalHandle = 0;
    }

    /** Constructor used by friend classes */
    protected Quality(Long hQuality) {
        // The Long is unboxed into the inherited handle, so null throws NullPointerException.
        // dispose later passes this handle to the native destroy call.
        internalHandle = hQuality;
    }

    public void dispose() {
        if (jdebugLevel > 8) {
            System.out.println("finalize : " + this.getClass().toString() + " :: "
                    + this.internalHandle);
        }

        // Setting the handle to 0 after destroy turns later getter calls into CustomException. A
        // jdebugLevel above 8 logs the class and handle before release.
        fbsDestroyQuality(internalHandle);
        internalHandle = 0;
    }

    public void finalize() {
        dispose();
    }
    
        @Deprecated
    public float getOverallQualityValue() throws CustomException {
        Float qualityValue = new Float(0);
        Boolean passedobj = new Boolean(false);
        if (internalHandle == 0) {
            throw new CustomException("internal handle is NULL");
        }
        // The passed flag filled by this call is discarded, and only the overall value is
        // returned.
        if (!fbsQualityGetOverallQualityResult(internalHandle, qualityValue, passedobj)) {
            checkError(internalHandle);
        }
        return qualityValue; /* unboxing expected */
    }

    public int getNumberOfAppliedQualityChecks() throws CustomException {
        // Pairs with getQualityCheckType, which takes an applied-check position rather than a
        // check type.
        Integer napplied = new Integer(0);
        if (internalHandle == 0) {
            throw new CustomException("internal handle is NULL");
        }
        if (!fbsQualityGetNumberOfAppliedQualityChecks(internalHandle, napplied)) {
            checkError(internalHandle);
        }
        return napplied; /* unboxing expected */
    }

    public Types.QualityCheckType getQualityCheckType(int AppliedCheckNumber) throws CustomException {
        Float qvalueF = new Float(0);
        Boolean passedB = new Boolean(false);
        Integer checktypeordinal = new Integer(0);
        if (internalHandle == 0) {
            throw new CustomException("internal handle is NULL");
        }
        // Only the check type is kept: the value and passed flag returned for that applied check
        // are dropped, and the ordinal is mapped through Types.QualityCheckType.valueOf.
        if (!fbsQualityGetAppliedQualityResult(internalHandle, AppliedCheckNumber, checktypeordinal,
                qvalueF, passedB)) {
            checkError(internalHandle);
        }
        Types.QualityCheckType qctype = Types.QualityCheckType.valueOf(checktypeordinal); /*
                                                                     * unboxing expected
                                                                     */
        return qctype;
    }

    /**
     * Method to get a quality value through its check type
     * 
     * @param checkType
     *            The check type
     * @return a float value for this check type
     * @exception CustomException
     */
    public float getQualityValue(Types.QualityCheckType checkType) throws CustomException {
    	if (checkType == null) {
    		throw new IllegalArgumentException("type is null");
    	}
        // getQualityValue, getQualityRawValue and isQualityMetricAvailable make the same native
        // call for a check type. They differ only in which output they return: the quality value
        // here, the raw value or the applied flag in the others. None of them returns the passed
        // flag.
        Float qvalueF = new Float(0);
        Float rawQvalueF = new Float(0);
        Boolean passedB = new Boolean(false);
        Boolean appliedB = new Boolean(false);
        if (internalHandle == 0) {
            throw new CustomException("internal handle is NULL");
        }
        if (!fbsQualityGetRawQualityResult(internalHandle, checkType.getNumericValue(), appliedB,
                qvalueF, rawQvalueF, passedB)) {
            checkError(internalHandle);
        }
        return qvalueF; /* unboxing expected */

    }

    /**
     * Method to get a raw quality value through its check type
     * 
     * @param checkType
     *            The check type
     * @return a float value for this check type
     * @exception CustomException
     */
    public float getQualityRawValue(Types.QualityCheckType checkType) throws CustomException {
    	if (checkType == null) {
    		throw new IllegalArgumentException("type is null");
    	}        
        // Reading both the value and the raw value of one check therefore costs two native calls,
        // one from each method.
        Float qvalueF = new Float(0);
        Float rawQvalueF = new Float(0);
        Boolean passedB = new Boolean(false);
        Boolean appliedB = new Boolean(false);
        if (internalHandle == 0) {
            throw new CustomException("internal handle is NULL");
        }
        if (!fbsQualityGetRawQualityResult(internalHandle, checkType.getNumericValue(), appliedB, qvalueF, rawQvalueF, passedB)) {
            checkError(internalHandle);
        }
        return rawQvalueF; /* unboxing expected */
    }

    /**
     * Method to indicate the availability of a quality check through its check type
     * 
     * @param checkType
     *            The check type
     * @return boolean for this check type
     * @exception CustomException
     */
    public boolean isQualityMetricAvailable(Types.QualityCheckType checkType) throws CustomException {
    	if (checkType == null) {
    		throw new IllegalArgumentException("type is null");
    	}        
        Float qvalueF = new Float(0);
        Float rawQvalueF = new Float(0);
        Boolean passedB = new Boolean(false);
        // The applied output starts as false and is what is returned; both value outputs are
        // filled and then discarded.
        Boolean appliedB = new Boolean(false);
        if (internalHandle == 0) {
            throw new CustomException("internal handle is NULL");
        }
        if (!fbsQualityGetRawQualityResult(internalHandle, checkType.getNumericValue(), appliedB,
                qvalueF, rawQvalueF, passedB)) {
            checkError(internalHandle);
        }
        return appliedB; /* unboxing expected */
    }

    /**
     * Method to get the quality image
     * 
     * @exception CustomException
     */
    public Image getImage() throws CustomException {
        // The handle that the native call produces through this boxed Long is wrapped in a new
        // Image on every call, so two calls give two Image objects.
        Long imageHande = new Long(0);
        if (internalHandle == 0) {
            throw new CustomException("internal handle is NULL");
        }
        if (!fbsQualityGetImage(internalHandle, imageHande)) {
            checkError(internalHandle);
        }
        return new Image(imageHande);
    }

}
