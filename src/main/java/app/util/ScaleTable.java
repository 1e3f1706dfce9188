/*
 * Maps a density index and a short-side pixel length to a size scale for normal layouts. Several
 * listed indices, index 2 and any unlisted index fall back to four times the length over 1440. The
 * other indices use their own multiplier and divisor.
 */
package app.util;

public class ScaleTable {

  public static float scaleTable(int val, float scrPx)
  {
	float result = 0f;
    
    switch (val)
    {
      case 0:
      {
        result = (4 * scrPx) / 1440.0f;
        break;
      }
      
      case 1:
      {
        // With a 1080 px short side this gives 2.8125, slightly below the 3.0 fallback.
        result = (1.25f * scrPx) / 480.0f;
        break;
      }
      
      case 3:
      {
        result = (1.5f * scrPx) / 540.0f;
        break;
      }
      
      case 4:
      {
          result = (4 * scrPx) / 1440.0f;
          break;
      }
       
      case 5:
      {
        result = (2 * scrPx) / 720.0f;
        break;
      }
      
      case 6:
      {
        result = (4 * scrPx) / 1440.0f;
        break;
      }
      
      case 7:
      {
        result = (2.25f * scrPx) / 800.0f;
        break;
      }
      
      case 8:
      {
        result = (4 * scrPx) / 1440.0f;
        break;
      }
      
      case 9:
      {
        result = (4 * scrPx) / 1440.0f;
        break;
      }
      
      case 10:
      {
        // With 1080 px: 2.85 × 1080 / 1028 ≈ 2.994.
        result = (2.85f * scrPx) / 1028.0f;
        break;
      }
	        
      case 11:
      {
        // Indices 11 and 12 give the same value, exactly 3.0 when scrPx is 1080.
        result = (3 * scrPx) / 1080.0f;
        break;
      }
       
      case 12:
      {
         result = (3 * scrPx) / 1080.0f;
         break;
      }
      
      case 13:
      {
          result = (4 * scrPx) / 1440.0f;
          break;
      }
           
      case 14:
      {
          result = (4 * scrPx) / 1440.0f;
          break;
      }
             
      case 15:
      {
        result = (4 * scrPx) / 1440.0f;
        break;
      }
             
      case 16:
      {
         result = (4 * scrPx) / 1440.0f;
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
