package app.assets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import b2.f_2;

import com.bumptech.glide.h_2;
import com.bumptech.glide.k_2;
import com.bumptech.glide.l_2;

import java.io.File;

/**
 * Builder subclass that narrows each chained return type to AppImageRequestBuilder so app code can
 * chain without casts. Behaviour is entirely the parent's.
 */
public class AppImageRequestBuilder extends k_2 {

    /**
     * Package-private, so instances are created only from within app.assets.
     */
    AppImageRequestBuilder(com.bumptech.glide.c_2 glide, l_2 requestManager, Class drawableClass, Context context) {
        super(glide, requestManager, drawableClass, context);
    }

    @Override
    public AppImageRequestBuilder q0(r2.g_2 requestListener) {
        return (AppImageRequestBuilder) super.q0(requestListener);
    }

    @Override
    public AppImageRequestBuilder K0(Object model) {
        // Every load overload, whether Object, String, File, resource id, Bitmap or Drawable,
        // returns the same builder type, so the source can change without touching the rest of the
        // chain.
        return (AppImageRequestBuilder) super.K0(model);
    }

    @Override
    public AppImageRequestBuilder M0(String string) {
        return (AppImageRequestBuilder) super.M0(string);
    }

    @Override
    public AppImageRequestBuilder I0(File file) {
        return (AppImageRequestBuilder) super.I0(file);
    }

    @Override
    public AppImageRequestBuilder J0(Integer resourceId) {
        return (AppImageRequestBuilder) super.J0(resourceId);
    }

    @Override
    public AppImageRequestBuilder F0(Bitmap bitmap) {
        return (AppImageRequestBuilder) super.F0(bitmap);
    }

    @Override
    public AppImageRequestBuilder H0(Drawable drawable) {
        return (AppImageRequestBuilder) super.H0(drawable);
    }

    @Override
    public AppImageRequestBuilder P() {
        return (AppImageRequestBuilder) super.P();
    }

    @Override
    public AppImageRequestBuilder Q() {
        return (AppImageRequestBuilder) super.Q();
    }

    @Override
    public AppImageRequestBuilder R() {
        return (AppImageRequestBuilder) super.R();
    }

    @Override
    public AppImageRequestBuilder a(r2.a_2 o) {
        return (AppImageRequestBuilder) super.a(o);
    }

    @Override
    public AppImageRequestBuilder S() {
        return (AppImageRequestBuilder) super.S();
    }

    @Override
    public AppImageRequestBuilder c() {
        return (AppImageRequestBuilder) super.c();
    }

    /**
     * The cast holds because the cloned object keeps the runtime class of this builder.
     */
    @Override
    public AppImageRequestBuilder clone() {
        return (AppImageRequestBuilder) super.clone();
    }

    @Override
    public AppImageRequestBuilder f(Class resourceClass) {
        return (AppImageRequestBuilder) super.f(resourceClass);
    }

    @Override
    public AppImageRequestBuilder g(d2.a_2 diskCacheStrategy) {
        return (AppImageRequestBuilder) super.g(diskCacheStrategy);
    }

    @Override
    public AppImageRequestBuilder X(int overrideWidth, int overrideHeight) {
        return (AppImageRequestBuilder) super.X(overrideWidth, overrideHeight);
    }

    @Override
    public AppImageRequestBuilder W(int size) {
        return (AppImageRequestBuilder) super.W(size);
    }

    @Override
    public AppImageRequestBuilder Y(int overrideSize) {
        return (AppImageRequestBuilder) super.Y(overrideSize);
    }

    @Override
    public AppImageRequestBuilder j(com.bumptech.glide.load.resource.bitmap.n_2 downsampleStrategy) {
        return (AppImageRequestBuilder) super.j(downsampleStrategy);
    }

    @Override
    public AppImageRequestBuilder a0(h_2 priority) {
        return (AppImageRequestBuilder) super.a0(priority);
    }

    @Override
    public AppImageRequestBuilder f0(f_2 option, Object value) {
        return (AppImageRequestBuilder) super.f0(option, value);
    }

    @Override
    public AppImageRequestBuilder g0(b2.e_2 signature) {
        return (AppImageRequestBuilder) super.g0(signature);
    }

    @Override
    public AppImageRequestBuilder i0(float sizeMultiplier) {
        return (AppImageRequestBuilder) super.i0(sizeMultiplier);
    }

    @Override
    public AppImageRequestBuilder j0(boolean skipMemoryCache) {
        return (AppImageRequestBuilder) super.j0(skipMemoryCache);
    }

    @Override
    public AppImageRequestBuilder k0(Resources.Theme theme) {
        return (AppImageRequestBuilder) super.k0(theme);
    }

    @Override
    public AppImageRequestBuilder l0(b2.k_2 transformation) {
        return (AppImageRequestBuilder) super.l0(transformation);
    }

    @Override
    public AppImageRequestBuilder p0(boolean isTransformationRequired) {
        return (AppImageRequestBuilder) super.p0(isTransformationRequired);
    }
}
