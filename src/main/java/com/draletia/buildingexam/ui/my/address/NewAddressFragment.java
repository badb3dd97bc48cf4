/*
 * Lets the user create or edit one delivery address and send it to the server. newInstance with a
 * MyAddressBean stores it in the arguments under "address", and initData reads it back and
 * subscribes to AddressEvent on RxBus, so a region picked through CityUtils is copied into
 * mAddress and shown in etAddress. initView either fills the form from an existing bean or builds
 * a new bean with a random UUID id and hides the delete row. Save validates the fields, writes
 * them into the bean and posts it through updateAddress, while delete sends the bean's id to
 * delAddress, and either success goes back with onBackPressed. A contact picked from the phone
 * book fills the name and the first number found.
 */
package com.draletia.buildingexam.ui.my.address;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.luck.picture.lib.rxbus2.RxBus;
import com.suke.widget.SwitchButton;
import com.draletia.buildingexam.MyApplication;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.api.Api;
import com.draletia.buildingexam.api.DefaultErrorConsumer;
import com.draletia.buildingexam.base.BaseFragment;
import com.draletia.buildingexam.bean.MyAddressBean;
import com.draletia.buildingexam.event.AddressEvent;
import com.draletia.buildingexam.utils.CityUtils;
import com.draletia.buildingexam.utils.KeyboardUtils;
import com.draletia.buildingexam.utils.MyPermissionUtils;
import com.draletia.buildingexam.utils.RxUtils;
import com.draletia.buildingexam.utils.ToastUtils;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class NewAddressFragment extends BaseFragment {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_menu_title)
    TextView toolbarTitle;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_address)
    TextView etAddress;
    @BindView(R.id.et_address_detail)
    EditText etAddressDetail;
    @BindView(R.id.sb_default)
    SwitchButton sbDefault;
    @BindView(R.id.ll_del)
    LinearLayout llDel;
    @BindView(R.id.tv_commit)
    TextView tvRight;
    /**
     * The address being edited or created; the form, the region event and the save request all
     * read and write this one object, so region ids set by an AddressEvent stay until save copies
     * the text fields in beside them.
     */
    private MyAddressBean mAddress;

    public NewAddressFragment() {

    }

    /**
     * Leaves "address" out of the bundle, which initView takes to mean a new address.
     */
    public static NewAddressFragment newInstance() {

        Bundle args = new Bundle();

        NewAddressFragment fragment = new NewAddressFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stored as Serializable under "address", the same key initData reads back.
     */
    public static NewAddressFragment newInstance(MyAddressBean addressBean) {

        Bundle args = new Bundle();
        args.putSerializable("address", addressBean);
        NewAddressFragment fragment = new NewAddressFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_new_address;
    }

    /**
     * showPickView is called with no result used; region choices come back only through the
     * AddressEvent subscription made in initData.
     */
    private CityUtils mCityUtils;
    private AddressEvent mAddressEvent;
    /**
     * Kept so onDestroy can end the RxBus subscription; without dispose the lambda would keep
     * referencing this fragment and its views after it is destroyed.
     */
    private Disposable disposable;

    @SuppressLint("CheckResult")
    @Override
    protected void initData() {
        // getArguments() is non-null because both newInstance methods set a bundle; for the
        // no-argument form getSerializable gives null.
        mAddress = (MyAddressBean) getArguments().getSerializable("address");
        mCityUtils = new CityUtils(mActivity);

        // Each event overwrites the three region ids and joins province, city and district titles
        // with single spaces, e.g. titles A, B and C give "A B C". The provinceId set here is what
        // save checks to decide whether a region was chosen.
        disposable = RxBus.getDefault().toObservable(AddressEvent.class).subscribe(addressEvent -> {
            mAddressEvent = addressEvent;
            mAddress.provinceId = addressEvent.provinceId;
            mAddress.cityId = addressEvent.cityId;
            mAddress.districtId = addressEvent.districtId;
            mAddress.addressTitle = addressEvent.provinceTitle + " " + addressEvent.cityTitle + " " + addressEvent.districtTitle;
            etAddress.setText(mAddress.addressTitle);
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards the case where the fragment is destroyed before initData subscribed.
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        ivBack.setVisibility(View.VISIBLE);
        // No bean in the arguments means a new address: it gets a random UUID as its id, which is
        // the id later sent in the update request, and the delete row is hidden.
        if (mAddress == null) {
            mAddress = new MyAddressBean();
            mAddress.id = UUID.randomUUID().toString();
            llDel.setVisibility(View.GONE);
        } else {
            llDel.setVisibility(View.VISIBLE);
            etName.setText(mAddress.receiver);
            // Puts the cursor after the name; this reads receiver.length(), so an edited bean must
            // carry a non-null receiver.
            etName.setSelection(mAddress.receiver.length());
            etPhone.setText(mAddress.phone);
            etAddress.setText(mAddress.addressTitle);
            etAddressDetail.setText(mAddress.detail);
            sbDefault.setChecked(mAddress.isDefault);
        }
        toolbarTitle.setText("添加新地址");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("保存");
    }


    @Override
    protected void initView() {

    }

    /**
     * One handler for all bound views; every action except back hides the soft keyboard first.
     */
    @OnClick({R.id.iv_back, R.id.ll_address, R.id.iv_contacts, R.id.ll_del, R.id.tv_commit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                mActivity.onBackPressed();
                break;
            case R.id.iv_contacts:
                KeyboardUtils.hideSoftInput(mActivity);
                // The contacts picker opens only once the read-contacts permission is granted;
                // request code 1 is the one onActivityResult matches.
                MyPermissionUtils.requestReadContacts(mActivity, new MyPermissionUtils.OnGrantedListener() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        // 打开通讯录
                        Intent openContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(openContactIntent, 1);
                    }
                });
                break;
            case R.id.ll_address:
                KeyboardUtils.hideSoftInput(mActivity);
                mCityUtils.showPickView();
                break;
            case R.id.ll_del:
                KeyboardUtils.hideSoftInput(mActivity);
                deleteAddress();
                break;
            case R.id.tv_commit:
                KeyboardUtils.hideSoftInput(mActivity);
                save();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order and only the first failure is shown: empty receiver, phone empty or not
     * exactly 11 characters after trimming, no region (empty provinceId), empty detail. For
     * example "138 0000 0000" trims to 13 characters and is rejected. Only when every check passes
     * are the fields and the default switch written into mAddress and sent.
     */
    private void save() {
        String name = etName.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();
        String addressDetail = etAddressDetail.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShort("收货人人不能为空");
        } else if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            ToastUtils.showShort("手机号码不能为空且要为11位");
        } else if (TextUtils.isEmpty(mAddress.provinceId)) {
            ToastUtils.showShort("请选择所在区域");
        } else if (TextUtils.isEmpty(addressDetail)) {
            ToastUtils.showShort("详细地址不能为空");
        } else {
            mAddress.receiver = name;
            mAddress.phone = phone;
            mAddress.detail = addressDetail;
            mAddress.isDefault = sbDefault.isChecked();
            editAddress(mAddress);
        }
    }

    @SuppressLint("CheckResult")
    private void editAddress(MyAddressBean mAddress) {
        // The request body is the bean's own parameter map plus the current user's id; the same
        // updateAddress call serves both new and existing addresses.
        Map<String, String> params = mAddress.getParams();
        params.put("userId", MyApplication.getGlobalUserBean().item.id);
        Api.getInstance().updateAddress(params)
                .compose(RxUtils.switchSchedulers())
                .subscribe(baseBean -> {
                    ToastUtils.showShort("保存成功!!!");
                    mActivity.onBackPressed();
                }, new DefaultErrorConsumer());
    }

    @SuppressLint("CheckResult")
    private void deleteAddress() {
        // Deletes by mAddress.id; on success the screen closes, on failure DefaultErrorConsumer
        // takes the error and the screen stays open.
        Api.getInstance().delAddress(mAddress.id)
                .compose(RxUtils.switchSchedulers())
                .subscribe(baseBean -> {
                    ToastUtils.showShort("删除成功!");
                    mActivity.onBackPressed();
                }, new DefaultErrorConsumer());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, the contact pick, is handled; a cancelled pick leaves the fields as
        // they were.
        switch (requestCode) {
            case 1:
                // 选择联系人回调
                if (resultCode == Activity.RESULT_OK) {
                    contactsListResult(data);
                }
                break;
        }
    }

    /**
     * 查询联系人姓名和电话号码
     */
    private void contactsListResult(Intent data) {
        // Reads the picked contact's display name and _ID from the returned URI, then queries the
        // phone table for rows with that contact id.
        ContentResolver contentResolver = mActivity.getContentResolver();
        // 得到联系人通讯录的uri
        Uri contactData = data.getData();
        // 通过ContentProvider查询联系人数据
        Cursor cursor = mActivity.managedQuery(contactData, null, null, null, null);
        // Takes the first row of the picked URI as the contact.
        cursor.moveToFirst();
        // 查询联系人的姓名
        String username = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        // 获取联系人ID,通过联系人的id查询联系人的号码
        String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
        // This query loads data from the Phone table
        Cursor phones = contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
                null, null);
        //根据contact_id 查询出来数据装入集合中
        List<String> mListNum = new ArrayList<>();

        // Collects every number of the contact in query order; only the first is used below.
        while (phones.moveToNext()) {
            // 从结果中拿到联系人的号码
            String str_phone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA));
            mListNum.add(str_phone);
        }
        phones.close();

        // The name is always replaced, but the phone field keeps its old text when the contact has
        // no number.
        etName.setText(username);
        // 根据查询到的手机号设置对应的号码数据
        if (mListNum.size() >= 1) {
            etPhone.setText(mListNum.get(0));
        }

    }
}
