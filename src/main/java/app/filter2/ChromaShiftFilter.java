package app.filter2;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Rainbow tint: a colour that runs through the spectrum along the diagonal of the image is blended over it at 35%, keeping the pixel's brightness.
 */
public class ChromaShiftFilter extends GPUImageFilter {

    public ChromaShiftFilter() {
        super(NO_FILTER_VERTEX_SHADER, "" +
                "precision highp float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "void main()\n" +
                "{\n" +
                "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    float t = (textureCoordinate.x + textureCoordinate.y) * 0.5;\n" +
                "    vec3 rainbow = clamp(abs(mod(t * 6.0 + vec3(0.0, 4.0, 2.0), 6.0) - 3.0) - 1.0, 0.0, 1.0);\n" +
                "    float luma = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n" +
                "    gl_FragColor = vec4(mix(c.rgb, rainbow * (0.5 + luma), 0.35), c.a);\n" +
                "}");
    }
}
