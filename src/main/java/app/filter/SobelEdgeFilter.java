/*
 * Shader filter that adds a Sobel gradient of luminance on top of the original image. The squared
 * gradient magnitude goes into green and a scaled copy goes into blue. edgeWidth is kept on the
 * Java side and uploaded on every draw, after onInit has found its uniform location.
 */
package app.filter;

import android.opengl.GLES20;

import shader.ShaderFilterBase;

public class SobelEdgeFilter extends ShaderFilterBase {

    /**
     * Scales both the sampling offsets and the Sobel weights. It must be nonzero, because the
     * shader divides by edgeWidth*2.
     */
    float edgeWidth = 1.0f;

    int edgeWidthLocation;

    @Override
    public void onInit() {
        super.onInit();
        edgeWidthLocation = GLES20.glGetUniformLocation(getProgram(), "edgeWidth");
    }

    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        setFloat(edgeWidthLocation, edgeWidth);
    }

    public void setEdgeWidth(float width) {
        this.edgeWidth = width;
    }

    public SobelEdgeFilter() {
        // lookup returns Rec. 709 luminance at the pixel offset (dx*d, dy*d), with y flipped.
        // Because iTime is fixed, d = sin(75)*0.5 + 1.5 is a constant between 1 and 2. With
        // edgeWidth 1 the weights form the standard -1,-2,-1 / 1,2,1 kernel. At 2, both offsets
        // and weights double, so g grows fourfold for the same luminance step.
        super("precision highp float;" +
                "uniform sampler2D inputImageTexture;" +
                "varying vec2 textureCoordinate;" +
                "varying vec2 resolution;" +
                "const float iTime = float(15.0);" +
                "uniform float edgeWidth;" +
                "float lookup(vec2 p, float dx, float dy, float d)" +
                "{" +
                "   vec2 uv = (p.xy + vec2(dx * d, dy * d)) * (1.0/resolution.xy);" +
                "   vec4 c = texture2D(inputImageTexture, vec2(uv.x, 1.0 -uv.y));" +
                "   return 0.2126*c.r + 0.7152*c.g + 0.0722*c.b;" +
                "}" +
                "void main()" +
                "{" +
                "   float edgeWidth_2 = edgeWidth*2.0;" +
                "   float d = sin(iTime * 5.0)*0.5 + 1.5;" +
                "   vec2 p = gl_FragCoord.xy;" +
                "   float gx = 0.0;" +
                "   gx += -edgeWidth * lookup(p, -edgeWidth, -edgeWidth, d);" +
                "   gx += -edgeWidth_2 * lookup(p, -edgeWidth,  0.0, d);" +
                "   gx += -edgeWidth * lookup(p, -edgeWidth,  edgeWidth, d);" +
                "   gx +=  edgeWidth * lookup(p,  edgeWidth, -edgeWidth, d);" +
                "   gx +=  edgeWidth_2 * lookup(p,  edgeWidth,  0.0, d);" +
                "   gx +=  edgeWidth * lookup(p,  edgeWidth,  edgeWidth, d);" +
                "   float gy = 0.0;" +
                "   gy += -edgeWidth * lookup(p, -edgeWidth, -edgeWidth, d);" +
                "   gy += -edgeWidth_2 * lookup(p,  0.0, -edgeWidth, d);" +
                "   gy += -edgeWidth * lookup(p,  edgeWidth, -edgeWidth, d);" +
                "   gy +=  edgeWidth * lookup(p, -edgeWidth,  edgeWidth, d);" +
                "   gy +=  edgeWidth_2 * lookup(p,  0.0,  edgeWidth, d);" +
                "   gy +=  edgeWidth * lookup(p,  edgeWidth,  edgeWidth, d);" +
                "   float g = gx*gx + gy*gy;" +
                "   float g2 = g * (sin(iTime) / edgeWidth_2 + 0.5);" +
                "   vec4 col = texture2D(inputImageTexture, textureCoordinate);" +
                "   col += vec4(0.0, g, g2, 0.0);" +
                "   gl_FragColor = col;" +
                "}");
    }
}
