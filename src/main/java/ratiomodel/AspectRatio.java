package ratiomodel;

/**
 * A crop ratio x:y; 10:10 stands for free cropping.
 */
public class AspectRatio {
    private final int ratioX;
    private final int ratioY;

    public AspectRatio(int ratioX, int ratioY) {
        this.ratioX = ratioX;
        this.ratioY = ratioY;
    }

    public int getRatioX() {
        return ratioX;
    }

    public int getRatioY() {
        return ratioY;
    }
}
