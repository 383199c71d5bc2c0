/*
 * Adds procedural flame colour on top of the image, using smoothed hash noise on an 8 by 3 grid
 * plus a finer octave; the image is the only input.
 */
package app.filter;

import shader.ShaderFilterBase;

/**
 * Flames rising from the bottom edge: value noise stretched upward, strongest at the bottom and fading out by two
 * thirds of the height, added in fire colours over the image.
 */
public class FireFilter extends ShaderFilterBase {
    public FireFilter() {
        // flame = clamp(1.6n − 1.5(1 − y)). At y = 1 it is 1.6n, at y = 0.5 even full noise gives
        // only 0.85, and at y = 0 it is at most 0.1. The colour runs from orange at 0 to yellow at
        // 1 and is scaled by flame before adding, capped at 1.
        super("precision highp float;" +
                "uniform sampler2D inputImageTexture;" +
                "varying vec2 textureCoordinate;" +
                "varying vec2 resolution;" +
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
                "   float height = textureCoordinate.y;" +
                "   vec2 p = vec2(textureCoordinate.x * 8.0, height * 3.0);" +
                "   float n = 0.6 * noise(p) + 0.4 * noise(p * 2.3);" +
                "   float flame = clamp(n * 1.6 - (1.0 - height) * 1.5, 0.0, 1.0);" +
                "   vec3 fire = mix(vec3(0.9, 0.2, 0.0), vec3(1.0, 0.9, 0.3), flame);" +
                "   gl_FragColor = vec4(min(c.rgb + fire * flame, 1.0), c.a);" +
                "}");
    }
}
