/*
 * One-method callback that hands back a single boolean outcome.
 */
package com.draletia.buildingexam.interf;

public interface OnCallbackListener{
    void callback(boolean flag);
}
