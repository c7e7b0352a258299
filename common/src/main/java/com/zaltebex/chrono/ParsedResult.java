package com.zaltebex.chrono;

import com.zaltebex.chrono.parser.ParserAbstract;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * One date expression found in a text: where it is (index, text), its start and (for a range or
 * duration) end, and the class names of the parsers that produced it (tags). When a date and a
 * time that stand apart in the text were joined, textBetween holds the words between them.
 */
public class ParsedResult {

    public int index;
    public String text;
    public String textBetween;
    public ParsedDateComponent start = new ParsedDateComponent();
    public ParsedDateComponent end;
    public Set<String> tags = new LinkedHashSet<>();

    public ParsedResult() {
    }

    /**
     * A result found by parser at index, tagged with the parser's class name.
     */
    public ParsedResult(ParserAbstract parser, int index, String text) {
        this.index = index;
        this.text = text;
        if (parser != null) {
            tags.add(parser.getClass().getName());
        }
    }

    /**
     * Index just past the expression.
     */
    public int endIndex() {
        return index + (text != null ? text.length() : 0);
    }

    @Override
    public String toString() {
        return "ParsedResult{index=" + index + ", text='" + text + "', start=" + start + ", end=" + end
                + ", tags=" + tags + "}";
    }
}
