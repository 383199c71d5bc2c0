package render.filters;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * "Soul out of the body": a copy of the image enlarged 1.2 times about the centre is laid over it at 40% opacity.
 */
public class SoulScaleFilter extends GPUImageFilter {

    public SoulScaleFilter() {
        super(NO_FILTER_VERTEX_SHADER, "" +
                "precision highp float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "void main()\n" +
                "{\n" +
                "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    vec4 soul = texture2D(inputImageTexture, (textureCoordinate - 0.5) / 1.2 + 0.5);\n" +
                "    gl_FragColor = mix(c, soul, 0.4);\n" +
                "}");
    }
}
