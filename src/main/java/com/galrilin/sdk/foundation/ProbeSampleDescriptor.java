/*
 * Wraps a native probe sample descriptor whose handle the constructor creates and dispose or
 * finalize releases. setSampleId ties a sample id to a modality and an instance, sent as their
 * numeric values. The two finger and palm setters pass their limits straight through. Every setter
 * checks for a zero handle and calls checkError when the native function returns false.
 */
package com.galrilin.sdk.foundation;

public class ProbeSampleDescriptor extends Core {

    private native long fbsCreateProbeSampleDescriptor();

    private native boolean fbsDestroyProbeSampleDescriptor(long hProbeSampleDescriptor);

    private native boolean fbsProbeSampleDescriptorSetSampleId(long hProbeSampleDescriptor,
            int modality, int instance, long sampleid);

    private native boolean fbsProbeSampleDescriptorSetFingerPalmMaxRotation(
            long hProbeSampleDescriptor, int maxRotation);

    private native boolean fbsProbeSampleDescriptorSetFingerPalmMaxDisplacement(
            long hProbeSampleDescriptor, int maxDisplacement);

    public ProbeSampleDescriptor() {
        internalHandle = fbsCreateProbeSampleDescriptor();
    }

    public void dispose() {
        if (jdebugLevel > 8) {
            System.out.println("finalize : " + this.getClass().toString() + " :: "
                    + this.internalHandle);
        }
        fbsDestroyProbeSampleDescriptor(internalHandle);
        // After the destroy call the handle becomes 0, so later setters throw CustomException
        // rather than pass the released handle on.
        internalHandle = 0;
    }

    public void finalize() {
        dispose();
    }

    public void setSampleId(Types.Modality modality, Types.Instance instance, long sampleid) throws CustomException {
    	// Null enums are rejected before the handle check, because their numeric values are needed
    	// for the native call.
    	if (modality == null) {
    		throw new IllegalArgumentException("modality is null");
    	}
    	if (instance == null) {
    		throw new IllegalArgumentException("instance is null");
    	}        
        if (internalHandle == 0) {
            throw new CustomException("internal handle is NULL");
        }
        if (!fbsProbeSampleDescriptorSetSampleId(internalHandle, modality
            .getNumericValue(), instance.getNumericValue(), sampleid)) {
            checkError(internalHandle);
        }
    }

    public void setFingerPalmMaxRotation(int maxRotation) throws CustomException {
        // Java applies no range check here, so the native function alone decides whether a
        // negative or very large rotation is accepted, and a refusal surfaces only through
        // checkError.
        if (internalHandle == 0) {
            throw new CustomException("internal handle is NULL");
        }
        if (!fbsProbeSampleDescriptorSetFingerPalmMaxRotation(internalHandle, maxRotation)) {
            checkError(internalHandle);
        }
    }

    public void setFingerPalmMaxDisplacement(int maxDisplacement) throws CustomException {
        if (internalHandle == 0) {
            throw new CustomException("internal handle is NULL");
        }
        if (!fbsProbeSampleDescriptorSetFingerPalmMaxDisplacement(internalHandle, maxDisplacement)) {
            checkError(internalHandle);
        }
    }
}
