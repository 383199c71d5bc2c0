/*
 * Applies saturation, brightness and contrast to one texture in a single fragment shader. The
 * three values live in fields that setParameter fills by mapping preset values into shader ranges.
 * onInit looks up the uniform locations, and onDraw uploads the current values, so a change shows
 * on the next draw.
 */
package filter;

import android.opengl.GLES20;

import base.EffectRenderTask;

public class ColorAdjustFilter extends EffectRenderTask
{

    private int saturationLocation;
    private int contrastLocation;
    private int brightnessLocation;
    private float saturation;
    private float contrast;
    private float brightness;

    /**
     * Defaults are neutral: brightness adds 0, and contrast and saturation scale by 1, so the
     * shader leaves the rgb as it came in.
     */
    public ColorAdjustFilter()
    {
        brightness = 0.0f;
        contrast = 1.0f;
        saturation = 1.0f;
    }

    /**
     * Each key is tested on its own, unknown keys are ignored, and a null key throws. Worked
     * values: brightness 5 gives -0.3+0.3 = 0, saturation 10 gives 1.0, contrast 0 gives 0.5 and
     * contrast 10 gives 2.0.
     */
    @Override
    public void setParameter(String key, float value)
    {
        if(key.equals(FilterPreset.brightnessKey))
            brightness = -0.3f + 0.06f*value;
        if(key.equals(FilterPreset.saturationKey))
            saturation = 0.1f*value;
        if(key.equals(FilterPreset.contrastKey))
            contrast =0.5f + 0.15f*value;
    }

    @Override
    protected void onInit()
    {
        super.onInit();
        // The names must match the uniforms declared in getFragmentShader; a name GL cannot find
        // yields -1, and glUniform1f on -1 is ignored.
        saturationLocation = GLES20.glGetUniformLocation(programHandle, "u_Saturation");
        contrastLocation = GLES20.glGetUniformLocation(programHandle, "u_Contrast");
        brightnessLocation = GLES20.glGetUniformLocation(programHandle, "u_Brightness");
    }

    @Override
    protected void onDraw()
    {
        super.onDraw();
        GLES20.glUniform1f(saturationLocation, saturation);
        GLES20.glUniform1f(contrastLocation, contrast);
        GLES20.glUniform1f(brightnessLocation, brightness);
    }

    public void setSaturation(float s)
    {
        saturation = s;
    }

    @Override
    protected String getFragmentShader()
    {
        // Saturation mixes between the luminance grey and the color and is skipped at exactly 1.0.
        // Brightness is then added to rgb, and contrast scales around 0.5, so 0.7 with contrast
        // 2.0 becomes 0.9.
        return  "precision mediump float;\n" +
                "uniform sampler2D u_Texture0;\n" +
                "uniform float u_Saturation;\n" +
                "uniform float u_Contrast;\n" +
                "uniform float u_Brightness;\n" +
                "const vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
                "varying vec2 v_TexCoord;\n" +
                "void main(){\n" +
                "  vec4 lutColor = texture2D(u_Texture0,v_TexCoord);\n" +
                "  if (u_Saturation != 1.0)\n" +
                "  {\n" +
                "   float luminance = dot(lutColor.rgb, luminanceWeighting);\n" +
                "   vec3 greyScaleColor = vec3(luminance);\n" +
                "   lutColor = vec4(mix(greyScaleColor, lutColor.rgb, u_Saturation), lutColor.a);\n" +
                "  }\n" +
                "  vec4 br = vec4(u_Brightness, u_Brightness, u_Brightness, 1);\n" +
                "  lutColor = lutColor + br;\n" +
                "  gl_FragColor = vec4(((lutColor.rgb - vec3(0.5)) * u_Contrast + vec3(0.5)), lutColor.a);\n" +
                "}\n";
    }
}
