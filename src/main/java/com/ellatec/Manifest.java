/*
 * Exposes one custom permission name as a constant for code that checks or declares it.
 */
package com.ellatec;

public final class Manifest {

  public static final class permission {
    public static final String ellatec = "getui.permission.GetuiService.com.ellatec";
  }
}
