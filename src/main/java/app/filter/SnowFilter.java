package app.filter;

import android.opengl.GLES20;

import shader.ShaderFilterBase;

/**
 * Snowfall over the image: the picture is split into 30-pixel cells and a cell holds a flake when its hash is below
 * density / 2, so density 0.1 fills 5% of the cells and 2.0 all of them. Flakes are soft white dots.
 */
public class SnowFilter extends ShaderFilterBase {

    int densityLocation;
    float density = 0.5f;

    public SnowFilter() {
        super("precision highp float;" +
                "uniform sampler2D inputImageTexture;" +
                "varying vec2 textureCoordinate;" +
                "varying vec2 resolution;" +
                "uniform float density;" +
                "float hash(vec2 p) {" +
                "   return fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453);" +
                "}" +
                "void main()" +
                "{" +
                "   vec4 c = texture2D(inputImageTexture, textureCoordinate);" +
                "   vec2 pixel = textureCoordinate * resolution / 30.0;" +
                "   vec2 cell = floor(pixel);" +
                "   float flake = 0.0;" +
                "   if (hash(cell) < density * 0.5) {" +
                "       vec2 centre = vec2(hash(cell + 1.3), hash(cell + 7.1)) * 0.6 + 0.2;" +
                "       float size = 0.08 + 0.12 * hash(cell + 3.7);" +
                "       flake = 1.0 - smoothstep(size * 0.5, size, length(fract(pixel) - centre));" +
                "   }" +
                "   gl_FragColor = vec4(mix(c.rgb, vec3(1.0), flake), c.a);" +
                "}");
    }

    @Override
    public void onInit() {
        super.onInit();
        densityLocation = GLES20.glGetUniformLocation(getProgram(), "density");
    }

    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        setFloat(densityLocation, density);
    }

    public void setDensity(float density) {
        this.density = density;
    }
}
