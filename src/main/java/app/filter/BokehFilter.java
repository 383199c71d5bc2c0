/*
 * Blurs each pixel by sampling 8 points on each of three rings around it and dividing the weighted
 * colour sum by the weight sum; alpha is set to 1.
 */
package app.filter;

import shader.ShaderFilterBase;

/**
 * Lens blur: the average of 24 samples on three rings (6, 8 and 10 pixels out), where bright samples weigh more, so
 * highlights spread into soft discs.
 */
public class BokehFilter extends ShaderFilterBase {
    public BokehFilter() {
        // The weight 1 + 4·luma⁴ makes white (luma 1) count 5 and mid grey (0.5) only 1.25.
        // Shifting the start angle by half a step per ring puts rings 1 and 3 at the same angles
        // and ring 2 between them.
        super("precision highp float;" +
                "uniform sampler2D inputImageTexture;" +
                "varying vec2 textureCoordinate;" +
                "varying vec2 resolution;" +
                "void main()" +
                "{" +
                "   vec3 sum = vec3(0.0);" +
                "   float total = 0.0;" +
                "   for (int ring = 1; ring <= 3; ring++) {" +
                "       for (int i = 0; i < 8; i++) {" +
                "           float a = 6.2831853 * (float(i) + 0.5 * float(ring)) / 8.0;" +
                "           vec2 offset = vec2(cos(a), sin(a)) * (4.0 + 2.0 * float(ring)) / resolution;" +
                "           vec3 c = texture2D(inputImageTexture, textureCoordinate + offset).rgb;" +
                "           float w = 1.0 + 4.0 * pow(dot(c, vec3(0.299, 0.587, 0.114)), 4.0);" +
                "           sum += c * w;" +
                "           total += w;" +
                "       }" +
                "   }" +
                "   gl_FragColor = vec4(sum / total, 1.0);" +
                "}");
    }
}
