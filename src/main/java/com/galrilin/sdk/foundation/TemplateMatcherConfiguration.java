package com.galrilin.sdk.foundation;

import com.galrilin.sdk.foundation.Types.Algorithm;
import com.galrilin.sdk.foundation.Types.Instance;
import com.galrilin.sdk.foundation.Types.Modality;

public class TemplateMatcherConfiguration extends Core
{	
	// ----------------------------------------------------------------------------------------------------
	/**
	 * Creates a new instance.
	 */
    TemplateMatcherConfiguration()
    {
    }
    
	// ----------------------------------------------------------------------------------------------------
	/**
	 * Creates a new instance.
	 * @param handleA Internal handle.
	 */
	protected TemplateMatcherConfiguration(Long handleA)
	{
		// The handle is stored without any check, so passing 0L yields an object whose every call
		// throws CustomException.
		internalHandle = handleA;
	}
	
	// ----------------------------------------------------------------------------------------------------
	/**
	 * Releases the internal handle of the TemplateMatcherConfiguration instance.
	 */
	@Override
	public void dispose()
	{
        // This trace is printed only when jdebugLevel is above 8. It says "finalize" even when
        // dispose is called directly.
        if (jdebugLevel > 8)
        {
            System.out.println("finalize : " + getClass().toString() + " :: " +internalHandle);
        }
		// Destroy the internal handle
		fbsDestroyFbsTemplateMatcherConfigurationHandle(internalHandle);
		// Zeroing the handle makes every later getter and setter throw CustomException("internal
		// handle is NULL") instead of passing a destroyed handle to native code. It does not stop
		// the destroy call itself from running again with 0L.
		internalHandle = 0L;
	}
	
    @Override
    public void finalize() 
    {
    	// The finalizer delegates to dispose. If dispose was already called explicitly, it runs a
    	// second time with internalHandle already 0L.
    	dispose();
    }
	
	// ----------------------------------------------------------------------------------------------------
	/**
	 * Returns the number of iterations.
	 * @return the number of iterations.
	 * @throws CustomException The internal handle is not initialized or the native call failed.
	 */
	public int getNumberOfPasses() throws CustomException
	{
		// The pass count is read from native code into this boxed out-parameter. Indices passed to
		// getModality, getInstance and getAlgorithm are expected to fall within that count. No
		// Java-side bounds check is made on passIndex.
		Integer nstages = new Integer(0);
		// Abort if internally handle is not initialized
		if (internalHandle == 0L)
		{
			throw new CustomException("internal handle is NULL");
		}
		
		// The boxed Integer is handed to native code as an out-parameter. It is made with new
		// Integer, not Integer.valueOf, so it is a fresh object and not a cached instance shared
		// with other code. Whatever the object holds after the call is what gets returned, which
		// is 0 unless the native side wrote to it.
		if (!fbsTemplateMatcherConfigurationGetNumberOfPasses(internalHandle, nstages))
		{
			// If checkError returns without throwing, execution falls through and returns the
			// value still in nstages.
			checkError(internalHandle);
		}
		return nstages;
	}

	// ----------------------------------------------------------------------------------------------------
	/**
	 * Returns the modality of the iteration.
	 * @param passIndex Index of the iteration.
	 * @return the modality of the iteration.
	 * @throws CustomException The internal handle is not initialized or the native call failed.
	 */
	public Modality getModality(int passIndex) throws CustomException
	{
		Integer returnModality = new Integer(0);
		Integer returnInstance = new Integer(0);
		Integer returnAlgorithm = new Integer(0);
		
		// Abort if internally handle is not initialized
		if (internalHandle == 0L)
		{
			throw new CustomException("internal handle is NULL");
		}
		// One native call fills all three out-parameters for the pass. This method keeps only the
		// modality; getInstance and getAlgorithm repeat the same call and keep the other two
		// values.
		if (!fbsTemplateMatcherConfigurationGetModalityInstanceAlgorithm(internalHandle, passIndex, returnModality, returnInstance, returnAlgorithm))
		{
			checkError(internalHandle);
		}

		// The raw int from native code is converted through Modality.valueOf, so this method
		// has no check on it beyond that conversion.
		return Modality.valueOf(returnModality.intValue());
	}
	
	// ----------------------------------------------------------------------------------------------------
	/**
	 * Returns the instance of the iteration.
	 * @param passIndex Index of the iteration.
	 * @return the instance of the iteration.
	 * @throws CustomException The internal handle is not initialized or the native call failed.
	 */
	public Instance getInstance(int passIndex)throws CustomException 
	{
		Integer returnModality = new Integer(0);
		Integer returnInstance = new Integer(0);
		Integer returnAlgorithm = new Integer(0);
		
		// Abort if internally handle is not initialized
		if (internalHandle == 0L)
		{
			throw new CustomException("internal handle is NULL");
		}

		if (!fbsTemplateMatcherConfigurationGetModalityInstanceAlgorithm(internalHandle, passIndex, returnModality, returnInstance, returnAlgorithm))
		{
			checkError(internalHandle);
		}

		// This uses only the instance slot of the shared three-value native call. The modality and
		// algorithm slots are filled but ignored.
		return Instance.valueOf(returnInstance.intValue());
	}
	
	// ----------------------------------------------------------------------------------------------------
	/**
	 * Returns the algorithm of the iteration.
	 * @param passIndex Index of the iteration.
	 * @return the algorithm of the iteration.
	 * @throws CustomException The internal handle is not initialized or the native call failed.
	 */
	public Algorithm getAlgorithm(int passIndex)throws CustomException 
	{
		Integer returnModality = new Integer(0);
		Integer returnInstance = new Integer(0);
		Integer returnAlgorithm = new Integer(0);
		
		// Abort if internally handle is not initialized
		if (internalHandle == 0L)
		{
			throw new CustomException("internal handle is NULL");
		}

		if (!fbsTemplateMatcherConfigurationGetModalityInstanceAlgorithm(internalHandle, passIndex, returnModality, returnInstance, returnAlgorithm))
		{
			checkError(internalHandle);
		}

		// This uses only the algorithm slot of the shared three-value native call.
		return Algorithm.valueOf(returnAlgorithm.intValue());
	}
	
	// ----------------------------------------------------------------------------------------------------
	/**
	 * Changes the global percentage result length value.
	 * @param modality Modality of the iteration.
	 * @param instance Instance of the iteration.
	 * @param algorithm Algorithm of the iteration.
	 * @param relResultLength Global percentage result length value.
	 * @throws CustomException The internal handle is not initialized or the native call failed.
	 */
	public void setGlobalPercentageResultLength(Modality modality, Instance instance, Algorithm algorithm, float relResultLength) throws CustomException
	{
		// Check arguments
		if (modality == null)
		{
			throw new IllegalArgumentException("modality is null");
		}
		if (instance == null)
		{
			throw new IllegalArgumentException("instance is null");
		}
		if (algorithm == null)
		{
			throw new IllegalArgumentException("algorithm is null");
		}

		// Abort if internally handle is not initialized
		if (internalHandle == 0L)
		{
			throw new CustomException("internal handle is NULL");
		}

		// abort in case function call fails with an error code
		if (!fbsTemplateMatcherConfigurationSetParameter(internalHandle, modality.getNumericValue(), instance.getNumericValue(), algorithm.getNumericValue(), MatchingParameter.ResultLengthGlobalPercentageC.getNumericValue(), relResultLength))
		{
			checkError(internalHandle); 
		}
	}

	// ----------------------------------------------------------------------------------------------------
	/**
	 * Changes the local percentage result length value.
	 * @param modality Modality of the iteration.
	 * @param instance Instance of the iteration.
	 * @param algorithm Algorithm of the iteration.
	 * @param relResultLength Local percentage result length value.
	 * @throws CustomException The internal handle is not initialized or the native call failed.
	 */
	public void setLocalPercentageResultLength(Modality modality, Instance instance, Algorithm algorithm, float relResultLength) throws CustomException
	{
		// Check arguments
		if (modality == null)
		{
			throw new IllegalArgumentException("modality is null");
		}
		if (instance == null)
		{
			throw new IllegalArgumentException("instance is null");
		}
		if (algorithm == null)
		{
			throw new IllegalArgumentException("algorithm is null");
		}

		// Abort if internally handle is not initialized
		if (internalHandle == 0L)
		{
			throw new CustomException("internal handle is NULL");
		}

		// abort in case function call fails with an error code
		if (!fbsTemplateMatcherConfigurationSetParameter(internalHandle, modality.getNumericValue(), instance.getNumericValue(), algorithm.getNumericValue(), MatchingParameter.ResultLengthLocalPercentageC.getNumericValue(), relResultLength))
		{
			checkError(internalHandle);
		}
	}

	// ----------------------------------------------------------------------------------------------------
	/**
	 * Changes the max result length value.
	 * @param modality Modality of the iteration.
	 * @param instance Instance of the iteration.
	 * @param algorithm Algorithm of the iteration.
	 * @param maxResultLength Max result length value.
	 * @throws CustomException The internal handle is not initialized or the native call failed.
	 */
	public void setResultLengthMax(Modality modality, Instance instance, Algorithm algorithm, float maxResultLength) throws CustomException
	{
		// Check arguments
		if (modality == null)
		{
			throw new IllegalArgumentException("modality is null");
		}
		if (instance == null)
		{
			throw new IllegalArgumentException("instance is null");
		}
		if (algorithm == null)
		{
			throw new IllegalArgumentException("algorithm is null");
		}

		// Abort if internally handle is not initialized
		if (internalHandle == 0L)
		{
			throw new CustomException("internal handle is NULL");
		}

		// abort in case function call fails with an error code
		if (!fbsTemplateMatcherConfigurationSetParameter(internalHandle, modality.getNumericValue(), instance.getNumericValue(), algorithm.getNumericValue(), MatchingParameter.ResultLengthMaxC.getNumericValue(), maxResultLength))
		{
			checkError(internalHandle); 
		}
	}
	
	// ----------------------------------------------------------------------------------------------------
	/**
	 * Changes the min result length value.
	 * @param modality Modality of the iteration.
	 * @param instance Instance of the iteration.
	 * @param algorithm Algorithm of the iteration.
	 * @param minResultLength Min result length value.
	 * @throws CustomException The internal handle is not initialized or the native call failed.
	 */
	public void setResultLengthMin(Modality modality, Instance instance, Algorithm algorithm, float minResultLength) throws CustomException
	{
		// Check arguments
		if (modality == null)
		{
			throw new IllegalArgumentException("modality is null");
		}
		if (instance == null)
		{
			throw new IllegalArgumentException("instance is null");
		}
		if (algorithm == null)
		{
			throw new IllegalArgumentException("algorithm is null");
		}

		// Abort if internally handle is not initialized
		if (internalHandle == 0L)
		{
			throw new CustomException("internal handle is NULL");
		}

		// abort in case function call fails with an error code
		if (!fbsTemplateMatcherConfigurationSetParameter(internalHandle, modality.getNumericValue(), instance.getNumericValue(), algorithm.getNumericValue(), MatchingParameter.ResultLengthMinC.getNumericValue(), minResultLength))
		{
			checkError(internalHandle);
		}
	}

	// ----------------------------------------------------------------------------------------------------
	/**
	 * Changes the normalization value.
	 * @param modality Modality of the iteration.
	 * @param instance Instance of the iteration.
	 * @param algorithm Algorithm of the iteration.
	 * @param useNormalization Normalization value.
	 * @throws CustomException The internal handle is not initialized or the native call failed.
	 */
	public void setNormalization(Modality modality, Instance instance, Algorithm algorithm, boolean useNormalization) throws CustomException
	{
		// Check arguments
		if (modality == null)
		{
			throw new IllegalArgumentException("modality is null");
		}
		if (instance == null)
		{
			throw new IllegalArgumentException("instance is null");
		}
		if (algorithm == null)
		{
			throw new IllegalArgumentException("algorithm is null");
		}

		// Abort if internally handle is not initialized
		if (internalHandle == 0L)
		{
			throw new CustomException("internal handle is NULL");
		}

		// The native layer stores every parameter as a float, so the flag is encoded as 1 for true
		// and 0 for false. getNormalization reads it back against a 0.001 threshold.
		float normalizationValue = 0;
		if (useNormalization)
		{
			normalizationValue = 1;
		}
		
		// abort in case function call fails with an error code
		if (!fbsTemplateMatcherConfigurationSetParameter(internalHandle, modality.getNumericValue(), instance.getNumericValue(), algorithm.getNumericValue(), MatchingParameter.UseNormalizationC.getNumericValue(), normalizationValue))
		{
			checkError(internalHandle);
		}
	}

	// ----------------------------------------------------------------------------------------------------
	/**
	 * Returns the global percentage result length value.
	 * @param modality Modality of the iteration.
	 * @param instance Instance of the iteration.
	 * @param algorithm Algorithm of the iteration.
	 * @return the global percentage result length value.
	 * @throws CustomException The internal handle is not initialized or the native call failed.
	 */
	public float getGlobalPercentageResultLength(Modality modality, Instance instance, Algorithm algorithm) throws CustomException
	{
		// Check arguments
		if (modality == null)
		{
			throw new IllegalArgumentException("modality is null");
		}
		if (instance == null)
		{
			throw new IllegalArgumentException("instance is null");
		}
		if (algorithm == null)
		{
			throw new IllegalArgumentException("algorithm is null");
		}
		
		// The selector is chosen before the handle check, but nothing reaches native code until
		// the handle is known to be non-zero.
		MatchingParameter parameter = MatchingParameter.ResultLengthGlobalPercentageC;
		// A fresh boxed Float serves as the native out-parameter. If the native call does not
		// write to it, 0 is returned.
		Float value = new Float(0);

		// Abort if internally handle is not initialized
		if (internalHandle == 0L)
		{
			throw new CustomException("internal handle is NULL");
		}

		// Get parameter and abort in case function call fails with an error code
		if (!fbsTemplateMatcherConfigurationGetParameter(internalHandle, modality.getNumericValue(), instance.getNumericValue(), algorithm.getNumericValue(), parameter.getNumericValue(), value))
		{
			checkError(internalHandle); 
		}

		// The Float is auto-unboxed to the primitive float return type.
		return value;
	}
	
	// ----------------------------------------------------------------------------------------------------
	/**
	 * Returns the local percentage result length value.
	 * @param modality Modality of the iteration.
	 * @param instance Instance of the iteration.
	 * @param algorithm Algorithm of the iteration.
	 * @return the local percentage result length value.
	 * @throws CustomException The internal handle is not initialized or the native call failed.
	 */
	public float getLocalPercentageResultLength(Modality modality, Instance instance, Algorithm algorithm) throws CustomException
	{
		// Check arguments
		if (modality == null)
		{
			throw new IllegalArgumentException("modality is null");
		}
		if (instance == null)
		{
			throw new IllegalArgumentException("instance is null");
		}
		if (algorithm == null)
		{
			throw new IllegalArgumentException("algorithm is null");
		}
		
		MatchingParameter parameter = MatchingParameter.ResultLengthLocalPercentageC;
		Float value = new Float(0);

		// Abort if internally handle is not initialized
		if (internalHandle == 0L)
		{
			throw new CustomException("internal handle is NULL");
		}

		// Get parameter and abort in case function call fails with an error code
		if (!fbsTemplateMatcherConfigurationGetParameter(internalHandle, modality.getNumericValue(), instance.getNumericValue(), algorithm.getNumericValue(), parameter.getNumericValue(), value))
		{
			checkError(internalHandle); 
		}

		return value;
	}

	// ----------------------------------------------------------------------------------------------------
	/**
	 * Returns the max result length value.
	 * @param modality Modality of the iteration.
	 * @param instance Instance of the iteration.
	 * @param algorithm Algorithm of the iteration.
	 * @return the max result length value.
	 * @throws CustomException The internal handle is not initialized or the native call failed.
	 */
	public float getResultLengthMax(Modality modality, Instance instance, Algorithm algorithm) throws CustomException
	{
		// Check arguments
		if (modality == null)
		{
			throw new IllegalArgumentException("modality is null");
		}
		if (instance == null)
		{
			throw new IllegalArgumentException("instance is null");
		}
		if (algorithm == null)
		{
			throw new IllegalArgumentException("algorithm is null");
		}

		MatchingParameter parameter = MatchingParameter.ResultLengthMaxC;
		Float value = new Float(0);

		// Abort if internally handle is not initialized
		if (internalHandle == 0L)
		{
			throw new CustomException("internal handle is NULL");
		}

		// Get parameter and abort in case function call fails with an error code
		if (!fbsTemplateMatcherConfigurationGetParameter(internalHandle, modality.getNumericValue(), instance.getNumericValue(), algorithm.getNumericValue(), parameter.getNumericValue(), value))
		{
			checkError(internalHandle); 
		}

		return value;
	}

	// ----------------------------------------------------------------------------------------------------
	/**
	 * Returns the min result length value.
	 * @param modality Modality of the iteration.
	 * @param instance Instance of the iteration.
	 * @param algorithm Algorithm of the iteration.
	 * @return the min result length value.
	 * @throws CustomException The internal handle is not initialized or the native call failed.
	 */
	public float getResultLengthMin(Modality modality, Instance instance, Algorithm algorithm) throws CustomException
	{
		// Check arguments
		if (modality == null)
		{
			throw new IllegalArgumentException("modality is null");
		}
		if (instance == null)
		{
			throw new IllegalArgumentException("instance is null");
		}
		if (algorithm == null)
		{
			throw new IllegalArgumentException("algorithm is null");
		}

		MatchingParameter parameter = MatchingParameter.ResultLengthMinC;
		// This out-parameter starts at 0, so an unwritten read reports a minimum of 0.
		Float value = new Float(0);

		// Abort if internally handle is not initialized
		if (internalHandle == 0L)
		{
			throw new CustomException("internal handle is NULL");
		}

		// Get parameter and abort in case function call fails with an error code
		if (!fbsTemplateMatcherConfigurationGetParameter(internalHandle, modality.getNumericValue(), instance.getNumericValue(), algorithm.getNumericValue(), parameter.getNumericValue(), value))
		{
			checkError(internalHandle); 
		}

		return value;
	}

	// ----------------------------------------------------------------------------------------------------
	/**
	 * Returns the normalization value.
	 * @param modality Modality of the iteration.
	 * @param instance Instance of the iteration.
	 * @param algorithm Algorithm of the iteration.
	 * @return the normalization value.
	 * @throws CustomException The internal handle is not initialized or the native call failed.
	 */
	public boolean getNormalization(Modality modality, Instance instance, Algorithm algorithm) throws CustomException
	{
		// Check arguments
		if (modality == null)
		{
			throw new IllegalArgumentException("modality is null");
		}
		if (instance == null)
		{
			throw new IllegalArgumentException("instance is null");
		}
		if (algorithm == null)
		{
			throw new IllegalArgumentException("algorithm is null");
		}

		MatchingParameter parameter = MatchingParameter.UseNormalizationC;
		// This starts at 0, so an unwritten read reports normalization as off.
		Float value = new Float(0);

		// Abort if internally handle is not initialized
		if (internalHandle == 0L)
		{
			throw new CustomException("internal handle is NULL");
		}

		// Get parameter and abort in case function call fails with an error code
		if (!fbsTemplateMatcherConfigurationGetParameter(internalHandle, modality.getNumericValue(), instance.getNumericValue(), algorithm.getNumericValue(), parameter.getNumericValue(), value))
		{
			checkError(internalHandle); 
		}

		// setNormalization stores exactly 1 or 0, so the 0.001 threshold divides those two
		// cleanly. A stored 1.0 reads back true, and 0.0 reads back false. Any value below 0.001,
		// including a negative one, reads back false, so the boolean does not round-trip arbitrary
		// floats.
		if (value >= 0.001)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * These numeric codes are passed straight to the native getter and setter as the parameter
	 * selector. Renumbering a constant changes which native parameter is read or written.
	 */
	enum MatchingParameter
	{
		ResultLengthMinC(0),
		ResultLengthMaxC(1),
		ResultLengthLocalPercentageC(2),
		ResultLengthGlobalPercentageC(3),
		UseNormalizationC(4);
		
		protected final int valueM;
		private MatchingParameter(int valueA)
		{
			valueM = valueA;
		}
		public int getNumericValue()
		{
			return valueM;
		}
		/**
		 * This performs a linear search over all constants. An int with no matching code throws
		 * IllegalArgumentException rather than returning null.
		 */
		public static MatchingParameter valueOf(int valueA)
		{
			for (final MatchingParameter type : MatchingParameter.values())
	        {
	            if (type.valueM == valueA)
	            {
	                return type;
	            }
	        }

	        throw new IllegalArgumentException("No matching constant for : " + valueA);
		} 
	}
	
	/**
	 * This receives whatever internalHandle holds, including 0L when dispose runs a second time.
	 */
	private native boolean fbsDestroyFbsTemplateMatcherConfigurationHandle(long handle);
	/**
	 * Integer and Float parameters on these native methods act as output slots. The boolean result
	 * signals success, and false leads to checkError.
	 */
	private native boolean fbsTemplateMatcherConfigurationGetNumberOfPasses(long handle, Integer numberOfPasses);
	private native boolean fbsTemplateMatcherConfigurationGetModalityInstanceAlgorithm(long handle, int passIndex, Integer modality, Integer instance, Integer algorithm);
	private native boolean fbsTemplateMatcherConfigurationSetParameter(long handle, int modality, int instance, int algorithm, int parameter, float value);
	private native boolean fbsTemplateMatcherConfigurationGetParameter(long handle, int modality, int instance, int algorithm, int parameter, Float value);
}
