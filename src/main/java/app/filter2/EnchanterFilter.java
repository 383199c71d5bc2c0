package app.filter2;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Dreamy glow: colours are saturated by half again and the bright parts bloom, lifted toward a soft pink.
 */
public class EnchanterFilter extends GPUImageFilter {

    public EnchanterFilter() {
        super(NO_FILTER_VERTEX_SHADER, "" +
                "precision highp float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "void main()\n" +
                "{\n" +
                "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    float luma = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n" +
                "    vec3 saturated = mix(vec3(luma), c.rgb, 1.5);\n" +
                "    vec3 glow = vec3(1.0, 0.85, 0.9) * smoothstep(0.5, 1.0, luma);\n" +
                "    gl_FragColor = vec4(clamp(saturated + glow * 0.4, 0.0, 1.0), c.a);\n" +
                "}");
    }
}
