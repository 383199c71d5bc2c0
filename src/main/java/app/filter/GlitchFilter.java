/*
 * Shader filter that fakes a digital glitch. It picks pseudo-random horizontal offsets per column
 * block and row block, then smears each texel along x by averaging numSamples taps, each tinted
 * with a red-to-green-to-blue spectrum weight. The sample count is the only uniform. onInit looks
 * up its location after the base program is built, and onDrawArraysPre sends the stored value
 * before every draw, so setNumSamples takes effect on the next frame.
 */
package app.filter;

import android.opengl.GLES20;

import shader.ShaderFilterBase;

public class GlitchFilter extends ShaderFilterBase {
    public GlitchFilter() {
        // time is the constant mod(500, 32)/110 = 20/110 ≈ 0.18 and GLITCH is 0.3, so the block
        // pattern never changes between frames. ofs is 0.015*r2, with its sign taken from rnd0,
        // and pxrnd can grow it by up to half again. uv.x accumulates ofs*t on each tap, so with
        // 20 samples the last tap is shifted by ofs*0.05*(0+1+...+19) = 9.5*ofs. Before the 1/2.2
        // power, spectrum_offset(0) is pure red and spectrum_offset(0.5) is pure green. Dividing
        // by wsum keeps the colour balance, and alpha is averaged over numSamples.
        super( "precision highp float;"+
                "uniform sampler2D inputImageTexture;" +
                "varying vec2 textureCoordinate;" +
                "varying vec2 resolution;" +
                "uniform int numSamples;"+
                "\n" +
                "float sat( float t ) {" +
                "   return clamp( t, 0.0, 1.0 );" +
                "}" +
                "" +
                "vec2 sat( vec2 t ) {" +
                "   return clamp( t, 0.0, 1.0 );" +
                "}" +
                "" +
                "float remap  ( float t, float a, float b ) {" +
                "    return sat( (t - a) / (b - a) );" +
                "}" +
                "" +
                "float linterp( float t ) {" +
                "    return sat( 1.0 - abs( 2.0*t - 1.0 ) );" +
                "}" +
                "" +
                "vec3 spectrum_offset( float t ) {" +
                "   vec3 ret;" +
                "   float lo = step(t,0.5);" +
                "   float hi = 1.0-lo;" +
                "   float w = linterp( remap( t, 1.0/6.0, 5.0/6.0 ) );" +
                "   float neg_w = 1.0-w;" +
                "   ret = vec3(lo,1.0,hi) * vec3(neg_w, w, neg_w);" +
                "   return pow( ret, vec3(1.0/2.2) );" +
                "}" +
                "" +
                "float rand( vec2 n ) {" +
                "    return fract(sin(dot(n.xy, vec2(12.9898, 78.233)))* 43758.5453);" +
                "}" +
                "" +
                "float srand( vec2 n ) {" +
                "   return rand(n) * 2.0 - 1.0;" +
                "}" +
                "" +
                "float mytrunc( float x, float num_levels )" +
                "{" +
                "    return floor(x*num_levels) / num_levels;" +
                "}" +
                "vec2 mytrunc( vec2 x, float num_levels )" +
                "{" +
                "    return floor(x*num_levels) / num_levels;" +
                "}" +
                "" +
                "void main()" +
                "{" +
                "   vec2 uv = textureCoordinate;" +
                "   float time = mod(5.0*100.0, 32.0)/110.0;" +
                "   float GLITCH = 0.1 + 0.2;" +
                "" +
                "   float gnm = sat( GLITCH );" +
                "   float rnd0 = rand( mytrunc( vec2(time, time), 6.0 ) );" +
                "   float r0 = sat((1.0-gnm)*0.7 + rnd0);" +
                "   float rnd1 = rand( vec2(mytrunc( uv.x, 10.0*r0 ), time) );" +
                "   float r1 = 0.5 - 0.5 * gnm + rnd1;" +
                "   r1 = 1.0 - max( 0.0, ((r1<1.0) ? r1 : 0.9999999) );" +
                "   float rnd2 = rand( vec2(mytrunc( uv.y, 40.0*r1 ), time) );" +
                "   float r2 = sat( rnd2 );" +
                "   float rnd3 = rand( vec2(mytrunc( uv.y, 10.0*r0 ), time) );" +
                "   float r3 = (1.0-sat(rnd3+0.8)) - 0.1;" +
                "   float pxrnd = rand( uv + time );" +
                "" +
                "   float ofs = 0.05 * r2 * GLITCH * ( rnd0 > 0.5 ? 1.0 : -1.0 );" +
                "   ofs += 0.5 * pxrnd * ofs;" +
                "" +
                "   uv.y += 0.1 * r3 * GLITCH;" +
                "" +
                "   float RCP_NUM_SAMPLES_F = 1.0 / float(numSamples);" +
                "" +
                "   vec4 sum = vec4(0.0);" +
                "   vec3 wsum = vec3(0.0);" +
                "   for( int i=0; i<40; ++i )" +
                "   {" +
                "       if( i>=numSamples ) break;" +
                "       float t = float(i) * RCP_NUM_SAMPLES_F;" +
                "       uv.x = sat( uv.x + ofs * t );" +
                "       vec4 samplecol = texture2D(inputImageTexture, uv);" +
                "       vec3 s = spectrum_offset( t );" +
                "       samplecol.rgb = samplecol.rgb * s;" +
                "       sum += samplecol;" +
                "       wsum += s;" +
                "   }" +
                "   sum.rgb /= wsum;" +
                "   sum.a *= RCP_NUM_SAMPLES_F;" +
                "   gl_FragColor = sum;" +
                "}");
    }

    int numSamplesLocation;
    /**
     * Default tap count, sent to the shader on each draw.
     */
    int numSamples = 20;

    @Override
    public void onInit() {
        super.onInit();
        numSamplesLocation = GLES20.glGetUniformLocation(getProgram(), "numSamples");
    }

    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        setInteger(numSamplesLocation, numSamples);
    }

    /**
     * 1 to 40 (the adjuster's range): GLSL ES 2.0 loops need a constant bound, so the shader runs to
     * 40 and stops after numSamples taps.
     */
    public void setNumSamples(int numSamples) {
        // Values above 40 still set the step to 1/numSamples, so only 40 taps run and the smear
        // covers 40/numSamples of its span. Values below 1 run no taps and leave wsum at zero.
        this.numSamples = numSamples;
    }
}
