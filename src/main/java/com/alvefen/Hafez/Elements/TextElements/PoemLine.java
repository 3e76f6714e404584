/*
 * Poem line that adds nothing to LineBase beyond its constructor.
 */
package com.alvefen.Hafez.Elements.TextElements;

public class PoemLine extends LineBase {
    public PoemLine(int lid, TPageBase Container) {
        super(lid, Container);
    }
}
