/*
 * Glide request builder that overrides the load and option methods of RequestBuilder and casts
 * each result back to AppImageRequestBuilder. This keeps a chain such as
 * load(url).centerCrop().override(200) typed as this class from start to end. It holds no state of
 * its own: every setting lives in the superclass, and each method returns what the superclass
 * returns. Raw generic types are used throughout, so the resource type a request produces is fixed
 * only by the drawable class passed to the constructor.
 */
package app.assets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

/**
 * Every method below follows one pattern: a super call plus a downcast. The cast holds only while
 * the superclass method returns this builder or a copy of it; any other RequestBuilder instance
 * would throw ClassCastException at the call site.
 */
public class AppImageRequestBuilder extends RequestBuilder {

    /**
     * Package-private, so only code in app.assets can construct one. The four arguments go
     * unchanged to RequestBuilder, and drawableClass decides which resource class the finished
     * request delivers.
     */
    AppImageRequestBuilder(Glide glide, RequestManager requestManager, Class drawableClass, Context context) {
        super(glide, requestManager, drawableClass, context);
    }

    @Override
    public AppImageRequestBuilder addListener(RequestListener requestListener) {
        return (AppImageRequestBuilder) super.addListener(requestListener);
    }

    /**
     * Java picks among these load overloads at compile time by the argument's declared type. Each
     * overload forwards to the superclass overload with the same signature, so a resource id
     * passed as Integer reaches load(Integer), not load(Object).
     */
    @Override
    public AppImageRequestBuilder load(Object model) {
        return (AppImageRequestBuilder) super.load(model);
    }

    @Override
    public AppImageRequestBuilder load(String string) {
        return (AppImageRequestBuilder) super.load(string);
    }

    @Override
    public AppImageRequestBuilder load(File file) {
        return (AppImageRequestBuilder) super.load(file);
    }

    @Override
    public AppImageRequestBuilder load(Integer resourceId) {
        return (AppImageRequestBuilder) super.load(resourceId);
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
    public AppImageRequestBuilder optionalCenterCrop() {
        return (AppImageRequestBuilder) super.optionalCenterCrop();
    }

    @Override
    public AppImageRequestBuilder optionalCenterInside() {
        return (AppImageRequestBuilder) super.optionalCenterInside();
    }

    @Override
    public AppImageRequestBuilder optionalCircleCrop() {
        return (AppImageRequestBuilder) super.optionalCircleCrop();
    }

    /**
     * Merges the settings of the given options into this builder; an AppRequestOptions can be
     * passed because it is a BaseRequestOptions.
     */
    @Override
    public AppImageRequestBuilder apply(BaseRequestOptions o) {
        return (AppImageRequestBuilder) super.apply(o);
    }

    @Override
    public AppImageRequestBuilder optionalFitCenter() {
        return (AppImageRequestBuilder) super.optionalFitCenter();
    }

    @Override
    public AppImageRequestBuilder centerCrop() {
        return (AppImageRequestBuilder) super.centerCrop();
    }

    /**
     * Returns an independent builder. The cast succeeds because the superclass copy keeps the
     * runtime class of the original, so the copy is also an AppImageRequestBuilder.
     */
    @Override
    public AppImageRequestBuilder clone() {
        return (AppImageRequestBuilder) super.clone();
    }

    @Override
    public AppImageRequestBuilder decode(Class resourceClass) {
        return (AppImageRequestBuilder) super.decode(resourceClass);
    }

    @Override
    public AppImageRequestBuilder diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (AppImageRequestBuilder) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public AppImageRequestBuilder override(int overrideWidth, int overrideHeight) {
        return (AppImageRequestBuilder) super.override(overrideWidth, overrideHeight);
    }

    /**
     * Uses size for both width and height; for example, override(300) requests the same target as
     * override(300, 300).
     */
    @Override
    public AppImageRequestBuilder override(int size) {
        return (AppImageRequestBuilder) super.override(size);
    }

    @Override
    public AppImageRequestBuilder placeholder(int resourceId) {
        return (AppImageRequestBuilder) super.placeholder(resourceId);
    }

    @Override
    public AppImageRequestBuilder downsample(DownsampleStrategy downsampleStrategy) {
        return (AppImageRequestBuilder) super.downsample(downsampleStrategy);
    }

    @Override
    public AppImageRequestBuilder priority(Priority priority) {
        return (AppImageRequestBuilder) super.priority(priority);
    }

    @Override
    public AppImageRequestBuilder set(Option option, Object value) {
        return (AppImageRequestBuilder) super.set(option, value);
    }

    @Override
    public AppImageRequestBuilder signature(Key signature) {
        return (AppImageRequestBuilder) super.signature(signature);
    }

    @Override
    public AppImageRequestBuilder sizeMultiplier(float sizeMultiplier) {
        return (AppImageRequestBuilder) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public AppImageRequestBuilder skipMemoryCache(boolean skipMemoryCache) {
        return (AppImageRequestBuilder) super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    public AppImageRequestBuilder theme(Resources.Theme theme) {
        return (AppImageRequestBuilder) super.theme(theme);
    }

    @Override
    public AppImageRequestBuilder transform(Transformation transformation) {
        return (AppImageRequestBuilder) super.transform(transformation);
    }

    @Override
    public AppImageRequestBuilder useAnimationPool(boolean flag) {
        return (AppImageRequestBuilder) super.useAnimationPool(flag);
    }
}
