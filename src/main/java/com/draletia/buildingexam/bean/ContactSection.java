/*
 * Adapts Contact for a sectioned list: one constructor wraps a contact as an item row, and the
 * other makes a header row from a string.
 */
package com.draletia.buildingexam.bean;

import com.chad.library.adapter.base.entity.SectionEntity;

public class ContactSection extends SectionEntity<ContactListBean.Contact> {

    public ContactSection(ContactListBean.Contact t) {
        super(t);
    }

    public ContactSection(boolean isHeader, String header) {
        super(isHeader, header);
    }
}
