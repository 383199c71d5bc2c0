/*
 * Maps a sticker page index to one AssetCatalog category list. The page method does the mapping,
 * and each ordinal method calls it with a fixed index, so reordering a case moves that category
 * for every caller.
 */
package common;

import java.util.List;

import app.assets.AssetCatalog;

/** AssetCatalog's sticker categories as the photo editor's twenty sticker pages, in tab order. */
public final class StickerAssets extends AssetCatalog {

    /**
     * The constructor is private, so the class is used only through its static methods, including
     * the inherited category getters.
     */
    private StickerAssets() {
    }

    /** The asset paths of page index (0 to 19). */
    public static List page(int index) {
        // Any index outside 0 to 18, including negative values and anything above 19, falls to the
        // default and returns the random category, so index 19 and out-of-range indexes give the
        // same list.
        switch (index) {
            // The case order sets the tab order: index 0 gives the emoji list and index 18 the
            // women's accessories.
            case 0: return getEmojiImages();
            case 1: return getLoveImages();
            case 2: return getAnimalImages();
            case 3: return getDogImages();
            case 4: return getFlowerImages();
            case 5: return getFoodImages();
            case 6: return getChristmasImages();
            case 7: return getTextImages();
            case 8: return getBoomImages();
            case 9: return getNeonImages();
            case 10: return getNotificationImages();
            case 11: return getRibbonImages();
            case 12: return getFlagImages();
            case 13: return getGlassesImages();
            case 14: return getHatImages();
            case 15: return getEarImages();
            case 16: return getEyeImages();
            case 17: return getMaleAccessoryImages();
            case 18: return getWomenAccessoryImages();
            default: return getRandomImages();
        }
    }

    /**
     * firstPageStickers passes 0, and each following ordinal method passes one more, up to
     * twentiethPageStickers with 19.
     */
    public static List firstPageStickers() {
        return page(0);
    }

    public static List secondPageStickers() {
        return page(1);
    }

    public static List thirdPageStickers() {
        return page(2);
    }

    public static List fourthPageStickers() {
        return page(3);
    }

    public static List fifthPageStickers() {
        return page(4);
    }

    public static List sixthPageStickers() {
        return page(5);
    }

    public static List seventhPageStickers() {
        return page(6);
    }

    public static List eighthPageStickers() {
        return page(7);
    }

    public static List ninthPageStickers() {
        return page(8);
    }

    public static List tenthPageStickers() {
        return page(9);
    }

    public static List eleventhPageStickers() {
        return page(10);
    }

    public static List twelfthPageStickers() {
        return page(11);
    }

    public static List thirteenthPageStickers() {
        return page(12);
    }

    public static List fourteenthPageStickers() {
        return page(13);
    }

    public static List fifteenthPageStickers() {
        return page(14);
    }

    public static List sixteenthPageStickers() {
        return page(15);
    }

    public static List seventeenthPageStickers() {
        return page(16);
    }

    public static List eighteenthPageStickers() {
        return page(17);
    }

    public static List nineteenthPageStickers() {
        return page(18);
    }

    public static List twentiethPageStickers() {
        return page(19);
    }
}
