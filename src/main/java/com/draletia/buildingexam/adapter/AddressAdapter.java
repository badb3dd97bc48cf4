/*
 * Binds each address entry to one row of an address list: the receiver's first character fills a
 * round name badge, name and phone fill their fields, and title plus detail form one address line.
 * A default address gets a coloured tag in front of that line. The edit button is registered as a
 * child-click target, so the host's item-child-click listener gets its taps.
 */
package com.draletia.buildingexam.adapter;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.bean.MyAddressBean;
import com.draletia.buildingexam.utils.SpanUtils;

import java.util.List;

public class AddressAdapter extends BaseQuickAdapter<MyAddressBean, BaseViewHolder> {
    public AddressAdapter(@Nullable List<MyAddressBean> data) {
        super(R.layout.item_address, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MyAddressBean item) {
        SpannableStringBuilder spanAddress;
        // For a default entry, the tag is appended first and its colours apply only to it; the
        // title and detail follow unstyled, joined by a space.
        if (item.isDefault) {
            spanAddress = new SpanUtils()
                    .append(" 默认 ")
                    .setBackgroundColor(Color.parseColor("#fff1eb"))
                    .setForegroundColor(Color.parseColor("#ff5304"))
                    .append(item.addressTitle + " " + item.detail)
                    .create();
        } else {
            spanAddress = new SpanUtils()
                    .append(item.addressTitle + " " + item.detail)
                    .create();
        }
        // substring(0, 1) needs a receiver of at least one character; an empty receiver throws
        // here.
        helper.setText(R.id.iv_name, item.receiver.substring(0, 1))
                .setText(R.id.tv_name, item.receiver)
                .setText(R.id.tv_phone, item.phone)
                .setText(R.id.tv_address, spanAddress);
        helper.addOnClickListener(R.id.tv_edit);
    }
}
