/*
 * Loads images into an ImageView through Glide. load builds one request with a centre crop, a
 * default placeholder and a cross-fade, and both display methods send it into the view, one also
 * resizing it to the given width and height.
 */
package jalrofen.com.smartblelock.util;

import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import jalrofen.com.smartblelock.R;

/**
 * 图片显示包装类
 */

public class ImageDisplayWapper {

    private static DrawableRequestBuilder load(ImageView imageView,Uri uri){
        return Glide
                .with(imageView.getContext())
                .load(uri)
                .centerCrop()
                .placeholder(R.drawable.icon_default)
                .crossFade();
    }

    public static void display(ImageView imageView,Uri uri){
        load(imageView,uri).into(imageView);
    }

    public static void display(ImageView imageView,Uri uri,int width,int height){
        load(imageView,uri).override(width,height).into(imageView);
    }
}
