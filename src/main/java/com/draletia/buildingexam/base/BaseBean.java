/*
 * Serializable holder of an auth flag, a success flag and a message.
 */
package com.draletia.buildingexam.base;

import java.io.Serializable;

public class BaseBean implements Serializable{
    public boolean auth;
    public boolean success;
    public String message;
}
