package com.taldevex.qexp;

import com.taldevex.testHarness;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

// The query language through the embedded driver, on D (departments) and E (employees); dan has
// no department and ops no employee.
class queryJobsTest
{
    static Connection c;

    @BeforeAll
    static void setUp() throws Exception
    {
        System.setProperty("database.home", Files.createTempDirectory("dbhome").toString());
        testHarness.behindLicenceCheck();
        Class.forName("com.taldevex.jdbc.jdbcUniversalDriver");
        c = DriverManager.getConnection("jdbc:pointbase:embedded:QJ;create=true", "PBPUBLIC", "PBPUBLIC");
        Statement s = c.createStatement();
        s.executeUpdate("CREATE TABLE D (DID INTEGER PRIMARY KEY, DNAME VARCHAR(20))");
        s.executeUpdate("CREATE TABLE E (EID INTEGER PRIMARY KEY, ENAME VARCHAR(20), DID INTEGER, SAL DECIMAL(8,2))");
        s.executeUpdate("INSERT INTO D VALUES (1, 'sales'), (2, 'dev'), (3, 'ops')");
        s.executeUpdate("INSERT INTO E VALUES (10, 'ann', 1, 100.00), (11, 'bob', 1, 200.00), "
            + "(12, 'cid', 2, 300.00), (13, 'dan', NULL, 50.00)");
    }

    // The rows of a query, each row its values joined by commas.
    static List<String> rows(ResultSet rs) throws SQLException
    {
        List<String> result = new ArrayList<>();
        int n = rs.getMetaData().getColumnCount();
        while (rs.next())
        {
            StringBuilder row = new StringBuilder();
            for (int i = 1; i <= n; i++)
            {
                row.append(i > 1 ? "," : "").append(rs.getString(i));
            }
            result.add(row.toString());
        }
        rs.close();
        return result;
    }

    static List<String> rows(String sql) throws SQLException
    {
        return rows(c.createStatement().executeQuery(sql));
    }

    static int code(String sql)
    {
        return assertThrows(SQLException.class, () -> rows(sql)).getErrorCode();
    }

    @Test
    void joins() throws Exception
    {
        assertEquals(List.of("ann,sales", "bob,sales", "cid,dev"),
            rows("SELECT E.ENAME, D.DNAME FROM E INNER JOIN D ON E.DID = D.DID ORDER BY 1"));
        assertEquals(List.of("ann,sales", "bob,sales", "cid,dev", "dan,null"),
            rows("SELECT E.ENAME, D.DNAME FROM E LEFT OUTER JOIN D ON E.DID = D.DID ORDER BY 1"));
        assertEquals(List.of("dev,cid", "ops,null", "sales,ann", "sales,bob"),
            rows("SELECT D.DNAME, E.ENAME FROM E RIGHT JOIN D ON E.DID = D.DID ORDER BY 1, 2"));
        // the ON condition of an outer join picks the rows joined, WHERE the rows kept
        assertEquals(List.of("dev,cid", "ops,null", "sales,bob"),
            rows("SELECT DNAME, ENAME FROM D LEFT JOIN E ON E.DID = D.DID AND E.SAL > 150 ORDER BY 1"));
        assertEquals(List.of("ops"),
            rows("SELECT DNAME FROM D LEFT JOIN E ON E.DID = D.DID WHERE E.EID IS NULL"));
        assertEquals(List.of("dev,cid", "sales,ann", "sales,bob"),
            rows("SELECT DNAME, ENAME FROM D NATURAL JOIN E ORDER BY 1, 2"));
        assertEquals(List.of("1,sales,ann", "1,sales,bob", "2,dev,cid", "3,ops,null"),
            rows("SELECT DID, DNAME, ENAME FROM D LEFT JOIN E USING (DID) ORDER BY 1, 3"));
        assertEquals(List.of("cid"), rows("SELECT X.ENAME FROM E X, D Y WHERE X.DID = Y.DID AND Y.DNAME = 'dev'"));
    }

    @Test
    void groupByAndHaving() throws Exception
    {
        assertEquals(List.of("null,1,50.00,50.00,50.00,50.00,1,dan", "1,2,300.00,150.00,100.00,200.00,2,ann"),
            rows("SELECT DID, COUNT(*), SUM(SAL), AVG(SAL), MIN(SAL), MAX(SAL), COUNT(DISTINCT SAL), MIN(ENAME) "
                 + "FROM E GROUP BY DID HAVING COUNT(DISTINCT DID) < 2 AND MIN(SAL) < 150 ORDER BY 1"));
        assertEquals(List.of("1,2"), rows("SELECT DID, COUNT(ENAME) FROM E GROUP BY DID HAVING COUNT(*) > 1"));
        // grouping columns read in the HAVING condition and in correlated subqueries
        assertEquals(List.of("2,dev"), rows("SELECT DID, (SELECT DNAME FROM D WHERE D.DID = E.DID) FROM E "
            + "GROUP BY DID HAVING DID > 1 AND EXISTS (SELECT * FROM D WHERE D.DID = E.DID)"));
        assertEquals(List.of("4,3,2"), rows("SELECT COUNT(*), COUNT(DID), COUNT(DISTINCT DID) FROM E"));
        assertEquals(List.of("dev,1", "ops,0", "sales,2"),
            rows("SELECT DNAME, COUNT(EID) FROM D LEFT JOIN E ON E.DID = D.DID GROUP BY DNAME ORDER BY DNAME"));
    }

    @Test
    void distinctAndUnion() throws Exception
    {
        assertEquals(List.of("null", "1", "2"), rows("SELECT DISTINCT DID FROM E"));
        assertEquals(List.of("null", "1", "2", "3"), rows("SELECT DID FROM E UNION SELECT DID FROM D"));
        assertEquals(List.of("1", "1", "2", "null", "1", "2", "3"),
            rows("SELECT DID FROM E UNION ALL SELECT DID FROM D"));
        assertEquals(List.of("sales", "ops", "dev", "dan", "cid", "bob", "ann"),
            rows("SELECT ENAME FROM E UNION SELECT DNAME FROM D ORDER BY 1 DESC"));
        // an integer column joins a decimal one, also in a subquery
        assertEquals(List.of("1.00", "2.00", "3.00", "50.00"),
            rows("SELECT DID FROM D UNION SELECT SAL FROM E WHERE SAL < 100"));
        assertEquals(List.of("ann", "bob", "cid", "dan"),
            rows("SELECT ENAME FROM E WHERE SAL IN (SELECT DID * 100 FROM D UNION SELECT SAL FROM E WHERE EID = 13)"));
    }

    // In a UNION ALL, DISTINCT dedupes only its own block, whichever block it is.
    @Test
    void unionAllKeepsTheDistinctOfEachBlock() throws Exception
    {
        assertEquals(List.of("null", "1", "2", "1", "1", "2", "null"),
            rows("SELECT DISTINCT DID FROM E UNION ALL SELECT DID FROM E"));
        assertEquals(List.of("1", "1", "2", "null", "null", "1", "2"),
            rows("SELECT DID FROM E UNION ALL SELECT DISTINCT DID FROM E"));
        assertEquals(List.of("1", "1", "2", "2", "3"),
            rows("SELECT DISTINCT DID FROM E WHERE DID > 0 UNION ALL SELECT DISTINCT DID FROM D ORDER BY 1"));
    }

    @Test
    void unionColumnHoldsTheDigitsOfEveryBlock() throws Exception
    {
        assertEquals(List.of("1.5", "12.0"), rows("SELECT 1.5 FROM D UNION SELECT 12 FROM D"));
    }

    @Test
    void subqueriesDerivedTablesAndValues() throws Exception
    {
        assertEquals(List.of("sales", "dev"),
            rows("SELECT DNAME FROM D WHERE EXISTS (SELECT * FROM E WHERE E.DID = D.DID)"));
        assertEquals(List.of("ops"),
            rows("SELECT DNAME FROM D WHERE NOT EXISTS (SELECT * FROM E WHERE E.DID = D.DID)"));
        assertEquals(List.of("sales,2", "dev,1", "ops,0"),
            rows("SELECT DNAME, (SELECT COUNT(*) FROM E WHERE E.DID = D.DID) FROM D"));
        assertEquals(List.of("bob", "cid"),
            rows("SELECT ENAME FROM E E1 WHERE SAL = (SELECT MAX(SAL) FROM E E2 WHERE E2.DID = E1.DID)"));
        assertEquals(List.of("sales,2", "dev,1"),
            rows("SELECT D.DNAME, X.C FROM D, (SELECT DID, COUNT(*) AS C FROM E GROUP BY DID) X "
                 + "WHERE X.DID = D.DID"));
        assertEquals(List.of("1,a", "2,b"), rows("VALUES (1, 'a'), (2, 'b')"));
    }

    @Test
    void orderByAliasAndPosition() throws Exception
    {
        assertEquals(List.of("dan", "cid", "bob", "ann"), rows("SELECT ENAME AS N FROM E ORDER BY N DESC"));
        assertEquals(List.of("dan,50.00", "ann,100.00"), rows("SELECT ENAME, SAL FROM E WHERE SAL < 150 ORDER BY 2"));
    }

    @Test
    void caseExpression() throws Exception
    {
        assertEquals(List.of("one", "one", "two", "none"),
            rows("SELECT CASE WHEN DID IS NULL THEN 'none' WHEN DID = 1 THEN 'one' ELSE 'two' END FROM E"));
        assertEquals(List.of("1", "1", "0", "0"), rows("SELECT CASE DID WHEN 1 THEN 1 ELSE 0 END FROM E"));
    }

    // The same prepared queries give the same rows when run again.
    @Test
    void queriesRunAgain() throws Exception
    {
        PreparedStatement join = c.prepareStatement(
            "SELECT DNAME, COUNT(EID) FROM D LEFT JOIN E ON E.DID = D.DID GROUP BY DNAME ORDER BY 2");
        PreparedStatement union = c.prepareStatement("SELECT ENAME FROM E WHERE DID = 2 UNION ALL SELECT DNAME FROM D WHERE DID = ?");
        PreparedStatement derived = c.prepareStatement("SELECT X.N FROM (SELECT DISTINCT DID AS N FROM E) X, D WHERE X.N = D.DID");
        for (int i = 0; i < 2; i++)
        {
            assertEquals(List.of("1", "2"), rows(derived.executeQuery()));
            assertEquals(List.of("ops,0", "dev,1", "sales,2"), rows(join.executeQuery()));
            union.setInt(1, 3);
            assertEquals(List.of("cid", "ops"), rows(union.executeQuery()));
        }
    }

    @Test
    void errors() throws Exception
    {
        // found when the statement is prepared
        assertEquals(15020, assertThrows(SQLException.class,
            () -> c.prepareStatement("SELECT ENAME, DID FROM E GROUP BY DID")).getErrorCode());
        assertEquals(15020, code("SELECT ENAME, COUNT(*) FROM E"));
        assertEquals(15007, code("SELECT ENAME FROM E ORDER BY 3"));
        assertEquals(15110, code("SELECT ENAME AS X, DID AS X FROM E ORDER BY X"));
        assertEquals(15036, code("SELECT ENAME FROM E UNION SELECT DID, DNAME FROM D"));
        assertEquals(15035, code("SELECT SAL FROM E UNION SELECT DNAME FROM D"));
        assertEquals(10049, code("SELECT DID FROM E UNION SELECT DID FROM D UNION ALL SELECT DID FROM D"));
        assertEquals(25011, code("SELECT ENAME, (SELECT DNAME FROM D) FROM E"));
        assertEquals(26801, code("SELECT DNAME FROM D WHERE DID IN (SELECT * FROM E)"));
        assertEquals(15003, code("SELECT DID FROM D, E"));
        assertEquals(15120, code("SELECT CASE WHEN SAL > 150 THEN 1 ELSE 'x' END FROM E"));
        assertEquals(10067, code("SELECT CASE WHEN SAL > 150 THEN NULL END FROM E"));
        assertEquals(15032, code("SELECT DNAME FROM D JOIN E USING (EID)"));
        assertEquals(15063, code("SELECT DNAME FROM D JOIN E ON D.DID = E.DID JOIN E F USING (DID)"));
        assertEquals(15062, code("SELECT DNAME FROM D JOIN E ON D.DID = E.DID NATURAL JOIN E F"));
        assertEquals(10046, code("SELECT DNAME FROM D JOIN E ON D.DID = E.DID RIGHT JOIN D Z ON Z.DID = D.DID"));
    }
}
