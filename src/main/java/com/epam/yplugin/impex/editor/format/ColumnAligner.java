/*
 * Aligns the columns of a block of lines: the constructor turns each newline-terminated line into
 * an AlignedLine, and align takes the per-column maximum of all their widths, then has each line
 * write itself into the caller's builder using those maxima.
 */
package com.epam.yplugin.impex.editor.format;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ColumnAligner {
    private static final String NEWLINE = "\n";

    private List lines;
    private List maxWidths = new ArrayList();


    public ColumnAligner(String text) {
        this.lines = parseLines(text);
    }


    /**
     * Text after the last newline becomes no line; an empty line becomes an AlignedLine of "\n",
     * which trims to one empty cell.
     */
    private List parseLines(String text) {
        List result = new ArrayList();
        Matcher matcher = Pattern.compile(NEWLINE).matcher(text);
        int eol = 0;
        for (; matcher.find(); eol++) {
            int nextEol = matcher.start();
            String line = text.substring(eol, nextEol);
            // eol is left on the newline and the loop's eol++ steps past it, so the next line
            // starts right after it.
            eol = nextEol;
            if (line.isEmpty()) {
                result.add(new AlignedLine(NEWLINE));
            } else {
                result.add(new AlignedLine(line));
            }

        }
        return result;
    }


    public StringBuilder align(StringBuilder result) {
        computeWidths();
        return appendAligned(result);
    }

    private void computeWidths() {
        for (Iterator iter = lines.iterator(); iter.hasNext(); ) {
            AlignedLine line = (AlignedLine) iter.next();
            List lineWidths = line.getWidths();

            for (int i = 0; i < lineWidths.size(); i++) {
                int lineWidth = (Integer) lineWidths.get(i);

                // A column is added when a line first has that many cells; e.g. widths [3,5] and
                // [4,2,6] give [4,5,6].
                if (maxWidths.size() <= i) {
                    maxWidths.add(lineWidth);
                } else if ((Integer) maxWidths.get(i) < lineWidth) {
                    maxWidths.set(i, lineWidth);
                }
            }

        }
    }

    private StringBuilder appendAligned(StringBuilder result) {
        for (Iterator iter = lines.iterator(); iter.hasNext(); ) {
            AlignedLine line = (AlignedLine) iter.next();
            line.write(result, maxWidths);
        }
        return result;
    }


}
