/*
 * Carries a chosen province, city and district, each as an id and a title string. The full
 * constructor fills all six fields, while the empty one leaves them null for later assignment.
 */
package com.draletia.buildingexam.event;

public class AddressEvent {
    public String provinceId;
    public String provinceTitle;
    public String cityId;
    public String cityTitle;
    public String districtId;
    public String districtTitle;

    public AddressEvent(String provinceId, String provinceTitle, String cityId, String cityTitle, String districtId, String districtTitle) {
        this.provinceId = provinceId;
        this.provinceTitle = provinceTitle;
        this.cityId = cityId;
        this.cityTitle = cityTitle;
        this.districtId = districtId;
        this.districtTitle = districtTitle;
    }

    public AddressEvent() {
    }
}
