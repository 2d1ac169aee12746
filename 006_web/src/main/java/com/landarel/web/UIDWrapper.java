/*
 * Holds a single MUID fixed at construction and exposes it through a getter.
 */
package com.landarel.web;

import com.landarel.util.MUID;

public class UIDWrapper {
  private MUID uid;
  
  public UIDWrapper(MUID uid) {
    this.uid = uid;
  }
  
  public MUID getUid() {
    return uid;
  }  
}
