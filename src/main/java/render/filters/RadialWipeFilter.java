/*
 * A GPUImage filter that blacks out a wedge of the image swept around its center as progress
 * changes. onInit looks up the uniforms after the program is built. onDraw sends the output size,
 * the current progress and reverse set to 1 each frame, so the shader always takes its reverse
 * branch. setProgress stores the value that the next draw sends.
 */
package render.filters;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class RadialWipeFilter extends GPUImageFilter {

    private int inputWidthLocation;
    private int inputHeightLocation;
    private int progressLocation;
    private int reverseLocation;

    private float progress = 0;

    public RadialWipeFilter() {
        // Each pixel's angle is measured from the vector pointing from the center to the middle of
        // the texture's y = 0 edge. acos gives 0 to 180, and pixels with x above 0.5 are mirrored
        // to 360 minus that, so angles run the full circle. In the reverse branch a pixel keeps
        // its colour only while its angle is below (1 - progress) * 360. For example, progress
        // 0.25 gives 270, which blacks out the 90 degrees on the x > 0.5 side next to that vector,
        // and progress 1 gives 0, which no angle is below.
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                "precision highp float;\nvarying vec2 textureCoordinate;\n\nuniform sampler2D inputImageTexture;\n//uniform sampler2D inputImageTexture2;\nuniform int inputWidth;\nuniform int inputHeight;\nuniform float progress;\nuniform bool reverse;//true \u4e3a\u987a\u65f6\u9488 false \u4e3a\u9006\u65f6\u9488\nvoid main()\n{\n    vec2 t_screen_size = vec2(inputWidth, inputHeight);\n    vec2 t_real_uv = textureCoordinate*t_screen_size;\n    vec2 t_center = 0.5*t_screen_size;\n    vec2 v_start = vec2(0.5*t_screen_size.x, 0.0)-t_center;\n    vec2 v_end = t_real_uv - t_center;\n    float t_cos_theta = dot(v_start, v_end)/(length(v_start)*length(v_end));\n    float t_theta = degrees(acos(t_cos_theta));\n    if (textureCoordinate.x>0.5)\n    {\n        t_theta = 360.0-t_theta;\n    }\n\n    if(reverse){\n        float t_angle_threshold = (1.0 - progress)*360.0;\n        if (t_theta<t_angle_threshold){\n            gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n        } else {\n            //    gl_FragColor = texture2D(inputImageTexture2, textureCoordinate);\n            gl_FragColor = vec4(0.0, 0.0, 0.0, 1.0);\n        }\n    }else{\n        float t_angle_threshold = progress*360.0;\n        if (t_theta<t_angle_threshold){\n            //    gl_FragColor = texture2D(inputImageTexture2, textureCoordinate);\n            gl_FragColor = vec4(0.0, 0.0, 0.0, 1.0);\n        } else {\n            gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n        }\n    }\n}");
    }

    @Override
    public void onDraw(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, vertexBuffer, textureBuffer);
        int imageWidth = getOutputWidth();
        int imageHeight = getOutputHeight();
        setInteger(inputWidthLocation, imageWidth);
        setInteger(inputHeightLocation, imageHeight);
        setFloat(progressLocation, progress);
        setInteger(reverseLocation, 1);
    }

    @Override
    public void onInit() {
        super.onInit();
        inputWidthLocation = GLES20.glGetUniformLocation(getProgram(), "inputWidth");
        inputHeightLocation = GLES20.glGetUniformLocation(getProgram(), "inputHeight");
        progressLocation = GLES20.glGetUniformLocation(getProgram(), "progress");
        reverseLocation = GLES20.glGetUniformLocation(getProgram(), "reverse");
    }

    public void setProgress(float progress) {
        this.progress = progress;
        setFloat(progressLocation, progress);
    }
}
