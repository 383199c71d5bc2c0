package app.data;

import android.opengl.GLES20;

import app.assets.StringCodec;
import app.effect.FilterFactory;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Runs one of the encoded effect shaders (see EncodedStrings). The slider's amount is sent as the "amount" uniform
 * before each draw; type tells the adjuster which range the slider covers.
 */
public class EncodedFilter extends GPUImageFilter {
    public final FilterFactory.FilterType type;
    private int amountLocation;
    private float amount;

    public EncodedFilter(FilterFactory.FilterType type, String encoded) {
        super(NO_FILTER_VERTEX_SHADER, StringCodec.decode(encoded));
        this.type = type;
    }

    @Override
    public void onInit() {
        super.onInit();
        amountLocation = GLES20.glGetUniformLocation(getProgram(), "amount");
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        setFloat(amountLocation, amount);
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }
}
