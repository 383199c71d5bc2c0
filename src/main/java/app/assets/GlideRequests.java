/*
 * Glide request manager that hands out AppImageRequestBuilder instances and stores
 * AppRequestOptions, so chained load calls keep the app's own builder and options types. The
 * overridden as() creates every builder. The other overrides call the superclass and cast its
 * result, which relies on the superclass building through as().
 */
package app.assets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.io.File;

import com.bumptech.glide.request.RequestOptions;

public class GlideRequests extends RequestManager {
    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public AppImageRequestBuilder asBitmap() {
        return (AppImageRequestBuilder) super.asBitmap();
    }

    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        // Options that already have the app type are stored as they are. Any other options are
        // applied onto a fresh AppRequestOptions, so the stored options always have the app type.
        if (requestOptions instanceof AppRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new AppRequestOptions().apply(requestOptions));
        }
    }

    @Override
    public AppImageRequestBuilder as(Class clazz) {
        // Builds the app builder for the requested resource class, which is what lets the casts in
        // the other overrides succeed.
        return new AppImageRequestBuilder(glide, this, clazz, context);
    }

    @Override
    public AppImageRequestBuilder asDrawable() {
        return (AppImageRequestBuilder) super.asDrawable();
    }

    @Override
    public AppImageRequestBuilder load(Bitmap bitmap) {
        return (AppImageRequestBuilder) super.load(bitmap);
    }

    @Override
    public AppImageRequestBuilder load(Drawable drawable) {
        return (AppImageRequestBuilder) super.load(drawable);
    }

    @Override
    public AppImageRequestBuilder load(File file) {
        return (AppImageRequestBuilder) super.load(file);
    }

    @Override
    public AppImageRequestBuilder load(Integer id) {
        return (AppImageRequestBuilder) super.load(id);
    }

    @Override
    public AppImageRequestBuilder load(String string) {
        return (AppImageRequestBuilder) super.load(string);
    }
}
