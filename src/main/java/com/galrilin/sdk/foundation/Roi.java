/*
 * Holds a rectangle of left, top, width and height in a native object. The public constructor
 * creates that object, the protected one adopts an existing handle, and dispose or finalize
 * releases it. Each setter and getter is one native call on the handle after a zero-handle check,
 * with checkError called when the call returns false. Java applies no range or consistency checks,
 * so the native side decides whether, for example, a negative width is accepted.
 */
package com.galrilin.sdk.foundation;

public class Roi extends Core {
   
    private native long fbsCreateRoi();

    private native boolean fbsDestroyRoi(long hRoi);
    
    private native boolean fbsRoiSetLeft(long hRoi, int left);
    
    private native boolean fbsRoiGetLeft(long hRoi, Integer left);
        
    private native boolean fbsRoiSetTop(long hRoi, int top);
    
    private native boolean fbsRoiGetTop(long hRoi, Integer top);

    private native boolean fbsRoiSetWidth(long hRoi, int width);
    
    private native boolean fbsRoiGetWidth(long hRoi, Integer width);
        
    private native boolean fbsRoiSetHeight(long hRoi, int height);
    
    private native boolean fbsRoiGetHeight(long hRoi, Integer height);

    public Roi() {
        internalHandle = fbsCreateRoi();
    }
    
    protected Roi(Long handle) {
        // A null Long fails with NullPointerException on unboxing, and the adopted handle is
        // destroyed by this object's dispose.
        internalHandle = handle;
    }
	
	public void dispose() {
		if (jdebugLevel>8) System.out.println("finalize : " + this.getClass().toString() + " :: " + this.internalHandle);
		 fbsDestroyRoi(internalHandle);
		 // Setting the handle to 0 after destroy makes later getters and setters throw
		 // CustomException rather than reach native code with a released handle.
		 internalHandle = 0;
	}

	public void finalize() {
		dispose();
	}

    public void setLeft(int left) throws CustomException
    {
		if (internalHandle == 0) {
			throw new CustomException("internal handle is NULL");			
		}
        // Each setter changes one field on its own. Moving the region takes setLeft and setTop,
        // and resizing it takes setWidth and setHeight.
        if(!fbsRoiSetLeft(internalHandle, left))
        {
            checkError(internalHandle);
        }        
    }        

    public int getLeft() throws CustomException
    {
        // The boxed output starts at 0, and the value it holds after the native call is unboxed to
        // int on return.
        Integer left = new Integer(0);
		if (internalHandle == 0) {
			throw new CustomException("internal handle is NULL");			
		}
        if(!fbsRoiGetLeft(internalHandle, left))
        {
            checkError(internalHandle);
        }
        return left;
    }    
    
    public void setTop(int top) throws CustomException
    {
		if (internalHandle == 0) {
			throw new CustomException("internal handle is NULL");			
		}
        if(!fbsRoiSetTop(internalHandle, top))
        {
            checkError(internalHandle);
        }        
    }        

    public int getTop() throws CustomException
    {
        Integer top = new Integer(0);
		if (internalHandle == 0) {
			throw new CustomException("internal handle is NULL");			
		}
        if(!fbsRoiGetTop(internalHandle, top))
        {
            checkError(internalHandle);
        }
        return top;
    }  
    
    public void setWidth(int width) throws CustomException
    {
		if (internalHandle == 0) {
			throw new CustomException("internal handle is NULL");			
		}
        if(!fbsRoiSetWidth(internalHandle, width))
        {
            checkError(internalHandle);
        }        
    }        

    public int getWidth() throws CustomException
    {
        Integer width = new Integer(0);
		if (internalHandle == 0) {
			throw new CustomException("internal handle is NULL");			
		}
        if(!fbsRoiGetWidth(internalHandle, width))
        {
            checkError(internalHandle);
        }
        return width;
    }      


    public void setHeight(int height) throws CustomException
    {
		if (internalHandle == 0) {
			throw new CustomException("internal handle is NULL");			
		}
        if(!fbsRoiSetHeight(internalHandle, height))
        {
            checkError(internalHandle);
        }        
    }        

    public int getHeight() throws CustomException
    {
        Integer height = new Integer(0);
		if (internalHandle == 0) {
			throw new CustomException("internal handle is NULL");			
		}
        if(!fbsRoiGetHeight(internalHandle, height))
        {
            checkError(internalHandle);
        }
        return height;
    }          
}
