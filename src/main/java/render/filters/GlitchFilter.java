/*
 * A GPUImage filter that draws a time-driven glitch, in which bands of the image shift sideways
 * and split into colour fringes whose pattern depends on the timer value. onInit looks up the
 * uniform locations after the program is built. onDraw sends the output size, the timer and fixed
 * GLITCH, swing and yStep values each frame, and setTimer is how the animation advances.
 */
package render.filters;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GlitchFilter extends GPUImageFilter {

    private float timer = 0;
    private int timerLocation;
    private int glitchLocation;
    private int swingLocation;
    private int yStepLocation;
    private int imageWidthLocation;
    private int imageHeightLocation;

    /**
     * The shader loop takes ten samples, adding ofs * t to uv.x in place each time, so the shift
     * builds up and totals 4.5 * ofs after all ten before clamping to 0..1. Each sample is
     * weighted by spectrum_offset(t): t 0 gives pure red, 0.5 pure green and 0.9 pure blue, and
     * dividing by the weight sum turns each channel into a weighted average of its samples. Output
     * alpha is always 1.
     */
    public GlitchFilter() {
        // Time is taken as mod(timer, 32.0), so timer 40 behaves like 8. rnd0 comes from time
        // truncated to steps of 1/swing, so with swing 5 the shift direction and band layout
        // change every 0.2 time units. ofs is 0.05 * r2 * GLITCH with a random sign, raised by up
        // to half again per pixel, so with GLITCH 0.1 it stays within 0.0075 of the width. uv.y
        // moves by 0.1 * r3 * GLITCH, where r3 lies between -0.1 and 0.1, so by at most 0.001.
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                "precision highp float;\nvarying vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\n\nuniform float timer;\nuniform float GLITCH;\nuniform float swing;\nuniform float yStep;\nuniform int inputWidth;\nuniform int inputHeight;\nint level = 0;\n\nhighp float sat(highp float t) {\n    return clamp(t, 0.0, 1.0);\n}\n\nhighp vec2 sat(highp vec2 t) {\n    return clamp(t, 0.0, 1.0);\n}\n\n//remaps inteval [a;b] to [0;1]\nhighp float remap(highp float t, highp float a, highp float b) {\n    return sat((t - a) / (b - a));\n}\n\n//note: /\\ t=[0;0.5;1], y=[0;1;0]\nhighp float linterp(highp float t) {\n    return sat(1.0 - abs(2.0 * t - 1.0));\n}\n\nhighp vec3 spectrum_offset(highp float t) {\n    highp float t0 = 3.0 * t - 1.5;\n    return clamp(vec3(-t0, 1.0 - abs(t0), t0), 0.0, 1.0);\n}\n\n//note: [0;1]\nhighp float rand(highp vec2 n) {\n    return fract(sin(dot(n.xy, vec2(12.9898, 78.233))) * 43758.5453);\n}\n\n//note: [-1;1]\nhighp float srand(highp vec2 n) {\n    return rand(n) * 2.0 - 1.0;\n}\n\nhighp float mytrunc(highp float x, highp float num_levels) {\n    return floor(x * num_levels) / num_levels;\n}\n\nhighp vec2 mytrunc(highp vec2 x, highp float num_levels) {\n    return floor(x * num_levels) / num_levels;\n}\n\nvoid main() {\n    // if (level == 0) {\n    //   GLITCH = 0.1;\n    // } else if (level == 1) {\n    //   GLITCH = 0.2;\n    // } else {\n    //   GLITCH = 0.2;\n    //   swing = 16.0;\n    //   yStep = 10.0;\n    // }\n    // float iTime = time;\n    highp vec2 iResolution = vec2(inputWidth,inputHeight);\n\n    highp float aspect = iResolution.x / iResolution.y;\n    highp vec2 uv = textureCoordinate;\n    //uv.y = 1.0 - uv.y;\n\n    highp float ITime = mod(timer, 32.0); // + modelmat[0].x + modelmat[0].z;\n\n    //float rdist = length( (uv - vec2(0.5,0.5))*vec2(aspect, 1.0) )/1.4;\n    //GLITCH *= rdist;\n\n    highp float gnm = sat(GLITCH);\n    highp float rnd0 = rand(mytrunc(vec2(ITime, ITime), swing));\n    highp float r0 = sat((1.0 - gnm) * 0.7 + rnd0);\n    highp float rnd1 = rand(vec2(mytrunc(uv.x, 10.0 * r0), ITime)); //horz\n    //float r1 = 1.0f - sat( (1.0f-gnm)*0.5f + rnd1 );\n    highp float r1 = 0.5 - 0.5 * gnm + rnd1;\n    r1 = 1.0 - max(0.0, ((r1 < 1.0) ? r1 : 0.9999999)); //note: weird ass bug on old drivers\n    highp float rnd2 = rand(vec2(mytrunc(uv.y, yStep * r1), ITime)); //vert\n    highp float r2 = sat(rnd2);\n\n    highp float rnd3 = rand(vec2(mytrunc(uv.y, 10.0 * r0), ITime));\n    highp float r3 = (1.0 - sat(rnd3 + 0.8)) - 0.1;\n\n    highp float pxrnd = rand(uv + ITime);\n\n    highp float ofs = 0.05 * r2 * GLITCH * (rnd0 > 0.5 ? 1.0 : -1.0);\n    ofs += 0.5 * pxrnd * ofs;\n\n    uv.y += 0.1 * r3 * GLITCH;\n\n    const int NUM_SAMPLES = 10;\n    const highp float RCP_NUM_SAMPLES_F = 1.0 / float(NUM_SAMPLES);\n\n    highp vec4 sum = vec4(0.0);\n    highp vec3 wsum = vec3(0.0);\n    for (int i = 0; i < NUM_SAMPLES; ++i) {\n        highp float t = float(i) * RCP_NUM_SAMPLES_F;\n        uv.x = sat(uv.x + ofs * t);\n        highp vec4 samplecol = texture2D(inputImageTexture, uv);\n        highp vec3 s = spectrum_offset(t);\n        samplecol.rgb = samplecol.rgb * s;\n        sum += samplecol;\n        wsum += s;\n    }\n    sum.rgb /= wsum;\n    sum.a *= RCP_NUM_SAMPLES_F;\n\n    //fragColor = vec4( sum.bbb, 1.0 ); return;\n\n    gl_FragColor.rgb = sum.rgb; // * outcol0.a;\n    gl_FragColor.a = 1.0;\n}");
    }

    @Override
    public void onDraw(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, vertexBuffer, textureBuffer);
        int imageWidth = getOutputWidth();
        int imageHeight = getOutputHeight();
        setInteger(imageHeightLocation,imageWidth);
        setInteger(imageWidthLocation,imageHeight);
        setFloat(timerLocation,timer);
        // Only the timer changes between frames; GLITCH, swing and yStep are written with the same
        // values on every draw.
        setFloat(glitchLocation,0.1f);
        setFloat(swingLocation,5);
        setFloat(yStepLocation,5);
    }

    @Override
    public void onInit() {
        super.onInit();
        imageWidthLocation = GLES20.glGetUniformLocation(getProgram(), "imageWidth");
        imageHeightLocation = GLES20.glGetUniformLocation(getProgram(), "imageHeight");
        timerLocation = GLES20.glGetUniformLocation(getProgram(), "timer");
        glitchLocation = GLES20.glGetUniformLocation(getProgram(), "GLITCH");
        swingLocation = GLES20.glGetUniformLocation(getProgram(), "swing");
        yStepLocation = GLES20.glGetUniformLocation(getProgram(), "yStep");
    }

    /**
     * Stores the value so that the next onDraw resends it; nothing in this class changes it, so
     * the caller must advance it for the glitch to move.
     */
    public void setTimer(float timer) {
        this.timer = timer;
        setFloat(timerLocation,timer);
    }
}
