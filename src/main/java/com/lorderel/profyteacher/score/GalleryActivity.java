/*
 * Shows a score's page images in a swipeable pager. The caller passes a ScoreImageListInfo as a
 * serializable extra. initVariables builds one RelativeLayout page per image up front and starts a
 * Glide download for each one, and initView then wires those prebuilt pages into a ViewPager
 * adapter and a page counter. Each page shows a loading placeholder until its file arrives, then a
 * SubsamplingScaleImageView that can zoom up to 10x. The counter reads the position plus one over
 * the total, and the pager opens at the list's index.
 */
package com.lorderel.profyteacher.score;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.base.BaseActivity;
import com.lorderel.profyteacher.entity.MusicImageInfo;
import com.lorderel.profyteacher.entity.ScoreImageListInfo;
import com.lorderel.profyteacher.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*
  @desc：图片浏览
 */
public class GalleryActivity extends BaseActivity {

    /**
     * Extra key shared by start and initVariables for the serialized image list.
     */
    public static final String IMAGE_LIST = "imageList";

    private ViewPager mViewPager;
    private TextView mIndexTv;

    /**
     * Page to open first, taken from the image list info.
     */
    private int mIndex;
    private List<MusicImageInfo> mImageUrls;
    /**
     * Prebuilt pages, one for each entry of mImageUrls at the same index; the pager adapter only
     * adds and removes them.
     */
    private List<ViewGroup> mViews;

    public static void start(Context context, ScoreImageListInfo imageList) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra(IMAGE_LIST, imageList);
        context.startActivity(intent);
    }

    @Override
    public void initVariables() {
        // A missing or empty list shows a toast and finishes, leaving mImageUrls unset; initView
        // then builds nothing, as it needs a list with at least one image.
        ScoreImageListInfo imageList = (ScoreImageListInfo) getIntent().getSerializableExtra(IMAGE_LIST);
        if (imageList == null) {
            ToastUtils.makeShortToast("暂无乐谱");
            finish();
            return;
        }
        if (imageList.getList() == null || imageList.getList().size() == 0) {
            ToastUtils.makeShortToast("暂无乐谱");
            finish();
            return;
        }

        mIndex = imageList.getIndex();
        mImageUrls = imageList.getList();
        mViews = new ArrayList<>();
        for (MusicImageInfo item : mImageUrls) {
            // Each page is a centred container. The zoom view is added only once its file has
            // downloaded, so until then the page holds just the placeholder, or nothing when the
            // path is empty.
            RelativeLayout rootView = new RelativeLayout(this);
            rootView.setGravity(Gravity.CENTER);
            SubsamplingScaleImageView view = new SubsamplingScaleImageView(this);
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // placeholder shown until the image has been downloaded
            ImageView backgroundIv = new ImageView(this);
            if (!item.getImgPath().isEmpty()) {
                backgroundIv.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                backgroundIv.setImageResource(R.drawable.big_image_loading_bg);
                rootView.addView(backgroundIv);
            }

            // Downloads the image to a local file instead of decoding it, because the zoom view
            // reads it from a file path. rootView, view and backgroundIv are captured per loop
            // pass, so each callback touches only its own page.
            Glide.with(this)
                    .download(item.getImgPath())
                    .into(new SimpleTarget<File>() {
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            // Uses the same check as when the placeholder was added, so it is
                            // removed only if it was added; a failed page never gets the zoom
                            // view.
                            if (!item.getImgPath().isEmpty()) {
                                rootView.removeView(backgroundIv);
                            }
                        }

                        @Override
                        public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                            if (!item.getImgPath().isEmpty()) {
                                rootView.removeView(backgroundIv);
                            }
                            // Swaps the placeholder for the zoom view, which loads the downloaded
                            // file by its absolute path.
                            rootView.addView(view);
                            view.setImage(ImageSource.uri(resource.getAbsolutePath()));
                            view.setMaxScale(10);
                        }
                    });

            mViews.add(rootView);
        }
    }

    @Override
    public void initView() {
        super.initView();
        // Set only when initVariables accepted the intent; otherwise the activity is already
        // finishing and no views are wired.
        if (mImageUrls == null) {
            return;
        }
        initTitleView();

        mIndexTv = findViewById(R.id.gallery_index_tv);

        // Starts at 1 whatever mIndex is; a later jump updates it through the page listener.
        mIndexTv.setText("1/" + mImageUrls.size());

        mViewPager = findViewById(R.id.gallery_image_vp);
        // A limit equal to the page count (5 pages give a limit of 5) keeps every page attached,
        // so the pager does not destroy and re-add them while swiping.
        mViewPager.setOffscreenPageLimit(mImageUrls.size());
        mViewPager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return mImageUrls.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Adds the prebuilt page for this position and returns it as the key, which
                // isViewFromObject compares by identity.
                container.addView(mViews.get(position));
                return mViews.get(position);
            }

            @Override
            public void destroyItem(@NonNull View container, int position, @NonNull Object object) {
                ((ViewPager) container).removeView(mViews.get(position));
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Shows a 1-based counter, e.g. position 2 of 5 reads 3/5.
                mIndexTv.setText(position + 1 + "/" + mImageUrls.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The listener is registered first, so jumping to mIndex also updates the counter; index 0
        // is already the pager's start page.
        if (mIndex != 0) {
            mViewPager.setCurrentItem(mIndex);
        }
    }

    private void initTitleView() {
        setTopPadding(mContext.getResources().getColor(R.color.white), false);
        ImageView view = findViewById(R.id.title_back_iv);
        view.setImageResource(R.drawable.back_black_icon);
        view.setOnClickListener(v -> finish());
    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_gallery;
    }

}
