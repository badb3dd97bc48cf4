/*
 * Binds a sectioned contact list: header rows show the section's header text, and content rows
 * show the title of the ContactListBean.Contact held in the section's t, which must be that type
 * or the cast throws. Both layouts use the same tv_title id.
 */
package com.draletia.buildingexam.adapter;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.bean.ContactListBean;
import com.draletia.buildingexam.bean.ContactSection;

import java.util.List;

public class ContactAdapter extends BaseSectionQuickAdapter<ContactSection, BaseViewHolder> {
    public ContactAdapter(List<ContactSection> data) {
        super(R.layout.item_section_content, R.layout.item_section_header, data);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, ContactSection item) {
        helper.setText(R.id.tv_title,item.header);
    }

    @Override
    protected void convert(BaseViewHolder helper, ContactSection item) {
        helper.setText(R.id.tv_title,((ContactListBean.Contact) item.t).title);
    }
}
