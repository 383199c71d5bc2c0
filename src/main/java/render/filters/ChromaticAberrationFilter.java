/*
 * A GPUImage filter that samples the red, green and blue channels each at its own zoom around the
 * texture center, so the channels separate. onInit looks up the three uniform locations once the
 * program exists, and onDraw sends all three scale fields to the shader every frame. setScaleR is
 * the only setter: green stays at 1 and blue follows red.
 */
package render.filters;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class ChromaticAberrationFilter extends GPUImageFilter {

    private float scaleR = 1.0f;
    private float scaleG = 1.0f;
    private float scaleB = 1.0f;

    private int scaleRLocation;
    private int scaleGLocation;
    private int scaleBLocation;

    public ChromaticAberrationFilter() {
        // scaleCenter shifts the coordinate relative to 0.5, divides it by the scale and shifts it
        // back, so a scale above 1 samples closer to the center and enlarges that channel; for
        // scale 2, coordinate 0.9 becomes 0.7. A scale of exactly 0 passes the guard unchanged, so
        // the matrix becomes zero and only the center is sampled.
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                "precision highp float;\nvarying highp vec2 textureCoordinate;\n\nuniform sampler2D inputImageTexture;\n\nuniform float scaleR;\nuniform float scaleG;\nuniform float scaleB;\n//\u7f29\u653e\u6548\u679c\nvec2 scaleCenter(vec2 newTextureCoordinate, float scaleValueX, float scaleValueY){\n    vec2 scaleCenter = vec2(0.5);\n    if (scaleValueX != 0.0){\n        scaleValueX = 1.0/scaleValueX;\n    }\n    if (scaleValueY != 0.0){\n        scaleValueY = 1.0/scaleValueY;\n    }\n    newTextureCoordinate -= scaleCenter;\n    newTextureCoordinate = mat2(scaleValueX, 0.0, 0.0, scaleValueY) * newTextureCoordinate;\n    newTextureCoordinate += scaleCenter;\n    return newTextureCoordinate;\n}\nvec4 chromaticscale(vec2 newTextureCoordinate)\n{\n    vec4 cr = texture2D(inputImageTexture, scaleCenter(newTextureCoordinate, scaleR, scaleR));\n    vec4 cga = texture2D(inputImageTexture, scaleCenter(newTextureCoordinate, scaleG, scaleG));\n    vec4 cb = texture2D(inputImageTexture, scaleCenter(newTextureCoordinate, scaleB, scaleB));\n\n    cr.rgb *= vec3(255.0/255.0, 0.0, 0.0/255.0);\n    cga.rgb *= vec3(0.0, 1.0, 0.0);\n    cb.rgb *= vec3(0.0/255.0, 0.0/255.0, 255.0/255.0);\n\n    return vec4(cr.r+cga.r+cb.r, cr.g+cga.g+cb.g, cr.b+cga.b+cb.b, cr.a+cga.a+cb.a);\n}\n\nvoid main()\n{\n    gl_FragColor = chromaticscale(textureCoordinate);\n}");
    }

    @Override
    public void onDraw(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, vertexBuffer, textureBuffer);
        setFloat(scaleRLocation,scaleR);
        setFloat(scaleGLocation,scaleG);
        setFloat(scaleBLocation,scaleB);
    }

    @Override
    public void onInit() {
        super.onInit();
        scaleRLocation = GLES20.glGetUniformLocation(getProgram(), "scaleR");
        scaleGLocation = GLES20.glGetUniformLocation(getProgram(), "scaleG");
        scaleBLocation = GLES20.glGetUniformLocation(getProgram(), "scaleB");
    }

    public void setScaleR(float scaleR) {
        this.scaleR = scaleR;
        // blue channel is scaled inversely to red
        scaleB = 1.0f / scaleR;
        // Example: scaleR 1.25 gives scaleB 0.8, enlarging red and shrinking blue; scaleR 0 gives
        // Infinity for blue under float division.
        setFloat(scaleRLocation,scaleR);
        setFloat(scaleGLocation,scaleG);
        setFloat(scaleBLocation,scaleB);
    }
}
