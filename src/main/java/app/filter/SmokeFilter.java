/*
 * Overlays a grey haze built from hash-based value noise, with intensity as the one adjustable
 * uniform.
 */
package app.filter;

import android.opengl.GLES20;

import shader.ShaderFilterBase;

/**
 * Drifting smoke: three octaves of value noise give a grey haze that is mixed over the image by up to intensity,
 * so 0 leaves the image clear.
 */
public class SmokeFilter extends ShaderFilterBase {

    /**
     * The uniform location is valid only after onInit; intensity defaults to half strength.
     */
    int intensityLocation;
    float intensity = 0.5f;

    public SmokeFilter() {
        // The octave weights 0.5, 0.3 and 0.2 sum to 1, keeping n in 0..1. smoothstep leaves n ≤
        // 0.3 clear and makes n ≥ 0.8 full, so n = 0.55 at the default intensity 0.5 mixes a
        // quarter of the way toward grey 0.8.
        super("precision highp float;" +
                "uniform sampler2D inputImageTexture;" +
                "varying vec2 textureCoordinate;" +
                "varying vec2 resolution;" +
                "uniform float intensity;" +
                "float hash(vec2 p) {" +
                "   return fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453);" +
                "}" +
                "float noise(vec2 p) {" +
                "   vec2 i = floor(p);" +
                "   vec2 f = fract(p);" +
                "   f = f * f * (3.0 - 2.0 * f);" +
                "   return mix(mix(hash(i), hash(i + vec2(1.0, 0.0)), f.x)," +
                "              mix(hash(i + vec2(0.0, 1.0)), hash(i + vec2(1.0, 1.0)), f.x), f.y);" +
                "}" +
                "void main()" +
                "{" +
                "   vec4 c = texture2D(inputImageTexture, textureCoordinate);" +
                "   vec2 p = textureCoordinate * 4.0;" +
                "   float n = 0.5 * noise(p) + 0.3 * noise(p * 2.0) + 0.2 * noise(p * 4.0);" +
                "   float smoke = smoothstep(0.3, 0.8, n) * intensity;" +
                "   gl_FragColor = vec4(mix(c.rgb, vec3(0.8), smoke), c.a);" +
                "}");
    }

    @Override
    public void onInit() {
        super.onInit();
        // The location is looked up only after the base class has linked the program.
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
    }

    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        // The value is sent before every draw, so setIntensity shows on the next render without
        // re-initialising.
        setFloat(intensityLocation, intensity);
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }
}
