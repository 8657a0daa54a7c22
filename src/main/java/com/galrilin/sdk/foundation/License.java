package com.galrilin.sdk.foundation;

/**
 * Holds a native license set. Licenses are added with addLicense and released with dispose or by
 * the finalizer.
 */
public class License extends Core
{
	private native long fbsCreateLicense();
	private native boolean fbsDestroyLicense(long licenseHandle);
	private native boolean fbsAddLicense(long licenseHandle, String productId, String customerId, String license);
  	
	public License(){
		this.internalHandle = fbsCreateLicense();
	}

	/**
	 * This method disposes of the License and releases its native resources.
	 */
	public void dispose()
    {
        if(jdebugLevel > 8){             
            System.out.println("finalize : " + this.getClass().toString() + " :: " + this.internalHandle);
        }
		fbsDestroyLicense(this.internalHandle);
		// Zeroing the handle makes addLicense throw CustomException after disposal.
		this.internalHandle = 0;
    }
	/**
	 * The finalizer releases all resources currently used by the License class.
	 */
	public void finalize()
    {
        dispose();
    }
        	
	/**
	 * This method adds the specified license for the given product and customer.
	 * 
	 * @param productID the product ID for the Foundation Biometrics SDK.
	 * @param customerID the customer ID that utilizes the product.
	 * @param license the license that enables the product.
	 * @exception CustomException A license could not be added.
	 */
	public void addLicense(String productID, String customerID, String license) throws CustomException
	{
		// Empty strings are rejected along with null, so native code always receives three
		// non-empty values.
		if((productID == null || productID.equals(""))){
			throw new IllegalArgumentException("productId is null or empty");
		}
		if((customerID== null || customerID.equals(""))){
			throw new IllegalArgumentException("customerID is null or empty");
		}
		if((license == null || license.equals(""))){
			throw new IllegalArgumentException("license is null or empty");
		}
		
		// The handle is checked only after the arguments, so bad arguments raise
		// IllegalArgumentException first.
		if (this.internalHandle == 0){
			throw new CustomException("internal handle is NULL");
		}
		// A rejected license shows up only as a false result, which checkError reports for this
		// handle.
		if (!fbsAddLicense(this.internalHandle, productID, customerID, license)){
			checkError(this.internalHandle);
		}
	}
}
