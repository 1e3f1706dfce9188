/*
 * Returns four times the pixel length over 1440 for any index; 1080 px gives 3.0.
 */
package app.util;

public class ScaleDefault
{

  public static float scaleDefault(int val, float scrPx)
  {
	  
	float result = 0f;
	
	result = (4 * scrPx) / 1440f;
		
	return result;
  }
	
}
