/*
 * Builds a province, city and district choice as three list dialogs in sequence, each opened by
 * the pick in the one before. The full choice is posted on RxBus as an AddressEvent. Provinces are
 * read from assets/city.json on first use and kept for later pickers.
 */
package com.draletia.buildingexam.utils;

import android.app.Activity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.contrarywind.interfaces.IPickerViewData;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.rxbus2.RxBus;
import com.draletia.buildingexam.MyApplication;
import com.draletia.buildingexam.bean.AddressBean;
import com.draletia.buildingexam.event.AddressEvent;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

/**
 * Region picker: province, then city, then district from assets/city.json; the choice is posted
 * on RxBus as an AddressEvent.
 */
public class CityUtils {
    private Activity mActivity;
    /**
     * Loaded on the first showPickView and reused afterwards.
     */
    private List<AddressBean> mProvinces;

    public CityUtils(Activity activity) {
        mActivity = activity;
    }

    public void showPickView() {
        if (mProvinces == null) {
            mProvinces = loadProvinces();
        }
        // The event is posted only after a district is picked. Dismissing any dialog earlier posts
        // nothing.
        pick("选择省份", mProvinces, province ->
                pick("选择城市", province.cities, city ->
                        pick("选择区县", city.districts, district ->
                                RxBus.getDefault().post(new AddressEvent(province.id, province.title,
                                        city.id, city.title, district.id, district.title)))));
    }

    private <T extends IPickerViewData> void pick(String title, List<T> items, OnPickListener<T> listener) {
        // The texts array is parallel to items, so a tapped position maps straight back to its
        // item.
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = items.get(i).getPickerViewText();
        }
        new MaterialDialog.Builder(mActivity)
                .title(title)
                .items(texts)
                .itemsCallback((dialog, itemView, position, text) -> listener.onPick(items.get(position)))
                .show();
    }

    private List<AddressBean> loadProvinces() {
        // The reader is closed by try-with-resources whether parsing succeeds or fails.
        try (Reader reader = new InputStreamReader(mActivity.getAssets().open("city.json"), "UTF-8")) {
            return MyApplication.getGlobalGson().fromJson(reader, new TypeToken<List<AddressBean>>() {
            }.getType());
        } catch (IOException e) {
            // A read failure is rethrown unchecked, so showPickView throws instead of showing a
            // dialog.
            throw new RuntimeException(e);
        }
    }

    private interface OnPickListener<T> {
        void onPick(T item);
    }
}
