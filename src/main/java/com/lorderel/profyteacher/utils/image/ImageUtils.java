/*
 * Loads URLs into ImageViews with Glide: a large image with a fixed loading placeholder, or an
 * image with an optional placeholder and optional rounded corners. The corner radius arrives in dp
 * and is turned into pixels with ScreenUtils.dp2Px before Glide uses it.
 */
package com.lorderel.profyteacher.utils.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.utils.ScreenUtils;

/**
 * 图片加载工具（Glide）
 */
public class ImageUtils {

    private ImageUtils() {
    }

    /**
     * 加载大图（乐谱页等），加载过程中显示大图占位图
     */
    public static void loadBigImage(Context context, String url, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .placeholder(R.drawable.big_image_loading_bg)
                .into(imageView);
    }

    /**
     * 加载圆角图片
     *
     * @param placeholder 占位图资源id，0 表示不用占位图
     * @param radius      圆角，单位dp，0 表示不做圆角
     */
    public static void loadRoundedImage(Context context, String url, int placeholder, ImageView imageView, int radius) {
        RequestOptions options = new RequestOptions();
        // 0 is never a valid resource id, so it serves as "none" here, and the view shows nothing
        // while the image loads.
        if (placeholder != 0) {
            options = options.placeholder(placeholder);
        }
        // RoundedCorners 要求圆角大于0
        if (radius > 0) {
            // CenterCrop comes first, so the image fills the view before its corners are rounded.
            // For example, 8 dp at density 3 gives 24 px. A negative radius also skips the
            // transform.
            options = options.transform(new CenterCrop(), new RoundedCorners(ScreenUtils.dp2Px(context, radius)));
        }
        Glide.with(context)
                .load(url)
                .apply(options)
                .into(imageView);
    }
}
