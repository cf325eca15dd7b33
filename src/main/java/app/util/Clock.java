/*
 * Current time in whole seconds since the epoch, with milliseconds truncated.
 */
package app.util;

import java.util.Date;

public class Clock {

  public static long nowSeconds() {
    return new Date().getTime() / 1000;
  }
}
