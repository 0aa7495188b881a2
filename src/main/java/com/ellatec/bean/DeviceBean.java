/*
 * Serializable name and mac pair with a choosebool flag that starts false.
 */
package com.ellatec.bean;

import java.io.Serializable;

public class DeviceBean implements Serializable {
  public  String name;
   public String mac;
   public boolean choosebool=false;
}
