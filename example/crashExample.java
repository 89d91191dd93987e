import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

// A target class for toolsCrashTest. The property Reg.CrashTest gives the mode: 1 creates the
// database and its table and commits rows, 2 checks the rows and commits more, 3 only checks
// (a mode ending in SkipDbChecking does not check). Modes 1 and 2 commit until the process is
// killed, or as many rows as the property crashExample.rows gives. After each commit the number
// of the last row committed is added to the file Reg.OutputFileName names, whose base name is
// the database's. A committed row missing or wrong ends the process with exit code 5.
public class crashExample
{
    public static void main(String[] args) throws Exception
    {
        String mode = System.getProperty("Reg.CrashTest", "1");
        File out = new File(System.getProperty("Reg.OutputFileName", "crashExample.log"));
        // The base name is the file name up to its last dot: "crashExample.log" names the database
        // crashExample. A name with no dot makes substring throw.
        String name = out.getName().substring(0, out.getName().lastIndexOf('.'));
        Class.forName("com.taldevex.jdbc.jdbcUniversalDriver");
        // Only mode 1 forces creation and replaces any database of that name. The other modes open
        // the one already there.
        Connection c = DriverManager.getConnection("jdbc:pointbase:embedded:" + name
            + (mode.startsWith("1") ? ";create=force" : ""));
        int last = 0;
        if (mode.startsWith("1"))
        {
            c.createStatement().executeUpdate("CREATE TABLE crashrows (id INTEGER PRIMARY KEY, name VARCHAR(20))");
            // A new database starts a new record, so later checks expect only the rows of this
            // run.
            Files.deleteIfExists(out.toPath());
        }
        else
        {
            List<String> lines = out.exists() ? Files.readAllLines(out.toPath()) : List.of();
            for (String line : lines)
            {
                if (line.startsWith("committed "))
                {
                    // "committed " is 10 characters long. Lines are appended in rising order, so
                    // the last one holds the highest committed id.
                    last = Integer.parseInt(line.substring(10));
                }
            }
            if (!mode.endsWith("SkipDbChecking") && !committedRowsHold(c, last))
            {
                System.out.println("committed rows missing or wrong");
                System.exit(5);
            }
        }
        if (!mode.startsWith("3"))
        {
            // rows after a crash may stand beyond the last one recorded: go on after the highest
            ResultSet rs = c.createStatement().executeQuery("SELECT MAX(id) FROM crashrows");
            // MAX over an empty table gives NULL, which getInt reads as 0, so numbering starts at
            // 1.
            int next = rs.next() ? rs.getInt(1) + 1 : 1;
            c.setAutoCommit(false);
            PreparedStatement ins = c.prepareStatement("INSERT INTO crashrows VALUES (?, ?)");
            int rows = Integer.getInteger("crashExample.rows", 0);
            // A rows value of 0 means no limit.
            for (int id = next; rows == 0 || id < next + rows; id++)
            {
                ins.setInt(1, id);
                ins.setString(2, "row" + id);
                ins.executeUpdate();
                // Each row is committed before it is recorded, so every recorded id is committed.
                // A kill between the two leaves a committed row unrecorded, and the MAX above
                // steps past it.
                c.commit();
                try (FileWriter w = new FileWriter(out, true))
                {
                    w.write("committed " + id + "\n");
                }
            }
        }
        c.close();
        System.exit(0);
    }

    // True when every row up to the last one recorded is there with its value.
    private static boolean committedRowsHold(Connection c, int last) throws Exception
    {
        PreparedStatement sel = c.prepareStatement("SELECT name FROM crashrows WHERE id = ?");
        for (int id = 1; id <= last; id++)
        {
            sel.setInt(1, id);
            ResultSet rs = sel.executeQuery();
            if (!rs.next() || !("row" + id).equals(rs.getString(1)))
            {
                return false;
            }
        }
        return true;
    }
}
