package effects;

/**
 * An artwork of the art-style strip: its title and its image file under the art folder (empty for
 * the "None" and "Premium Gallery" entries).
 */
public class EffectItem {
    private final String title;
    private final String fileName;

    public EffectItem(String title, String fileName) {
        this.title = title;
        this.fileName = fileName;
    }

    public String getTitle() {
        return title;
    }

    public String getFileName() {
        return fileName;
    }
}
