package base;

/**
 * A node whose fragment shader is given as text.
 */
public class ShaderFilter extends EffectRenderTask {
    private String shaderSource;

    public void setShaderSource(String shaderSource) {
        this.shaderSource = shaderSource;
    }

    @Override
    protected String getFragmentShader() {
        return shaderSource != null ? shaderSource : super.getFragmentShader();
    }
}
