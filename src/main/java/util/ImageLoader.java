package util;

import android.content.Context;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.obrodex.fuhaozhuawawaji.http.ServerAddress;

/** Loads an image URL into an ImageView (Glide); the avatar forms crop it to a circle. */
public final class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    private ImageLoader() {
    }

    /** The URL under the address setting. */
    private static String address(String url) {
        return url == null ? null : ServerAddress.url(url);
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void load(Context context, String url, ImageView view) {
        Glide.with(context).load(address(url)).into(view);
    }

    public void load(Fragment fragment, String url, ImageView view) {
        Glide.with(fragment).load(address(url)).into(view);
    }

    public void loadAvatar(Context context, String url, ImageView view) {
        Glide.with(context).load(address(url)).apply(RequestOptions.circleCropTransform()).into(view);
    }
}
