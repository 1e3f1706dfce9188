/*
 * Turns a density index and a short-side pixel length into a size scale for compact layouts. Each
 * listed index pairs its own multiplier with a divisor, and any other index uses four times the
 * length over 1440.
 */
package app.util;

public class ScaleCompact
{
	
  public static float scaleCompact(int val, float scrPx)
  {
	  float result = 0f;
    
    switch (val)
    {
      case 0:
      {
        // For example, a 240 px short side gives 0.65.
        result = (0.65f * scrPx) / 240.0f;
        break;
      }
       
      case 1:
      {
        result = (0.9f * scrPx) / 360.0f;
        break;
      }
  
      case 3:
      {
        result = (1.35f * scrPx) / 480.0f;
        break;
      }
      
      
      case 7:
      {
        result = (1.75f * scrPx) / 600.0f;
        break;
      }
      
      case 12:
      {
        result = (2.2f * scrPx) / 768.0f;
        break;
      }
              
         
      case 15:
      {
        result = (3.5f * scrPx) / 1200.0f;
        break;
      }

      
      default:
      {
        result = (4 * scrPx) / 1440.0f;
       
      }
      
    }
   
    
    return result;
  }
	
  
}
