/*
 * Same result as the default scale: 4 × scrPx / 1440, whatever the index.
 */
package app.util;

public class ScaleFixed 
{
	
  public static float scaleFixed(int val, float scrPx)
  {
	  
	float result = 0f;
	
	
	result = (4 * scrPx) / 1440f;
		
	
	return result;
  }
	
}
