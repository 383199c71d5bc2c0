package app.assets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.io.File;

import r2.h_2;

public class GlideRequests extends RequestManager {
    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public AppImageRequestBuilder d() {
        return (AppImageRequestBuilder) super.d();
    }

    @Override
    protected void y(h_2 requestOptions) {
        if (requestOptions instanceof AppRequestOptions) {
            super.y(requestOptions);
        } else {
            super.y(new AppRequestOptions().a(requestOptions));
        }
    }

    @Override
    public AppImageRequestBuilder a(Class clazz) {
        return new AppImageRequestBuilder(a, this, clazz, b);
    }

    @Override
    public AppImageRequestBuilder e() {
        return (AppImageRequestBuilder) super.e();
    }

    @Override
    public AppImageRequestBuilder p(Bitmap bitmap) {
        return (AppImageRequestBuilder) super.p(bitmap);
    }

    @Override
    public AppImageRequestBuilder q(Drawable drawable) {
        return (AppImageRequestBuilder) super.q(drawable);
    }

    @Override
    public AppImageRequestBuilder r(File file) {
        return (AppImageRequestBuilder) super.r(file);
    }

    @Override
    public AppImageRequestBuilder s(Integer id) {
        return (AppImageRequestBuilder) super.s(id);
    }

    @Override
    public AppImageRequestBuilder t(String string) {
        return (AppImageRequestBuilder) super.t(string);
    }
}
