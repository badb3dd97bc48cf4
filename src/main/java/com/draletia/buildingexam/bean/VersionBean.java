/*
 * Extends BaseBean with version and versionRemark strings, no logic.
 */
package com.draletia.buildingexam.bean;

import com.draletia.buildingexam.base.BaseBean;

public class VersionBean extends BaseBean {

    public String version;
    public String versionRemark;
}
