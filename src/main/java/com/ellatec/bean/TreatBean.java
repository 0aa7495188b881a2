/*
 * Serializable record with a name, open flag, explain, taboo, intro and tea texts, plus current
 * and total counters.
 */
package com.ellatec.bean;

import java.io.Serializable;

public class TreatBean implements Serializable{

  public   String name;
  public  boolean open;
 public   String explain;
    public String taboo;
public int nowCouint;
public int totalCount;
   public String intro;
    public String tea;

}
