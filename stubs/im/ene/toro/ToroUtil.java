// Stand-in for toro 3's ToroUtil: the visible share of a player's view.
package im.ene.toro;

import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewParent;

public final class ToroUtil {

    private ToroUtil() {
    }

    /** The fraction (0..1) of the player view's area that is visible on screen. */
    public static float visibleAreaOffset(@NonNull ToroPlayer player, ViewParent parent) {
        View view = player.getPlayerView();
        Rect drawRect = new Rect();
        view.getDrawingRect(drawRect);
        int drawArea = drawRect.width() * drawRect.height();
        Rect visibleRect = new Rect();
        boolean visible = view.getGlobalVisibleRect(visibleRect, new Point());
        if (!visible || drawArea <= 0) {
            return 0f;
        }
        return visibleRect.width() * visibleRect.height() / (float) drawArea;
    }
}
