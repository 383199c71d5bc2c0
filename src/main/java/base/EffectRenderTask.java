package base;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import callbacks.BitmapReadyCallback;

/**
 * A node of the preset filter graph: it takes a frame from its source, draws it, and hands the result on to its
 * targets and to its callback. Its shader is drawn by the GL renderer, which is not rebuilt here (see the README):
 * draw hands on an unchanged copy of the frame.
 */
public class EffectRenderTask {
    protected int programHandle;
    protected final List<EffectRenderTask> targets = new ArrayList<>();
    private BitmapReadyCallback callback;
    private boolean initialized;

    public void addTarget(EffectRenderTask target) {
        if (!targets.contains(target)) {
            targets.add(target);
        }
    }

    public void setCallback(BitmapReadyCallback callback) {
        this.callback = callback;
    }

    /** Presets pass their slider values here under the FilterPreset keys; a plain node has none. */
    public void setParameter(String key, float value) {
    }

    protected String getFragmentShader() {
        return "precision mediump float;\n" +
                "uniform sampler2D u_Texture0;\n" +
                "varying vec2 v_TexCoord;\n" +
                "void main() {\n" +
                "    gl_FragColor = texture2D(u_Texture0, v_TexCoord);\n" +
                "}";
    }

    protected void onInit() {
    }

    protected void onDraw() {
    }

    /** A frame from source (an earlier node, or the group or input that feeds this one). */
    public void newFrameReady(Bitmap frame, EffectRenderTask source) {
        if (!initialized) {
            onInit();
            initialized = true;
        }
        onDraw();
        deliver(frame.copy(Bitmap.Config.ARGB_8888, false));
    }

    protected void deliver(Bitmap result) {
        for (EffectRenderTask target : new ArrayList<>(targets)) {
            target.newFrameReady(result, this);
        }
        if (callback != null) {
            callback.bitmapReady(result);
        }
    }
}
