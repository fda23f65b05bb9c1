/*
 * End-to-end tests drive the console client as a child process: run feeds it a whole menu script
 * on standard input and returns everything it printed, while sql seeds and inspects tables
 * directly. Tests combine the two by seeding rows, running a script that ends with menu item 4 to
 * exit, and then matching printed text or querying a table. Person rows carry the per-instance tag
 * so that dropTaggedPersons can delete them after each test, while the advert test empties its
 * whole table first.
 */
package db_client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Runs db_client.main in a child JVM against the database that db/setup.sh made, types its menu
 * input and reads what it prints; rows are made and checked with plain JDBC.
 */
class MainTest {

    /** A name prefix that no earlier run used. */
    private final String tag = "t" + System.nanoTime() + "-";

    private static String run(String input) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The child uses this JVM's java binary and class path, so it loads the same compiled
        // classes and JDBC driver. Standard error is merged in, so stack traces land in the
        // returned text.
        Process p = new ProcessBuilder(java, "-Dfile.encoding=UTF-8", "-cp",
                System.getProperty("java.class.path"), "db_client.main").redirectErrorStream(true).start();
        p.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
        // Closing standard input ends the script; without this, a client still reading input would
        // block and never exit.
        p.getOutputStream().close();
        // This read blocks until the child closes its output. It comes before waitFor so that a
        // full output pipe cannot stall the child.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        // Passing the captured output as the failure message shows what the client printed.
        assertEquals(0, p.exitValue(), out);
        return out;
    }

    /** Runs one statement with its parameters; a query's rows come back as "a|b;" each. */
    private static String sql(String sql, Object... params) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:firebirdsql://localhost/c:/db/as.fdb", "SYSDBA",
                "<password>"); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++)
                ps.setObject(i + 1, params[i]);
            // execute returns false for statements without a result set, such as insert or delete,
            // and callers ignore the resulting null.
            if (!ps.execute())
                return null;
            String rows = "";
            ResultSet rs = ps.getResultSet();
            int columns = rs.getMetaData().getColumnCount();
            while (rs.next())
                for (int i = 1; i <= columns; i++)
                    rows += rs.getString(i) + (i < columns ? "|" : ";");
            return rows;
        }
    }

    @AfterEach
    void dropTaggedPersons() throws Exception {
        // The prefix match removes only rows whose name starts with this instance's time-based
        // tag; advert rows are left in place.
        sql("delete from person where name starting with ?", tag);
    }

    private static int count(String out, String text) {
        // The limit of -1 keeps trailing empty pieces, so a match at the very end still counts.
        // For example, splitting "xax" on "x" gives three pieces and returns 2. The text is
        // treated as a regular expression.
        return out.split(text, -1).length - 1;
    }

    @Test
    void startsConnected() throws Exception {
        String out = run("4\n");
        assertTrue(out.startsWith("Подключение к БД успешно выполнено.\n"), out);
        assertTrue(out.contains("МЕНЮ:"), out);
    }

    @Test
    void menuRejectsNonNumberAndUnknownItemThenExits() throws Exception {
        // The script sends a non-number, then an item number with no entry, then 4 to exit.
        String out = run("abc\n7\n4\n");
        assertTrue(out.contains("Ошибка! Вводите только цифры."), out);
        assertTrue(out.contains("Ошибка! Пункт меню с таким номером отсутствует."), out);
        assertTrue(out.endsWith("Выход (exit)\n"), out);
    }

    @Test
    void listsTablesAndShowsEveryRowOfOne() throws Exception {
        String insert = "insert into person (name,tel,adress) values (?,?,?)";
        sql(insert, tag + "Анна", 111, "Садовая, 1");
        sql(insert, tag + "Борис", 222, "Лесная, 2");
        String out = run("1\n2\n4\n");
        // Choosing table 2 prints a header of column names, then one line per row with tab-padded
        // columns.
        assertTrue(out.contains("1. ADVERT\n2. PERSON\n"), out);
        assertTrue(out.contains("NAME  |  TEL  |  ADRESS  |  "), out);
        assertTrue(out.contains(tag + "Анна   \t   111   \t   Садовая, 1"), out);
        assertTrue(out.contains(tag + "Борис   \t   222   \t   Лесная, 2"), out);
    }

    @Test
    void tableChoiceGoesBackOrRejectsBadNumbers() throws Exception {
        // The script sends 0, which goes back without printing a table and so produces no header
        // separator, then a non-number, then 3 and -1, which are both out of range and account for
        // the two error messages.
        String out = run("1\n0\n1\nx\n1\n3\n1\n-1\n4\n");
        assertFalse(out.contains("  |  "), out);
        assertTrue(out.contains("Ошибка! Номер должен быть числом!"), out);
        assertEquals(2, count(out, "Ошибка! Таблица с таким номером отсутсвует."), out);
    }

    @Test
    void addsPersons() throws Exception {
        String longest = tag + "x".repeat(64 - tag.length());
        // The tel values 0 and Integer.MAX_VALUE are accepted as boundaries, and ordering by tel
        // lists the 0 row first.
        String out = run("2\n" + longest + "\n0\nул. Мира, 1\n2\n" + tag + "Вера\n2147483647\nПочтовая, 3\n4\n");
        assertEquals(2, count(out, "Запись добавлена в таблицу."), out);
        assertEquals(longest + "|0|ул. Мира, 1;" + tag + "Вера|2147483647|Почтовая, 3;",
                sql("select name, tel, adress from person where name starting with ? order by tel", tag));
    }

    @Test
    void rejectsBadPersonAndAddsNothing() throws Exception {
        // Each attempt breaks one field: a 65-character name, a non-numeric tel, a negative tel,
        // and a 65-character address.
        String out = run("2\n" + tag + "y".repeat(65) + "\n" + "2\n" + tag + "a\nabc\n" + "2\n" + tag + "c\n-5\n"
                + "2\n" + tag + "d\n5\n" + "z".repeat(65) + "\n4\n");
        assertTrue(out.contains("Ошибка! Длина имени не должна превышать 30 символов."), out);
        assertTrue(out.contains("Ошибка! Номер не является числом или превышает 9 символов"), out);
        assertTrue(out.contains("Ошибка! Номер не может быть отрицательным."), out);
        assertTrue(out.contains("Ошибка! Длина адреса не должна превышать 30 символов."), out);
        assertEquals("0;", sql("select count(*) from person where name starting with ?", tag));
    }

    @Test
    void checkPaidEndsOnlyPaidAdvertsPastTheirLastDay() throws Exception {
        sql("delete from advert");
        // end_date is set relative to today, with -1 meaning yesterday and 0 meaning today.
        String insert = "insert into advert (paid, end_date) values (?, current_date + cast(? as integer))";
        sql(insert, true, -1);
        sql(insert, true, 0);
        sql(insert, false, -1);
        String out = run("3\n4\n");
        assertTrue(out.contains("Хранимая процедура CHECK_PAID выполнена."), out);
        // Only the paid row dated yesterday turns unpaid. Ordering by offset and then paid, with
        // false before true, gives this string.
        assertEquals("-1|false;-1|false;0|true;", sql("select end_date - current_date, paid from advert order by 1, 2"));
    }
}
