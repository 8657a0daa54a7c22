package com.galrilin.sdk.foundation;

/**
 * The LandmarkList class defines information about the landmarks in a biometric image and the landmark attributes. 
 * <p>LandmarkList can contain landmarks for faces or irises.</p>
 */

public class LandmarkList extends Core{
	/**
	 * Out values from native code arrive in boxed Integer and Float objects that native code fills
	 * in.
	 */
	private native long fbsCreateLandmarkListHandle();
	private native boolean fbsDestroyLandmarkListHandle(long landmarkHandle);
	private native boolean fbsLandmarkListAddFaceLandmark(long landmarkListHandle, int x, int y, Integer landmarkType);
	private native boolean fbsLandmarkListGetFaceLandmark(long landmarkListHandle, int index, Integer x, Integer y, Integer landmarkType);
	private native boolean fbsLandmarkListGetPosition(long landmarkListHandle, int index, Integer x, Integer y, Integer landmarkType);
	private native boolean fbsLandmarkListGetRadius(long landmarkListHandle, int index, Integer radius, Integer landmarkType);
	private native boolean fbsLandmarkListGetNumberOfLandmarks(long landmarkListHandle, Integer size);
	private native boolean fbsLandmarkListGetRollAngle(long landmarkListHandle, Float rollAngle);
	private native boolean fbsLandmarkListGetEyeDistance(long landmarkListHandle, Float eyeDistance);
	
	public LandmarkList(){
		super();
		// A public construction always creates a new empty native list.
		this.internalHandle = fbsCreateLandmarkListHandle(); 
	}
	
	/**
	 * Wraps a handle that already exists, for example one returned by ImageDescriptor. dispose
	 * destroys it regardless of where it came from.
	 */
	protected LandmarkList(Long handle){
		this.internalHandle = handle;
	}
	/**
	 * This method disposes of the LandmarkList and releases its native resources.
	 */
	public void dispose()
	{
		if(jdebugLevel > 8){         
			System.out.println("finalize : " + this.getClass().toString() + " :: " + this.internalHandle);
		}
		fbsDestroyLandmarkListHandle(this.internalHandle);
		// Zeroing the handle makes later accessors throw instead of touching a destroyed list.
		this.internalHandle = 0;
	}
	/**
	 * The finalizer releases all resources currently used by the LandmarkList class.
	 */
	public void finalize()
	{
		dispose();
	}
	
	/**
	 * This method adds the Cartesian coordinates and the LandmarkType of a detected face landmark to the open LandmarkList.
	 * <p>
	 * <strong>C:</strong> <em>fbsLandmarkListAddFaceLandmark</em>
	 * @exception CustomException Called when the current LandmarkList instance is disposed.
	 * @param position the Cartesian coordinates of a landmark on a face image.
	 * @param type the LandmarkType of a landmark on a face image at the Cartesian coordinates.
	 */
	public void addFaceLandmark(Point position, Types.LandmarkType type) throws CustomException
	{
	    if(position == null){
	        throw new IllegalArgumentException("point is null.");
	    }
	    if(type == null){
	        throw new IllegalArgumentException("type is null.");
	    }
		// The type is passed as a boxed code, because the native signature takes an Integer here.
		Integer landmarkTypeordinal = new Integer(type.getNumericValue());
		if (this.internalHandle == 0){
			throw new CustomException("internal handle is NULL");
		}
		// Point coordinates are passed as separate x and y values.
		if(!fbsLandmarkListAddFaceLandmark(this.internalHandle, position.getX(), position.getY(), landmarkTypeordinal)){
			checkError(this.internalHandle);
		}
	}
	
	 /** This method retrieves the LandmarkType of a landmark on a face image for the specified landmark index.
	  * <p><strong>C:</strong> <em>fbsLandmarkListGetPosition</em>
	  * @exception CustomException Called when the current LandmarkList instance is disposed.
	  * @param index the index of a landmark type on a face image. 
	  * @return the LandmarkType of a landmark on a face image for the specified landmark index.
	  */
	public Types.LandmarkType getType(int index)throws CustomException{
		Integer landmarkTypeordinal = new Integer(0);
		if (this.internalHandle == 0){
			throw new CustomException("internal handle is NULL");
		}
		// This shares the position call with getPosition. The throwaway Integers take the x and y
		// values, and only the type is kept.
		if(!fbsLandmarkListGetPosition(this.internalHandle, index, new Integer(0), new Integer(0), landmarkTypeordinal)){
			checkError(this.internalHandle);
		}
		return Types.LandmarkType.valueOf(landmarkTypeordinal);
	}
	
	/** This method retrieves a coordinate position stored in the defined LandmarkList. 
	* Before you call this method, call length() to determine 
	* the size of the list and to verify the landmark index.
	* <p><strong>C:</strong> <em>fbsLandmarkListGetPosition</em>
	* @exception CustomException Called when the current LandmarkList instance is disposed.
	* @param index The index of a landmark Cartesian coordinate.
	* @return the Cartesian coordinate at the specified index.
	*/
	public Point getPosition(int index)throws CustomException{
		Point point = new Point();
		if (this.internalHandle == 0){
			throw new CustomException("internal handle is NULL");
		}
		// The coordinates are written through the objects returned by getX and getY. The throwaway
		// Integer takes the landmark type.
		if(!fbsLandmarkListGetPosition(this.internalHandle, index, point.getX(), point.getY(), new Integer(0))){
			checkError(this.internalHandle);
		}
		return point;
	}
	/**
	 * This method retrieves a radius at a specified landmark index.
	 * <p><strong>C:</strong> <em>fbsLandmarkListGetRadius</em></p>
	 * @exception CustomException Called when the current LandmarkList instance is disposed.
	 * @param index the index of the landmark from which to retrieve a radius.
	 * @return a radius at a specified landmark index.
	 */
	public int getIrisRadius(int index)throws CustomException{
		// The native call also reports the landmark type, but this method discards it.
		Integer landmarkType = new Integer(0);
		Integer radius = new Integer(0);
		if (this.internalHandle == 0){
			throw new CustomException("internal handle is NULL");
		}
		if(!fbsLandmarkListGetRadius(this.internalHandle, index, radius, landmarkType)){
			checkError(this.internalHandle);
		}
		return radius;
	}
	/**
	 * This method retrieves the number of coordinates stored in the defined LandmarkList.
	 * <p><strong>C:</strong> <em>fbsLandmarkListGetNumberOfLandmarks</em></p>
	 * @exception CustomException Called when the current LandmarkList instance is disposed.
	 * @return the number of coordinates stored in the defined LandmarkList.
	 */
	public int length()throws CustomException
	{
		Integer numberOfLandmarks = new Integer(0);
		if (this.internalHandle == 0){
			throw new CustomException("internal handle is NULL");
		}
		if(!fbsLandmarkListGetNumberOfLandmarks(this.internalHandle, numberOfLandmarks)){
			checkError(this.internalHandle);
		}
		// The count gives the valid index range 0 to count minus 1 for getType, getPosition and
		// getIrisRadius.
		return numberOfLandmarks.intValue();
	}
	
	/** This method returns the roll angle of the subject in degrees.
	* <p><strong>C:</strong> <em>fbsLandmarkListGetRollAngle</em></p>
	* @exception CustomException Called when the current LandmarkList instance is disposed.
	* @return the roll angle of the subject in degrees.
	*/
	public float getRollAngle()throws CustomException{
		// A distinct Float object is created so that native code can write the roll angle into it.
		Float angle = new Float(0);
		if (this.internalHandle == 0){
			throw new CustomException("internal handle is NULL");
		}
		if(!fbsLandmarkListGetRollAngle(this.internalHandle,angle)){
			checkError(this.internalHandle);
		}
		return angle;
	}
	
	/** This method returns the distance between the eyes of the subject.
	* <p><strong>C:</strong> <em>fbsLandmarkListGetEyeDistance</em></p>
	* @exception CustomException Called when the current LandmarkList instance is disposed.
	* @return the eye distance.
	*/
	public float getEyeDistance()throws CustomException{
		Float eyeDistance = new Float(0);
		if (this.internalHandle == 0){
			throw new CustomException("internal handle is NULL");
		}
		if(!fbsLandmarkListGetEyeDistance(this.internalHandle, eyeDistance)){
			checkError(this.internalHandle);
		}
		return eyeDistance;
	}
}
