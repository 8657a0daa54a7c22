package com.galrilin.sdk.foundation;

/**
 * This class stores the corner points and the instance of a fingerprint.
 */
public  class FingerprintPosition extends Core
{
	private native long fbsCreateFingerprintPosition();
	private native boolean fbsDestroyFingerprintPosition(long handleA);
	/**
	 * Takes the four corners as x,y pairs in the order left top, left bottom, right top, right
	 * bottom, then the instance value.
	 */
	private native boolean fbsFingerprintPositionSetPosition(long fingerprintPositionHandleA, int leftTopXA, int leftTopYA, int leftBottomXA, int leftBottomYA, int rightTopXA, int rightTopYA, int rightBottomXA, int rightBottomYA, int instanceA);
	/**
	 * Fills every boxed output in place, so each getter passes throwaway Integers for the fields
	 * it does not need.
	 */
	private native boolean fbsFingerprintPositionGetPosition(long fingerprintPositionHandleA, Integer leftTopXA, Integer leftTopYA, Integer leftBottomXA, Integer leftBottomYA, Integer rightTopXA, Integer rightTopYA, Integer rightBottomXA, Integer rightBottomYA, Integer instanceA);
	
	/**
	 * Construct an empty FingerprintPosition object
	 */
	public FingerprintPosition()
	{
		internalHandle = fbsCreateFingerprintPosition();
	}

	@Override
	public void dispose()
	{
		if (jdebugLevel > 8)
			System.out.println("finalize : " + this.getClass().toString() + " :: " + internalHandle);
		
		fbsDestroyFingerprintPosition(internalHandle);
		internalHandle = 0;
	}
	
	@Override
	public void finalize()
	{
		dispose();
	}


	
	/**
	 * Function to set finger position
	 * @param leftTop
	 * @param leftBottom
	 * @param rightTop
	 * @param rightBottom
	 * @param instance
	 * @throws CustomException 
	 */
	public void setPosition(Point leftTop, Point leftBottom, Point rightTop, Point rightBottom, Types.Instance instance) throws CustomException
	{
		// All four corners and the instance are required; a partial position is never sent to the
		// native side.
		if (leftTop == null || leftBottom == null || rightBottom == null || rightTop == null)
			throw new IllegalArgumentException("At least one point is null.");
		if (instance == null)
			throw new IllegalArgumentException("Instance is null");
		if (internalHandle == 0)
			throw new CustomException("internal handle is NULL");

		if (fbsFingerprintPositionSetPosition(internalHandle,
				leftTop.getX(), leftTop.getY(),
				leftBottom.getX(), leftBottom.getY(),
				rightTop.getX(), rightTop.getY(),
				rightBottom.getX(), rightBottom.getY(),
				instance.getNumericValue()) != true)
		{
			checkError(internalHandle);
		}
	}
	/**
	 * Function to get LeftTop point object
	 * @return the left top point object
	 * @throws CustomException 
	 */
	public Point getLeftTop() throws CustomException
	{
		// Unlike setPosition, the getters do not check for a 0 handle before the native call.
		Point pointL = new Point();
		
		// The point's own x and y objects are passed so the native call can write the coordinates
		// into them.
		if (fbsFingerprintPositionGetPosition(	internalHandle,
				pointL.getX(), pointL.getY(),
				new Integer(0), new Integer(0),
				new Integer(0), new Integer(0),
				new Integer(0), new Integer(0),
				new Integer(0)) != true)
		{
			checkError(internalHandle);
		}
		return pointL;
	}
	
	/**
	 * Function to get LeftBottom point object
	 * @return the left bottom point object
	 * @throws CustomException 
	 */
	public Point getLeftBottom() throws CustomException
	{
		Point pointL = new Point();
		
		if (fbsFingerprintPositionGetPosition(	internalHandle,
				new Integer(0), new Integer(0),
				pointL.getX(), pointL.getY(),
				new Integer(0), new Integer(0),
				new Integer(0), new Integer(0),
				new Integer(0)) != true)
		{
			checkError(internalHandle);
		}
		return pointL;
	}
	/**
	 * Function to get RightTop point object
	 * @return the right top point object
	 * @throws CustomException 
	 */
	public Point getRightTop() throws CustomException
	{
		Point pointL = new Point();
		
		if (fbsFingerprintPositionGetPosition(	internalHandle,
				new Integer(0), new Integer(0),
				new Integer(0), new Integer(0),
				pointL.getX(), pointL.getY(),
				new Integer(0), new Integer(0),
				new Integer(0)) != true)
		{
			checkError(internalHandle);
		}
		return pointL;
	}
	
	/**
	 * Function to get RightBottom point object
	 * @return the right bottom point object
	 * @throws CustomException 
	 */
	public Point getRightBottom() throws CustomException
	{
		Point pointL = new Point();
		
		if (fbsFingerprintPositionGetPosition(	internalHandle,
				new Integer(0), new Integer(0),
				new Integer(0), new Integer(0),
				new Integer(0), new Integer(0),
				pointL.getX(), pointL.getY(),
				new Integer(0)) != true)
		{
			checkError(internalHandle);
		}
		return pointL;
	}
	
	/**
	 * Function to get Instance object
	 * @return the instance object
	 * @throws CustomException 
	 */
	public Types.Instance getInstance() throws CustomException
	{
		Integer instanceValL = new Integer(0);
		
		if (fbsFingerprintPositionGetPosition(	internalHandle,
				new Integer(0), new Integer(0),
				new Integer(0), new Integer(0),
				new Integer(0), new Integer(0),
				new Integer(0), new Integer(0),
				instanceValL) != true)
		{
			checkError(internalHandle);
		}
		// The integer from the native side is mapped back through Types.Instance.valueOf.
		return Types.Instance.valueOf(instanceValL.intValue());
	}
}
