/*
 * ImageView whose constructor sets CENTER_CROP, so the image fills the bounds and any overflow is
 * cropped.
 */
package cn.privenex.sdk.common.ui;

import android.content.Context;
import android.widget.ImageView;

/**
 * SDK 的图片控件，图片由 ImageLoaderHelper 加载
 */
public class ExImageView extends ImageView {
    public ExImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }
}
