/*
 * Fixes at compile time whether this build is the lite or pro product.
 */
package com.fentetor.WiFiFileExplorer;

public class Settings {
		public static final int SSC_LITE = 0; 
		public static final int SSC_PRO = 1; 

		public static final int SSC_PRODUCT = SSC_LITE; 
		
		public static boolean isProProduct()
		{
			return (SSC_PRODUCT==SSC_PRO);
		}
		
}
