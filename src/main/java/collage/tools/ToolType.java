/*
 * Names each tool a menu row can select; both adapters hand these values to their listeners, and
 * NONE is added to neither list.
 */
package collage.tools;

public enum ToolType {
    NONE,
    BRUSH,
    TEXT,
    FILTER,
    EFFECT,
    CROP,
    STICKER,
    ADJUST,
    OVERLAY,

    FIT,
    SPLASH,
    BLUR,
    MOSAIC,

    LAYOUT,
    BORDER,
    RATIO,
    BACKGROUND, // Collage

    ROTATE,
    H_FLIP,
    V_FLIP,
    SWAP,
    PIECE,
    COLOR,
    MOVE_UP,
    MOVE_DOWN,
    MOVE_LEFT,
    MOVE_RIGHT,
    REMOVE,
    ZOOM_IN,
    ZOOM_OUT,

    STYLE_TRANSFER,
    REPLACE_BG,
    DOUBLE_EXPOSURE,
    WINGS,
    REPLACE_SKY,
    PARTY_MIX,
    PREMIUM_STICKER
}
