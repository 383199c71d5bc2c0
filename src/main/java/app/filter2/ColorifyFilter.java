package app.filter2;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Two-tone colouring: the pixel's luminance runs from deep blue in the shadows to warm orange in the highlights.
 */
public class ColorifyFilter extends GPUImageFilter {

    public ColorifyFilter() {
        super(NO_FILTER_VERTEX_SHADER, "" +
                "precision highp float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "void main()\n" +
                "{\n" +
                "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    float luma = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n" +
                "    gl_FragColor = vec4(mix(vec3(0.1, 0.15, 0.45), vec3(1.0, 0.75, 0.4), luma), c.a);\n" +
                "}");
    }
}
