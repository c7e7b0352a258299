package com.zaltebex.chrono.parser;

import com.zaltebex.chrono.ChronoOption;
import com.zaltebex.chrono.ParsedResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A parser for one kind of date expression: pattern() finds candidates, extract() turns a match
 * into a result (or null to drop it). execute() runs it over a whole text; the search goes on
 * after each result's text.
 */
public abstract class ParserAbstract {

    private Pattern mPattern;

    protected abstract Pattern pattern();

    protected abstract ParsedResult extract(String text, Date refDate, Matcher matcher, ChronoOption option);

    public List<ParsedResult> execute(String text, Date refDate, ChronoOption option) {
        List<ParsedResult> results = new ArrayList<>();
        if (text == null || text.isEmpty()) {
            return results;
        }
        if (mPattern == null) {
            mPattern = pattern();
        }
        Matcher matcher = mPattern.matcher(text);
        int from = 0;
        while (from <= text.length() && matcher.find(from)) {
            ParsedResult result = extract(text, refDate, matcher, option);
            if (result != null && result.text != null) {
                results.add(result);
                from = Math.max(result.endIndex(), matcher.start() + 1);
            } else {
                from = matcher.start() + 1;
            }
        }
        return results;
    }
}
