/*
 * Stand-in for io.github.mthli.knife.KnifePart (the Knife rich-text editor, not served by a Maven
 * repository): a text range [start, end).
 */
package io.github.mthli.knife;

public class KnifePart {
    private final int start;
    private final int end;

    public KnifePart(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public boolean isValid() {
        return start < end;
    }
}
