/*
 * Runs an interactive operator console on standard input that dispatches each typed line on its
 * first character: help, display level, live connections, quit, version and database locks. Each
 * command reads or changes state on the shared server: its connection handler collection,
 * observation level, stop method and version string. Prompts and most messages go to standard
 * error through localized strings from one resource bundle, while connection and lock listings go
 * to standard output. Closing standard input or confirming a quit ends the thread; any other
 * exception is printed and the console prompts again.
 */
package com.taldevex.net;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.database.database;
import com.taldevex.i18n.i18nManager;
import com.taldevex.jdbc.jdbcConnection;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * Console thread tied to one server; the string given to the constructor becomes the thread's
 * name.
 */
class KbdThread extends Thread {
    /**
     * Server whose handlers, observation level, stop and version string the commands act on.
     */
    private netServer server;

    /**
     * Bundle name passed to every localized message lookup in this class.
     */
    private static String resourceBundle = "com.taldevex.resource.resourceNetServer";

    public KbdThread(netServer server_, String str) {
        super(str);
        server = server_;
    }

    public void run() {
        BufferedReader rd = new BufferedReader(new InputStreamReader(System.in));
        // The outer loop restarts reading after an exception is caught below, so a failing command
        // does not end the console.
        while (true) {
            try {
                while (true) {
                    System.err.print(">");
                    String command = rd.readLine();
                    // A null line means standard input has ended; the thread returns without
                    // stopping the server.
                    if (command == null)
                        return;
                    if (command.length() == 0)
                        continue;
                    // Only the first character selects the command, so "d" and "display" behave
                    // the same; the rest of the line is read only by the display command.
                    switch (command.charAt(0)) {
                    case '?':
                    case 'h':
                    case 'H':
                        printInstructions();
                        continue;

                    case 'd':
                    case 'D':
                        // Colon and space are both delimiters, so "d 2", "d:2" and "D: 2" all give
                        // "2" as the level token after the command word is skipped.
                        StringTokenizer st = new StringTokenizer(command, ": ");
                        st.nextToken();
                        if (st.hasMoreTokens()) {
                            try {
                                String level = st.nextToken();
                                int newLevel = Integer.parseInt(level);
                                // Levels 0 to 3 inclusive are accepted; for example "d 4" prints
                                // an error and leaves the server's level unchanged.
                                if ((newLevel < 0) || (newLevel > 3)) {
                                    System.err.
                                        println(i18nManager.getString(resourceBundle,
                                                                      "ERROR_Invalid_Display_level"));
                                } else {
                                    server.setObservationLevel(newLevel);
                                    System.err.
                                        println(i18nManager.getString(resourceBundle,
                                                                      "MSG_Display_Level",
                                                                      new Object[] {
                                                                          new Integer(newLevel).toString()
                                                                      }));
                                }
                                continue;
                            } catch (NumberFormatException nfe) {
                                System.err.
                                    println(i18nManager.getString(resourceBundle,
                                                                  "ERROR_Invalid_Display_level"));
                            }
                            continue;
                        } else {
                            // With no level after the command word, only the usage text is
                            // printed.
                            System.out.
                                    println(i18nManager.getString(resourceBundle,
                                                                  "Usage_Display_Level"));
                            continue;
                        }
                    case 'c':
                    case 'C':
                        System.err.
                            println(i18nManager.getString(resourceBundle,
                                                          "MSG_Current_Active_Connections"));
                        // Every handler is listed only while its connection thread is alive, so
                        // finished handlers still held in the collection are skipped.
                        Enumeration handlers = server.connectionHandlers.elements();
                        while (handlers.hasMoreElements()) {
                            netConnectionHandler tmp =
                                (netConnectionHandler)handlers.nextElement();
                            Thread t = tmp.getConnectionThread();
                            if (t.isAlive())
                                System.out.println(tmp.toString());
                        }
                        continue;

                    case 'q':
                    case 'x':
                    case 'Q':
                    case 'X':
                        // Confirmation is asked only when handlers exist, with their count in the
                        // prompt; the answer is upper-cased, so "y" or "yes" stops the server and
                        // any other answer returns to the prompt.
                        if (server.connectionHandlers.size() > 0) {
                            System.err.
                                    println(i18nManager.getString(resourceBundle,
                                                                  "MSG_Are_sure_to_quit",
                                                                  new Object[] {
                                                                      new Integer(server.connectionHandlers.size()).toString()
                                                                  }));
                            String str = rd.readLine();
                            str = str.toUpperCase();
                            if (str.startsWith("Y")) {
                                server.stopServer();
                                return;
                            }
                        } else {
                            // With no handlers, the server stops at once without asking.
                            server.stopServer();
                            return;
                        }
                        continue;

                    case 'v':
                    case 'V':
                        printVersion();
                        continue;

                    case 'L':
                    case 'l':
                        System.err.
                                println(i18nManager.getString(resourceBundle,
                                                              "MSG_CurrentLocks"));
                        // Searches each handler's connection table, whose values are int-keyed
                        // hashtables, for the first object that is a JDBC connection.
                        Enumeration handlerEnum = server.connectionHandlers.elements();
                        jdbcConnection conn = null;

                        // find any open JDBC connection to reach the database's lock manager
                        while (handlerEnum.hasMoreElements()) {
                            netConnectionHandler handler =
                                    (netConnectionHandler)handlerEnum.nextElement();
                            collxnIEnumerator objectTables =
                                    handler.getConnectionTable().elements();

                            // Once a connection is found, this condition stops scanning further
                            // tables, because the break below leaves only the innermost loop; the
                            // remaining handlers are still enumerated but not searched.
                            while (objectTables.hasMoreElements() && conn == null) {
                                collxnIEnumerator objects =
                                        ((collxnIntToObjHashtable)(objectTables.
                                                                   nextElement())).elements();
                                while (objects.hasMoreElements()) {
                                    Object obj = objects.nextElement();
                                    if (obj instanceof Connection) {
                                        conn = (jdbcConnection)obj;
                                        break;
                                    }
                                }
                            }
                        }
                        // If no handler holds a connection, only the header is printed.
                        if (conn != null) {
                            session ss = conn.getApiConnection().getSession();
                            // The connection's session is made current on the session manager
                            // before its database's lock manager is read.
                            sessionManager.getSessionManager().setCurrentSession(ss);
                            database db = ss.getDatabase();

                            System.out.println(db.getLockManager().toString());
                        }
                        continue;
                    }
                    // Reached only when the first character matches no case.
                    System.err.
                            println(i18nManager.getString(resourceBundle,
                                                          "ERROR_Unreconized_Dispaly_level"));
                }
            } catch (Exception e) {
                // The exception and its stack trace are printed, then the outer loop shows the
                // prompt again.
                System.out.println("Exception" + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Prints a blank line, a localized header with a dashed underline, then five localized
     * instruction lines, all to standard error.
     */
    public static void printInstructions() {
        System.err.println();
        System.err.
                println(i18nManager.getString(resourceBundle,
                                              "Instructions_MSG_1"));
        System.err.println("  ------  -------");
        System.err.println(i18nManager.getString(resourceBundle,
                                                 "Instructions_MSG_2"));
        System.err.println(i18nManager.getString(resourceBundle,
                                                 "Instructions_MSG_3"));
        System.err.println(i18nManager.getString(resourceBundle,
                                                 "Instructions_MSG_4"));
        System.err.println(i18nManager.getString(resourceBundle,
                                                 "Instructions_MSG_5"));
        System.err.println(i18nManager.getString(resourceBundle,
                                                 "Instructions_MSG_6"));
    }

    /**
     * Prints a blank line, then the version message, whose argument is fixed build text joined
     * directly to the server's version string with no separator.
     */
    public void printVersion() {
        System.err.println();
        System.err.println(i18nManager.getString(resourceBundle, "MSG_Version",
                                                 new Object[] {
                                                     "5.4 ECF Build 375 EMBEDDED" +
                                                     server.getVersionString()
                                                 }));
    }
}
