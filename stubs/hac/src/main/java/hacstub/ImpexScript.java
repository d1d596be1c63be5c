/*
 * Part of the hAC stand-in (see HacStub): reads an ImpEx script ($macro= lines, # comments, header lines
 * "MODE Type;attr[modifiers];..." and ;-separated data rows), reports the first error with its line, and stores the
 * rows in the stand-in's H2 database: one table per type (column PK plus one column per attribute), rows matched by
 * the [unique=true] columns for INSERT_UPDATE, UPDATE and REMOVE.
 */
package hacstub;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses an ImpEx script into headers and rows, then writes each row as plain strings into one SQL
 * table per type, matched on the [unique=true] columns. parse must run first, and importInto
 * applies all rows in one transaction.
 */
final class ImpexScript {

    static final class ImpexException extends Exception {
        ImpexException(int line, String message) {
            super("line " + line + ": " + message);
        }
    }

    private static final Set<String> MODES = Set.of("INSERT", "INSERT_UPDATE", "UPDATE", "REMOVE");
    private static final Pattern HEADER = Pattern.compile("^([A-Za-z_]+)\\s+([^;]+?)\\s*(;.*)?$");
    private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");
    private static final Pattern UNIQUE = Pattern.compile("(?i)\\bunique\\s*=\\s*true\\b");

    private static final class Header {
        final int line;
        final String mode;
        final String type;
        final List<String> columns = new ArrayList<>();
        final List<Boolean> unique = new ArrayList<>();

        Header(int line, String mode, String type) {
            this.line = line;
            this.mode = mode;
            this.type = type;
        }
    }

    private static final class Row {
        final int line;
        final Header header;
        final List<String> values;

        Row(int line, Header header, List<String> values) {
            this.line = line;
            this.header = header;
            this.values = values;
        }
    }

    private final List<Header> headers = new ArrayList<>();
    private final List<Row> rows = new ArrayList<>();

    private ImpexScript() {
    }

    static ImpexScript parse(String text) throws ImpexException {
        ImpexScript script = new ImpexScript();
        Map<String, String> macros = new LinkedHashMap<>();
        Header header = null;
        String[] lines = text.split("\r?\n|\r");
        for (int i = 0; i < lines.length; i++) {
            int lineNo = i + 1;
            String line = lines[i].trim();
            // Every line starting with # is skipped here, so #% BeanShell lines, which real ImpEx
            // runs as scripts, have no effect in this stub.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("$") && line.contains("=")) {
                int eq = line.indexOf('=');
                macros.put(line.substring(0, eq).trim(), expand(line.substring(eq + 1).trim(), macros));
                continue;
            }
            line = expand(line, macros);
            Matcher m = HEADER.matcher(line);
            if (!line.startsWith(";") && m.matches()) {
                String mode = m.group(1).toUpperCase();
                if (!MODES.contains(mode)) {
                    throw new ImpexException(lineNo, "unknown mode '" + m.group(1) + "'");
                }
                String type = m.group(2).replaceAll("\\[.*$", "").trim();
                if (!NAME.matcher(type).matches()) {
                    throw new ImpexException(lineNo, "invalid type '" + type + "'");
                }
                header = new Header(lineNo, mode, type);
                List<String> cells = split(line);
                for (String cell : cells.subList(1, cells.size())) {
                    // Modifiers and reference paths such as catalogVersion(catalog(id),version)
                    // are cut from the name, and the cell text is later stored as a string. Real
                    // ImpEx instead resolves such references to the items they point to.
                    String name = cell.replaceAll("[(\\[].*$", "").trim();
                    if (name.startsWith("@")) {
                        name = name.substring(1);
                    }
                    if (!name.isEmpty() && !NAME.matcher(name).matches()) {
                        throw new ImpexException(lineNo, "invalid attribute '" + cell + "'");
                    }
                    header.columns.add(name.isEmpty() ? null : name);
                    header.unique.add(UNIQUE.matcher(cell).find());
                }
                script.headers.add(header);
            } else {
                if (header == null) {
                    throw new ImpexException(lineNo, "data row before any header");
                }
                List<String> cells = split(line);
                List<String> values = cells.subList(1, cells.size());
                int count = values.size();
                while (count > 0 && values.get(count - 1).isEmpty()) {
                    count--;
                }
                if (count > header.columns.size()) {
                    throw new ImpexException(lineNo, "row has " + count + " values but the header of line "
                            + header.line + " has " + header.columns.size() + " columns");
                }
                script.rows.add(new Row(lineNo, header, new ArrayList<>(values)));
            }
        }
        return script;
    }

    /** Stores the rows in one transaction; returns the number of rows processed. */
    int importInto(Connection db) throws SQLException, ImpexException {
        boolean autoCommit = db.getAutoCommit();
        db.setAutoCommit(false);
        try {
            for (Header header : headers) {
                createTable(db, header);
            }
            for (Row row : rows) {
                importRow(db, row);
            }
            db.commit();
            return rows.size();
        } catch (SQLException | ImpexException e) {
            db.rollback();
            throw e;
        } finally {
            db.setAutoCommit(autoCommit);
        }
    }

    private static void createTable(Connection db, Header header) throws SQLException {
        try (Statement st = db.createStatement()) {
            // Tables and columns are created on demand, so any type or attribute name that matches
            // NAME is accepted. Real ImpEx rejects types and attributes that the type system does
            // not define.
            st.execute("CREATE TABLE IF NOT EXISTS " + quote(header.type)
                    + " (\"PK\" BIGINT GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY)");
            for (String column : header.columns) {
                if (column != null && !"PK".equalsIgnoreCase(column)) {
                    st.execute("ALTER TABLE " + quote(header.type) + " ADD COLUMN IF NOT EXISTS " + quote(column)
                            + " VARCHAR");
                }
            }
        }
    }

    private static void importRow(Connection db, Row row) throws SQLException, ImpexException {
        Header header = row.header;
        Map<String, String> values = new LinkedHashMap<>();
        Map<String, String> keys = new LinkedHashMap<>();
        for (int i = 0; i < row.values.size() && i < header.columns.size(); i++) {
            String column = header.columns.get(i);
            String value = row.values.get(i);
            if (column == null || value.isEmpty() || "<ignore>".equals(value)) {
                continue;
            }
            values.put(column, value);
            if (header.unique.get(i)) {
                keys.put(column, value);
            }
        }
        String table = quote(header.type);
        switch (header.mode) {
            case "INSERT":
                insert(db, table, values);
                break;
            case "INSERT_UPDATE":
                if (keys.isEmpty() || update(db, table, values, keys) == 0) {
                    insert(db, table, values);
                }
                break;
            case "UPDATE":
                if (keys.isEmpty()) {
                    throw new ImpexException(row.line, "UPDATE needs a [unique=true] column with a value");
                }
                if (update(db, table, values, keys) == 0) {
                    throw new ImpexException(row.line, "no " + header.type + " item found for update");
                }
                break;
            default: // REMOVE
                Map<String, String> match = keys.isEmpty() ? values : keys;
                if (!match.isEmpty()) {
                    execute(db, "DELETE FROM " + table + where(match), new ArrayList<>(match.values()));
                }
                break;
        }
    }

    private static void insert(Connection db, String table, Map<String, String> values) throws SQLException {
        if (values.isEmpty()) {
            execute(db, "INSERT INTO " + table + " DEFAULT VALUES", List.of());
            return;
        }
        StringBuilder columns = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (String column : values.keySet()) {
            columns.append(columns.length() == 0 ? "" : ", ").append(quote(column));
            marks.append(marks.length() == 0 ? "?" : ", ?");
        }
        execute(db, "INSERT INTO " + table + " (" + columns + ") VALUES (" + marks + ")",
                new ArrayList<>(values.values()));
    }

    /** Sets the non-key values on the rows matching the keys; returns the number of matching rows. */
    private static int update(Connection db, String table, Map<String, String> values, Map<String, String> keys)
            throws SQLException {
        List<String> params = new ArrayList<>();
        StringBuilder set = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (!keys.containsKey(entry.getKey())) {
                set.append(set.length() == 0 ? "" : ", ").append(quote(entry.getKey())).append(" = ?");
                params.add(entry.getValue());
            }
        }
        params.addAll(keys.values());
        if (set.length() == 0) {
            try (PreparedStatement st = db.prepareStatement("SELECT COUNT(*) FROM " + table + where(keys))) {
                for (int i = 0; i < keys.size(); i++) {
                    st.setString(i + 1, params.get(i));
                }
                try (ResultSet rs = st.executeQuery()) {
                    rs.next();
                    return rs.getInt(1);
                }
            }
        }
        return execute(db, "UPDATE " + table + " SET " + set + where(keys), params);
    }

    private static String where(Map<String, String> match) {
        StringBuilder where = new StringBuilder();
        for (String column : match.keySet()) {
            where.append(where.length() == 0 ? " WHERE " : " AND ").append(quote(column)).append(" = ?");
        }
        return where.toString();
    }

    private static int execute(Connection db, String sql, List<String> params) throws SQLException {
        try (PreparedStatement st = db.prepareStatement(sql)) {
            for (int i = 0; i < params.size(); i++) {
                st.setString(i + 1, params.get(i));
            }
            return st.executeUpdate();
        }
    }

    /** Names are checked against NAME before they get here, so they hold no quote. */
    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    /** Replaces $macros by their values, longest names first. */
    private static String expand(String line, Map<String, String> macros) {
        List<String> names = new ArrayList<>(macros.keySet());
        names.sort(Comparator.comparingInt(String::length).reversed());
        for (String name : names) {
            line = line.replace(name, macros.get(name));
        }
        return line;
    }

    /** Splits on ';' outside double quotes; quoted cells lose their quotes ("" stands for one quote). */
    private static List<String> split(String line) {
        List<String> cells = new ArrayList<>();
        StringBuilder cell = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') {
                if (quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                    cell.append('"');
                    i++;
                } else {
                    quoted = !quoted;
                }
            } else if (c == ';' && !quoted) {
                cells.add(cell.toString().trim());
                cell.setLength(0);
            } else {
                cell.append(c);
            }
        }
        cells.add(cell.toString().trim());
        return cells;
    }
}
