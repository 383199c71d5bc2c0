package common;

import android.graphics.Matrix;

import java.util.UUID;

/**
 * One step of the editor's undo history: the cache keys of its bitmaps and the layer placement and
 * names. A new snapshot has a fresh bitmap key; the other layers are only part of it once their
 * newXKey has been called (hasX).
 */
public class EditSnapshot {
    public String bitmapKey, originalKey, foregroundKey, skyKey;
    public boolean hasOriginal, hasForeground, hasSky;
    public Matrix foregroundMatrix = new Matrix();
    public Matrix backgroundMatrix, backgroundImageMatrix;
    public String backgroundName, skyName, skyEffect;

    public EditSnapshot() {
        bitmapKey = newKey();
    }

    public EditSnapshot(EditSnapshot other) {
        bitmapKey = other.bitmapKey;
        originalKey = other.originalKey;
        foregroundKey = other.foregroundKey;
        skyKey = other.skyKey;
        hasOriginal = other.hasOriginal;
        hasForeground = other.hasForeground;
        hasSky = other.hasSky;
        foregroundMatrix = copy(other.foregroundMatrix);
        backgroundMatrix = copy(other.backgroundMatrix);
        backgroundImageMatrix = copy(other.backgroundImageMatrix);
        backgroundName = other.backgroundName;
        skyName = other.skyName;
        skyEffect = other.skyEffect;
    }

    public void newOriginalKey() {
        originalKey = newKey();
        hasOriginal = true;
    }

    public void newForegroundKey() {
        foregroundKey = newKey();
        hasForeground = true;
    }

    public void newSkyKey() {
        skyKey = newKey();
        hasSky = true;
    }

    /** Takes the layer placement and names of the state as they are now. */
    public void capture(ImageState state) {
        foregroundMatrix = copy(state.getForegroundMatrix());
        backgroundMatrix = copy(state.getBackgroundMatrix());
        backgroundImageMatrix = copy(state.getBackgroundImageMatrix());
        backgroundName = state.getBackgroundName();
        skyName = state.getSkyName();
        skyEffect = state.getSkyEffect();
    }

    private static Matrix copy(Matrix matrix) {
        return matrix == null ? null : new Matrix(matrix);
    }

    private static String newKey() {
        return UUID.randomUUID().toString();
    }
}
