/*
 * Builds a native probe descriptor through a handle that the constructor creates and that dispose
 * or finalize releases. Callers fill it with person and transaction lists, a matcher configuration
 * and ProbeSampleDescriptor objects. Each public setter checks its arguments, then the handle,
 * then calls the native function, and passes the handle to checkError when that call returns
 * false.
 */
package com.galrilin.sdk.foundation;

public class ProbeDescriptor extends Core {

	private native long fbsCreateProbeDescriptor();

	private native boolean fbsDestroyProbeDescriptor(long propertyBagHandle);

	private native boolean fbsProbeDescriptorSetQueryLanguage(long propertyBagHandle, int[] descriptor);

	private native boolean fbsProbeDescriptorSetPersonList(long propertyBagHandle, int listtype, long[] personlist, int npersonlist);

	private native boolean fbsProbeDescriptorSetTransactionList(long propertyBagHandle, int listtype, long[] transactionlist, int numberOfTransactionIds);

	private native boolean fbsProbeDescriptorSetConfiguration(long propertyBagHandle, Long templateMatcherConfigurationHandle);

	private native boolean fbsProbeDescriptorAddSampleDesctiptor(long propertyBagHandle, Long sampleDescriptorHandle);

	private native boolean fbsProbeDescriptorEnableMissanalysis(long propertyBagHandle, boolean enable);

	private native boolean fbsProbeDescriptorSetIdForMissanalysis(long propertyBagHandle, long identifier);

	public ProbeDescriptor() {
		// internalHandle is inherited from Core and the created value is stored without a check,
		// so a zero handle shows up only later, as CustomException from the setters.
		internalHandle = fbsCreateProbeDescriptor();
	}
	
	public void dispose() {
		if (jdebugLevel > 8) System.out.println("finalize : " + this.getClass().toString() + " :: "
				+ this.internalHandle);
		// Setting the handle to 0 after the native destroy makes every later setter throw
		// CustomException instead of reaching native code with a released handle. A jdebugLevel
		// above 8 prints a trace line first.
		fbsDestroyProbeDescriptor(internalHandle);
		internalHandle = 0;
	}
	
	public void finalize() {
		dispose();
	}

	public void setPersonList(Types.ListType listtype, long[] personlist) throws CustomException {
		// Null arguments raise IllegalArgumentException before the handle is checked, so they
		// still do so after dispose. The list type goes across as its numeric value with the array
		// length beside it, so an empty array sends a length of 0.
		if (listtype == null) {
			throw new IllegalArgumentException("listtype is null");
		}
		if (personlist == null) {
			throw new IllegalArgumentException("personlist is null");
		}
		if (internalHandle == 0) {
			throw new CustomException("internal handle is NULL");
		}
		if (!fbsProbeDescriptorSetPersonList(internalHandle, listtype.getNumericValue(), personlist, personlist.length)) {
			checkError(internalHandle);
		}
	}

	public void setTransactionList(Types.ListType listtype, long[] transactionlist) throws CustomException {
		// Follows the same order of checks as setPersonList, with transaction ids in place of
		// person ids.
		if (listtype == null) {
			throw new IllegalArgumentException("listtype is null");
		}
		if (transactionlist == null) {
			throw new IllegalArgumentException("transactionlist is null");
		}
		if (internalHandle == 0) {
			throw new CustomException("internal handle is NULL");
		}
		if (!fbsProbeDescriptorSetTransactionList(internalHandle, listtype.getNumericValue(), transactionlist, transactionlist.length)) {
			checkError(internalHandle);
		}
	}

	public void setConfiguration(TemplateMatcherConfiguration configuration) throws CustomException {
		if (configuration == null) {
			throw new IllegalArgumentException("configuration is null");
		}
		if (internalHandle == 0) {
			throw new CustomException("internal handle is NULL");
		}
		if (!fbsProbeDescriptorSetConfiguration(internalHandle, configuration.getHandle())) {
			checkError(internalHandle);
		}
	}

	public void addSampleDescriptor(ProbeSampleDescriptor descriptor) throws CustomException {
		if (descriptor == null) {
			throw new IllegalArgumentException("descriptor is null");
		}
		if (internalHandle == 0) {
			throw new CustomException("internal handle is NULL");
		}
		// Only the sample descriptor's handle crosses to the native call, and the
		// ProbeSampleDescriptor object stays a separate Java object with its own dispose.
		if (!fbsProbeDescriptorAddSampleDesctiptor(internalHandle, descriptor.getHandle())) {
			checkError(internalHandle);
		}
	}
}
