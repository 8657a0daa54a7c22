package com.galrilin.sdk.foundation;

/**
 * This class contains methods for manipulating the fingerprint segmentor's input and output.
 */
public class FingerprintSegmentor extends Core
{
	private native long fbsCreateFingerprintSegmentor();
	private native boolean fbsDestroyFingerprintSegmentor(long hSegmentorA);
	private native boolean fbsFingerprintSegmentorInit(long hSegmentorA);
	private native boolean fbsFingerprintSegmentorCheckQuality(long hSegmentorA, long hSlapImageA, long hSlapDescriptorA);
	private native boolean fbsFingerprintSegmentorSegment(long hSegmentorA, long hSlapImageA, long hSlapDescriptorA, Integer iNumFingerA, long[] hFingerDataArrayA, long[] hSegImageArrayA, int iSegImageDPIA, Integer iConfidenceA, Integer iHandednessA, int [] iQualitiesA, int iNumOfMissingFingersA, int[] aMissingFingersA);
	
	/**
	 * Constructor of this class as FingerprintSegmentor
	 * @throws CustomException 
	 */
	public FingerprintSegmentor() throws CustomException
	{
		// The constructor initializes at once, so a failed init throws from the constructor
		// itself.
		internalHandle = fbsCreateFingerprintSegmentor();
		initialize();
	}
	
	@Override
	public void dispose()
	{
		if (jdebugLevel > 8)
			System.out.println("finalize : " + this.getClass().toString() + " :: " + internalHandle);
		
		fbsDestroyFingerprintSegmentor(internalHandle);
		internalHandle = 0;
	}
	
	@Override
	public void finalize()
	{
		dispose();
	}
	
	private void initialize() throws CustomException
	{
		if (internalHandle == 0)
			throw new CustomException("internal handle is NULL");
		if (fbsFingerprintSegmentorInit(internalHandle) != true)
			checkError(internalHandle);
	}
	/**
	 * Function for checking the quality of a fingerprint image; throws if the check fails.
	 * @param fingerImage	Input fingerprint image
	 * @param imageDescriptor	Defines properties of the image.
	 * @throws CustomException 
	 */
	public void checkQuality(Image fingerImage, ImageDescriptor imageDescriptor) throws CustomException
	{
		if (fingerImage == null)
			throw new IllegalArgumentException("fingerImage is null");
		if (imageDescriptor == null)
			throw new IllegalArgumentException("fingerImage is null");
		if (internalHandle == 0)
			throw new CustomException("internal handle is NULL");
	
		if (fbsFingerprintSegmentorCheckQuality(internalHandle, fingerImage.getHandle(), imageDescriptor.getHandle()) != true)
			checkError(internalHandle);
	}

	/**
	 * Result of a segmentation: segmented images, their positions and qualities.
	 */
	public class FingerprintSegmentOutput
	{
		private Integer numFinger = null;
		private Integer confidence = null;
		private Integer handedness = null;
		private Image[] segImages= null;
		private FingerprintPosition[] fingerpPositions = null;
		private int[] fingerQualityArray = null;

		public FingerprintSegmentOutput(final int numFingerA)
		{
			numFinger = new Integer( numFingerA);
			confidence = new Integer(0);
			handedness = new Integer(0);
			segImages = new Image[numFingerA];
			fingerpPositions = new FingerprintPosition[numFingerA];
			fingerQualityArray = new int[numFingerA];
		}
		public int getNumFinger() {
			return numFinger;
		}

		public int getConfidence() {
			return confidence;
		}

		public int getHandedness() {
			return handedness;
		}

		public Image[] getSlapImages() {
			return segImages;
		}

		public FingerprintPosition[] getFingerprintPositions() {
			return fingerpPositions;
		}

		public int[] getFingerQuality() {
			return fingerQualityArray;
		}

	}

	/**
	 * Function for segmenting a slap image.
	 * @param slapImageA	Input finger slap image
	 * @param slapDescriptorA	Defines properties of the image, including its Instance.
	 * @param outputDPIA	Resolution of the segmented slap images
	 * @param missingPositionsA	Positions of missing fingers, may be null.
	 * @return Identified segmented objects
	 * @throws CustomException 
	 */
	public FingerprintSegmentOutput segment(final Image slapImageA, final ImageDescriptor slapDescriptorA, int outputDPIA, Types.Instance[] missingPositionsA) throws CustomException
	{
		int numFingersL = 0;
		
		if (slapImageA == null)
			throw new IllegalArgumentException("slapImage is null");
		if (slapDescriptorA == null)
			throw new IllegalArgumentException("slapDescriptor is null");
		
		// The descriptor instance fixes the finger count: 4 for a left or right plain slap, 2 for
		// plain thumbs; any other instance throws.
		switch (slapDescriptorA.getInstance())
		{
		case FingerPlainRightSlap:
		case FingerPlainLeftSlap:
			numFingersL= 4;
			break;

		case FingerPlainThumbs:
			numFingersL= 2;
			break;
	
		default:
			throw new CustomException("Descriptor Instance not allowed for segment(): " + slapDescriptorA.getInstance());
		}


		FingerprintSegmentOutput fingerprintSegmentorOutputL = new FingerprintSegmentOutput( numFingersL);
		
		if (internalHandle == 0)
			throw new CustomException("internal handle is NULL");

		long[] positions = new long[numFingersL];
		long[] segmentedImages = new long[numFingersL];	
		// Sized by finger count, so more missing positions than that, e.g. 5 on a 4-finger slap,
		// overflow this array.
		int[] missingPositions = new int[numFingersL];
		int nMissingFingersL = 0;
		if (missingPositionsA != null)
		{
			nMissingFingersL = missingPositionsA.length;
			for (int i=0; i < missingPositionsA.length; i++)
			{
				missingPositions[i] = missingPositionsA[i].getNumericValue();
			}
		}
		
		// One Image and one FingerprintPosition are created per finger, and their handles are
		// passed so the native segmentor fills those objects.
		for (int i = 0; i < numFingersL; i++)
		{
			// allocation of segmented Images
			fingerprintSegmentorOutputL.segImages[i] = new Image();
			segmentedImages[i] = fingerprintSegmentorOutputL.segImages[i].getHandle();
			// allocation of position handles
			fingerprintSegmentorOutputL.fingerpPositions[i] = new FingerprintPosition();
			positions[i] = fingerprintSegmentorOutputL.fingerpPositions[i].getHandle();
		}
		// Confidence, handedness and the quality array are written in place by the native call
		// into the output object's fields.
		if (fbsFingerprintSegmentorSegment(internalHandle, slapImageA.getHandle(), slapDescriptorA.getHandle(),
				   fingerprintSegmentorOutputL.numFinger, positions, segmentedImages, outputDPIA,
				   fingerprintSegmentorOutputL.confidence, fingerprintSegmentorOutputL.handedness, 
				   fingerprintSegmentorOutputL.fingerQualityArray, nMissingFingersL, missingPositions) != true)
		{
			checkError(internalHandle);
		}
		return fingerprintSegmentorOutputL;
	}
}
