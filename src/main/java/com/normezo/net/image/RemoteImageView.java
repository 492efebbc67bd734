package com.normezo.net.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view showing the image of a URL, fetched by ImageLoader, and its default image until
 * that image has arrived.
 */
public class RemoteImageView extends ImageView {

    ImageLoader loader;
    String url;
    private int defaultImageResId;

    public RemoteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemoteImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDefaultImageResId(int defaultImageResId) {
        this.defaultImageResId = defaultImageResId;
        loadImageIfNecessary(false);
    }

    /**
     * Shows the loaded image of the URL when the loader has it, else the default image.
     */
    protected void loadImageIfNecessary(boolean isInLayoutPass) {
        Bitmap bitmap = loader == null ? null : loader.getCached(url);
        if (bitmap != null) {
            setImageBitmap(bitmap);
        } else if (defaultImageResId != 0) {
            setImageResource(defaultImageResId);
        }
    }
}
