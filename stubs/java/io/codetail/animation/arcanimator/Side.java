// Stand-in for the arcanimator library (io.codetail.animation.arcanimator), not served by any registry,
// which material-sheet-fab uses to move its button.
package io.codetail.animation.arcanimator;

/** Stand-in for the arcanimator library (not served), which material-sheet-fab uses: the side the arc bends to. */
public enum Side {
    LEFT, RIGHT
}
