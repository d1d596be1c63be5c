/*
 * Splits one line into semicolon-separated cells and writes them back padded to shared column
 * widths. The constructor parses the line: it cuts at each ';' that has an even number of double
 * quotes before it, trims every cell and records the cell lengths. A caller takes the largest
 * width per column over many lines and passes that list to write.
 */
package com.epam.yplugin.impex.editor.format;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlignedLine {
    private static final String SEPARATOR = ";";
    private static final char SPACE = ' ';
    private static final char QUOTE = '"';
    private static final String NEWLINE = "\n";

    /**
     * Cell lengths in column order for data lines, or a single 0 for macro definitions and
     * comments, so those lines never widen a column.
     */
    private List widths = new ArrayList();
    private List cells = new ArrayList();
    private String line;

    public AlignedLine(String line) {
        this.line = line;
        splitCells();
        measureCells();
    }

    public List getWidths() {
        return this.widths;
    }

    public void write(StringBuilder builder, List maxWidths) {
        Iterator maxWidth = maxWidths.iterator();

        for (int i = 0; i < cells.size(); i++) {
            String cell = (String) cells.get(i);
            if (i != 0) {
                builder.append(SPACE);
            }
            builder.append(cell);
            if (maxWidth.hasNext()) {
                // Pads to the column maximum plus one; e.g. max 5 and cell "ab" give 4 spaces. A
                // negative amount adds none, and cells past the last known column get no padding.
                appendSpaces(builder, (Integer) maxWidth.next() - cell.length() + 1);
            }
            if (i != cells.size() - 1) {
                builder.append(SEPARATOR);
            }
        }

        builder.append(NEWLINE);
    }

    private void splitCells() {
        Matcher matcher = Pattern.compile(SEPARATOR).matcher(line);
        int cellStart = 0;

        while (matcher.find()) {
            int separatorPosition = matcher.start();
            // In  "a;b";c  the first ';' has one quote before it and is skipped, giving the cells
            // "a;b" with its quotes, and c.
            if (isInsideQuotes(line, separatorPosition)) {
                continue;
            }
            addCell(cellStart, separatorPosition);
            cellStart = separatorPosition + 1;
        }

        // The text after the last separator is always a cell, so a line ending in ';' gets an
        // empty last cell.
        addCell(cellStart, line.length());
    }

    private void addCell(int start, int end) {
        String cell = line.substring(start, end);
        cells.add(cell.trim());
    }


    private void measureCells() {
        if (isDataLine()) {
            for (Iterator iter = cells.iterator(); iter.hasNext(); ) {
                String cell = (String) iter.next();
                widths.add(cell.length());
            }
        } else {
            widths.add(0);
        }
    }

    private void appendSpaces(StringBuilder builder, int amount) {
        for (int i = 0; i < amount; i++) {
            builder.append(SPACE);
        }
    }


    private boolean isInsideQuotes(String line, int position) {
        int quotes = 0;
        for (int i = 0; i < position; i++) {
            char ch = line.charAt(i);
            if (ch == QUOTE) {
                quotes++;
            }
        }
        if (quotes % 2 != 0) {
            return true;
        }
        return false;
    }

    private boolean isDataLine() {
        // Lines such as $lang=en (at most one whitespace before '=', at least one character after
        // it) and lines starting with '#' are not data lines.
        return !Pattern.compile("^\\$[a-zA-Z0-9_-]+\\s?=.+|^#.*").matcher(line.trim()).matches();
    }
}
