/*
 * Turns an image into a black-and-white comic look. The color adjust runs first, then a multi-pass
 * sampling filter, then an edge shader whose output is the group's. Every parameter goes to the
 * color adjust, so brightness, contrast and saturation change the image before edges and tones are
 * found.
 */
package filter;

import base.FilterGroup;
import base.ShaderFilter;
import sampling.MultiPassFilter;

public class ComicEdgeGroup extends FilterGroup
{
    ColorAdjustFilter colorAdjust;

    public ComicEdgeGroup()
    {
        colorAdjust = new ColorAdjustFilter();
        MultiPassFilter passFilter = new MultiPassFilter(1,1.0f);
        ShaderFilter edgeShader = new ShaderFilter();
        // The shader samples a 3x3 neighbourhood with steps of 1/720. It takes the difference of
        // the rows at y-dy and y+dy and of the columns at x-dx and x+dx, and draws black where any
        // channel of the gradient length passes 0.5. Otherwise the centre luminance picks a tone:
        // below 0.25 gives 20/255, 0.25 to 0.4 gives diagonal stripes, and anything higher gives
        // white. The weights sum to 1.0, so stripe gray is 1-cos(dot(p,dir)), which is light (220)
        // where the cosine is below 0.5.
        edgeShader.setShaderSource("precision mediump float;\n" +
                "uniform sampler2D a_TexCoord;\n" +
                "varying vec2 v_TexCoord;\n" +
                "\n" +
                "\n" +
                "const vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
                "\n" +
                "vec3 StripsPattern(vec2 position)\n" +
                "{\n" +
                "vec2 p = (position - 0.5) * 500.;\n" +
                "\n" +
                "float angle = 0.7;\n" +
                "vec2 direction = vec2(cos(angle), sin(angle));\n" +
                "\n" +
                "float brightness = cos(dot(p, direction));\n" +
                "vec3 color = vec3(1.-brightness);\n" +
                "\n" +
                "\n" +
                "float gray = dot(color, W);\n" +
                "if(gray > 0.5)\n" +
                "return vec3(220./255., 220./255., 220./255.);\n" +
                "else\n" +
                "return vec3(120./255., 120./255., 120./255.);\n" +
                "}\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "vec3 color;\t\n" +
                "\n" +
                "//find the edge and draw\n" +
                "vec3 border;\t\n" +
                "float dx = 1./720.;\n" +
                "float dy = 1./720.;\n" +
                "vec3 sample0 = texture2D(a_TexCoord, vec2(v_TexCoord.x - dx, v_TexCoord.y + dy)).rgb;\n" +
                "vec3 sample1 = texture2D(a_TexCoord, vec2(v_TexCoord.x - dx, v_TexCoord.y)).rgb;\n" +
                "vec3 sample2 = texture2D(a_TexCoord, vec2(v_TexCoord.x - dx, v_TexCoord.y - dy)).rgb;\n" +
                "vec3 sample3 = texture2D(a_TexCoord, vec2(v_TexCoord.x, v_TexCoord.y + dy)).rgb;\n" +
                "vec3 sample4 = texture2D(a_TexCoord, vec2(v_TexCoord.x, v_TexCoord.y)).rgb;\n" +
                "vec3 sample5 = texture2D(a_TexCoord, vec2(v_TexCoord.x, v_TexCoord.y - dy)).rgb;\n" +
                "vec3 sample6 = texture2D(a_TexCoord, vec2(v_TexCoord.x + dx, v_TexCoord.y + dy)).rgb;\n" +
                "vec3 sample7 = texture2D(a_TexCoord, vec2(v_TexCoord.x + dx, v_TexCoord.y)).rgb;\n" +
                "vec3 sample8 = texture2D(a_TexCoord, vec2(v_TexCoord.x + dx, v_TexCoord.y - dy)).rgb;\n" +
                "\n" +
                "vec3 horizEdge = sample2 + sample5 + sample8 - (sample0 + sample3 + sample6);\n" +
                "vec3 vertEdge = sample0 + sample1 + sample2 - (sample6 + sample7 + sample8);\n" +
                "\n" +
                "border = sqrt((horizEdge * horizEdge) + (vertEdge * vertEdge));\n" +
                "\n" +
                "float gray = dot(sample4, W);\n" +
                "\n" +
                "if (border.r > 0.5 || border.g > 0.5 || border.b > 0.5){\n" +
                "color = vec3(0.0) ;\n" +
                "}else{\n" +
                "if(gray < 0.25)\n" +
                "color = vec3(20./255., 20./255., 20./255.);\n" +
                "else if(gray >= 0.25 && gray < 0.4)\n" +
                "color = StripsPattern(v_TexCoord);\n" +
                "else\n" +
                "color = vec3(1.);\n" +
                "}\n" +
                "\n" +
                "gl_FragColor = vec4(color, 1.0);\n" +
                "}");
        // Only the color adjust takes the group's input; the other two are fed through addTarget.
        colorAdjust.addTarget(passFilter);
        passFilter.addTarget(edgeShader);
        edgeShader.addTarget(this);
        registerInitialFilter(colorAdjust);
        registerFilter(passFilter);
        registerTerminalFilter(edgeShader);
    }

    /**
     * Every key, known or not, goes to the color adjust, which ignores any key it does not test.
     */
    @Override
    public void setParameter(String key, float value)
    {
        colorAdjust.setParameter(key,value);
    }
}
