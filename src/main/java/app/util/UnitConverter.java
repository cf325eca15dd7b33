/*
 * Converts stored metric distances and Celsius temperatures to the display units the two flags
 * choose, and converts entered values back to metric.
 */
package app.util;

public class UnitConverter {

  public boolean distanceMetric = true;
  public boolean temperatureCelsius = true;

  /**
   * Uses 0.621 miles per kilometre, so 10 km gives 6.21; milesToKm divides by the same factor, so
   * converting back returns about the original.
   */
  public float toMiles(float val){
    return (0.621f * val);
  }

  /**
   * 20 degrees Celsius gives 68 Fahrenheit.
   */
  public float toFahrenheit(float val){
    return (((val * 1.8f) + 32));
  }

  public float distance(float aVal){
    float out = 0;
    if(distanceMetric){
      out = aVal;
    }else{
      out = toMiles(aVal);
    }
    return out;
  }
  public float temperature(float aVal){
    float out = 0;
    if(temperatureCelsius){
      out = aVal;
    }else{
      out = toFahrenheit(aVal);
    }
    return out;
  }

  public void setDistanceMetric(boolean aVal) { distanceMetric = aVal; }

  public void setTemperatureCelsius(boolean aVal) { temperatureCelsius = aVal; }

  public float milesToKm(float aVal) { return aVal / 0.621f; }

  public float fahrenheitToCelsius(float aVal) { return (aVal - 32) / 1.8f; }

  public float distanceToMetric(float aVal){
    float out = 0;
    if(distanceMetric){
      out = aVal;
    }else{
      out = milesToKm(aVal);
    }
    return out;
  }

  public float temperatureToCelsius(float aVal){
    float out = 0;
    if(temperatureCelsius){
      out = aVal;
    }else{
      out = fahrenheitToCelsius(aVal);
    }
    return out;
  }

}
