/*
 * Shows a set of images full screen in a swipeable pager, starting at a given index, with a title
 * counting position against total. Every URL is built as serveUrl plus id plus "/" plus the image
 * name, and all PhotoViews are created and their loads started up front in initView. The pager
 * adapter only adds and removes those prebuilt views and never creates new ones.
 */
package com.draletia.buildingexam.ui.other;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.luck.picture.lib.photoview.PhotoView;
import com.draletia.buildingexam.GlideApp;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.base.BaseActivity;
import com.draletia.buildingexam.utils.BarUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class ImageScanActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    /**
     * Image names from the intent; their count sets the page count.
     */
    List<String> mImgUrls;
    int currPosition = 0;
    /**
     * Path part placed between serveUrl and each image name.
     */
    String id="";
    private String serveUrl;

    /**
     * No separator is added between serveUrl and id, so serveUrl must end with its own.
     */
    public static void startActivity(Context context, ArrayList<String> urls, int currPosition, String serveUrl, String id) {
        Intent intent = new Intent(context, ImageScanActivity.class);
        intent.putStringArrayListExtra("urls", urls);
        intent.putExtra("id", id);
        intent.putExtra("serveUrl", serveUrl);
        intent.putExtra("position", currPosition);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_image_scan;
    }

    @Override
    protected void initData() {
        mImgUrls = getIntent().getStringArrayListExtra("urls");
        id = getIntent().getStringExtra("id");
        serveUrl = getIntent().getStringExtra("serveUrl");
        currPosition = getIntent().getIntExtra("position", 0);
        BarUtils.setStatusBarColor(mActivity, Color.parseColor("#3a3b40"));
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById(R.id.ll_root));
    }

    @Override
    protected void initView() {
        // One PhotoView per image, all built and loaded before the pager asks for any page.
        List<PhotoView> views = new ArrayList<>();
        for (String mImgUrl : mImgUrls) {
            PhotoView pv = new PhotoView(mActivity);
            pv.setBackgroundColor(Color.parseColor("#000000"));
            pv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // With serveUrl "base/", id "7" and name "a.jpg", this loads "base/7/a.jpg".
            GlideApp.with(mActivity).load(serveUrl + id+"/" + mImgUrl).into(pv);
            views.add(pv);
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mImgUrls.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // The page key returned by instantiateItem is the view itself, so identity is the
                // match.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // The same prebuilt view is added back when the pager needs the page again after
                // destroyItem removed it.
                container.addView(views.get(position));
                return views.get(position);
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Shown as one-based position over total, so position 2 of 5 reads "3/5".
                tvTitle.setText(String.format("%d/%d", position + 1, views.size()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The listener is added before this call so a jump to a later page updates the title.
        viewPager.setCurrentItem(currPosition);
        // Set directly as well, since a start at page 0 brings no page change and so no
        // onPageSelected call.
        tvTitle.setText(String.format("%d/%d", currPosition + 1, views.size()));
    }

    @OnClick(R.id.iv_back)
    public void onClick() {
        finish();
    }
}
