package app.assets;

import android.content.res.Resources;

import b2.f_2;
import b2.k_2;

import r2.h_2;

/**
 * Overrides only narrow the return type to AppRequestOptions, so chained calls keep this type.
 * Each one delegates entirely to the parent, which returns itself or its clone.
 */
public final class AppRequestOptions extends h_2 {
    @Override
    public AppRequestOptions P() {
        return (AppRequestOptions) super.P();
    }

    @Override
    public AppRequestOptions Q() {
        return (AppRequestOptions) super.Q();
    }

    @Override
    public AppRequestOptions R() {
        return (AppRequestOptions) super.R();
    }

    @Override
    public AppRequestOptions S() {
        return (AppRequestOptions) super.S();
    }

    @Override
    public AppRequestOptions X(int overrideWidth, int overrideHeight) {
        return (AppRequestOptions) super.X(overrideWidth, overrideHeight);
    }

    @Override
    public AppRequestOptions Y(int overrideSize) {
        return (AppRequestOptions) super.Y(overrideSize);
    }

    @Override
    public AppRequestOptions a0(com.bumptech.glide.h_2 priority) {
        return (AppRequestOptions) super.a0(priority);
    }

    @Override
    public AppRequestOptions f0(f_2 option, Object value) {
        return (AppRequestOptions) super.f0(option, value);
    }

    @Override
    public AppRequestOptions g0(b2.e_2 key) {
        return (AppRequestOptions) super.g0(key);
    }

    @Override
    public AppRequestOptions i0(float sizeMultiplier) {
        return (AppRequestOptions) super.i0(sizeMultiplier);
    }

    @Override
    public AppRequestOptions j0(boolean skipMemoryCache) {
        return (AppRequestOptions) super.j0(skipMemoryCache);
    }

    @Override
    public AppRequestOptions k0(Resources.Theme theme) {
        return (AppRequestOptions) super.k0(theme);
    }

    @Override
    public AppRequestOptions l0(k_2 transformation) {
        return (AppRequestOptions) super.l0(transformation);
    }

    @Override
    public AppRequestOptions p0(boolean isTransformationRequired) {
        return (AppRequestOptions) super.p0(isTransformationRequired);
    }

    @Override
    public AppRequestOptions a(r2.a_2 o) {
        return (AppRequestOptions) super.a(o);
    }

    @Override
    public AppRequestOptions b() {
        return (AppRequestOptions) super.b();
    }

    /**
     * The cast is valid because cloning keeps the runtime class, AppRequestOptions.
     */
    @Override
    public AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }

    @Override
    public AppRequestOptions f(Class resourceClass) {
        return (AppRequestOptions) super.f(resourceClass);
    }

    @Override
    public AppRequestOptions g(d2.a_2 diskCacheStrategy) {
        return (AppRequestOptions) super.g(diskCacheStrategy);
    }

    @Override
    public AppRequestOptions j(com.bumptech.glide.load.resource.bitmap.n_2 option) {
        return (AppRequestOptions) super.j(option);
    }
}
