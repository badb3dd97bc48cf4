/*
 * Holds two string identifiers, msgId and id, with no behaviour.
 */
package com.draletia.buildingexam.bean;

public class PushMessageBean {

    public String msgId;
    public String id;
}
