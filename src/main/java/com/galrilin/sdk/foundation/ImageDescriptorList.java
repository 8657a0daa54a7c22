package com.galrilin.sdk.foundation;

/**
 * The ImageDescriptorList defines a list of image description objects.
 */
public class ImageDescriptorList extends Core
{
	/**
	 * The list owns its native handle. As in ImageDescriptor, a handle of 0 marks a disposed list.
	 */
	private native long fbsCreateImageDescriptorList(); 
	private native boolean fbsDestroyImageDescriptorList(long imgDescListHandle);
	private native boolean fbsImageDescriptorListGetSize(long imgDescListHandle, Integer size);
	private native boolean fbsImageDescriptorListAt(long imgDescListHandle, int index, Long imgDescHandle);
	
	public ImageDescriptorList(){
		this.internalHandle = fbsCreateImageDescriptorList();
	}
	/**
	 * Wraps a handle that already exists. dispose on this wrapper still destroys it.
	 */
	protected ImageDescriptorList(Long handle){
		this.internalHandle = handle;
	}
	/**
	 * This method disposes of the ImageDescriptorList and releases its native resources.
	 */
	public void dispose()
    {
        if(jdebugLevel > 8){             
            System.out.println("finalize : " + this.getClass().toString() + " :: " + this.internalHandle);
        }
		fbsDestroyImageDescriptorList(this.internalHandle);
		// After this, length and at throw CustomException instead of using the destroyed handle.
		this.internalHandle = 0;
    }
	/**
	 * The finalizer releases all resources currently used by the ImageDescriptorList class.
	 */
	public void finalize()
    {
        dispose();
    }
	
	/**
	 * This class property retrieves the number of objects in the ImageDescriptorList.
	 * @exception CustomException Called when the current ImageDescriptorList instance is disposed.
	 * @return the number of objects in the ImageDescriptorList.
	 */
	public  int length()throws CustomException
	{
		Integer size = new Integer(0);
		if(internalHandle == 0){
			throw new CustomException("internal handle is NULL");
		}
		// Native code writes the element count into size. Valid indexes for at run from 0 to size
		// minus 1.
		if(!fbsImageDescriptorListGetSize(internalHandle, size)){
			checkError(internalHandle);
		}
		return size;
	}
	
	/**
	 * This method returns the ImageDescriptor at the specified index.
	 * @exception CustomException Called when the current ImageDescriptorList instance is disposed.
	 * @param index The index of the ImageDescriptor to access.
	 * @return the ImageDescriptor at the specified index.
	 */
	public ImageDescriptor at(int index)throws CustomException
	{
		if(internalHandle == 0){
			throw new CustomException("internal handle is NULL");
		}
		Long outDescHandle = new Long(0);
		// The index is not checked on the Java side, so an out-of-range index is reported only
		// through the native result.
		if(!fbsImageDescriptorListAt(internalHandle, index, outDescHandle)){
			checkError(internalHandle);
		}
		// The descriptor wraps the handle taken from the list. Disposing it destroys that handle,
		// which the list may still hold.
		return new ImageDescriptor(outDescHandle);
	}
}
