package render.filters;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Red-cyan anaglyph: red is taken from a sample 1% to the left, green and blue from a sample 1% to the right.
 */
public class Fake3DFilter extends GPUImageFilter {

    public Fake3DFilter() {
        super(NO_FILTER_VERTEX_SHADER, "" +
                "precision highp float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "void main()\n" +
                "{\n" +
                "    vec4 left = texture2D(inputImageTexture, textureCoordinate - vec2(0.01, 0.0));\n" +
                "    vec4 right = texture2D(inputImageTexture, textureCoordinate + vec2(0.01, 0.0));\n" +
                "    gl_FragColor = vec4(left.r, right.g, right.b, 1.0);\n" +
                "}");
    }
}
