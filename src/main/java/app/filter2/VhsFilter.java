package app.filter2;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Video-tape look: red and blue are pulled 0.4% apart sideways, every other 2-pixel band of rows is darkened, and colours are slightly washed out.
 */
public class VhsFilter extends GPUImageFilter {

    public VhsFilter() {
        super(NO_FILTER_VERTEX_SHADER, "" +
                "precision highp float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "void main()\n" +
                "{\n" +
                "    vec2 uv = textureCoordinate;\n" +
                "    float r = texture2D(inputImageTexture, uv + vec2(0.004, 0.0)).r;\n" +
                "    vec4 c = texture2D(inputImageTexture, uv);\n" +
                "    float b = texture2D(inputImageTexture, uv - vec2(0.004, 0.0)).b;\n" +
                "    vec3 col = vec3(r, c.g, b);\n" +
                "    col = mix(vec3(dot(col, vec3(0.299, 0.587, 0.114))), col, 0.8);\n" +
                "    float line = mod(floor(gl_FragCoord.y / 2.0), 2.0);\n" +
                "    gl_FragColor = vec4(col * (1.0 - 0.15 * line), c.a);\n" +
                "}");
    }
}
