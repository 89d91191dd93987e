import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

// Embedded use: load the driver, connect with the embedded URL, run statements.
public class embeddedExample
{
    public static void main(String[] args) throws Exception
    {
        Class.forName("com.taldevex.jdbc.jdbcUniversalDriver");
        try (Connection conn = DriverManager.getConnection("jdbc:pointbase:embedded:SAMPLE;create=true"))
        {
            try (Statement stmt = conn.createStatement())
            {
                stmt.executeUpdate("CREATE TABLE greeting (id INTEGER PRIMARY KEY, text VARCHAR(40))");
            }
            try (PreparedStatement ins = conn.prepareStatement("INSERT INTO greeting VALUES (?, ?)"))
            {
                ins.setInt(1, 1);
                ins.setString(2, "hello");
                ins.executeUpdate();
            }
            try (PreparedStatement sel = conn.prepareStatement("SELECT text FROM greeting WHERE id = ?"))
            {
                sel.setInt(1, 1);
                try (ResultSet rs = sel.executeQuery())
                {
                    // id is the primary key, so this prints at most one row.
                    while (rs.next())
                    {
                        System.out.println(rs.getString(1));
                    }
                }
            }
        }
        catch (SQLException e)
        {
            // Any failure in the statements ends here, reported by code and message.
            // Try-with-resources has already closed the statements and the connection.
            System.out.println("SQLException " + e.getErrorCode() + ": " + e.getMessage());
        }
    }
}
