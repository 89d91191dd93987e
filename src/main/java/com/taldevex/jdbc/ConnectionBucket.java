/*
 * Keeps a list of pooled connections in a synchronized Vector under one name. addConnection
 * appends, takeConnection pops from the end so the newest connection is reused first, and
 * getConnections enumerates the current entries.
 */
package com.taldevex.jdbc;

import java.util.Enumeration;
import java.util.Vector;

class ConnectionBucket {
    int count;
    int index;
    Vector connections;
    String name;

    ConnectionBucket(String name) {
        connections = new Vector();
        index = -1;
        this.name = name;
    }

    synchronized void addConnection(jdbcPooledConnection con) {
        connections.addElement(con);
    }

    synchronized Enumeration getConnections() {
        return connections.elements();
    }

    // Removes and returns the most recently added connection, or null if empty
    synchronized jdbcPooledConnection takeConnection() {
        int i = 0;

        jdbcPooledConnection con = null;
        i = connections.size();

        if (i > 0) {
            con = (jdbcPooledConnection) connections.lastElement();
            // Removing index size-1 takes the last element; with three entries, index 2 goes and
            // the order of the other two is kept.
            connections.removeElementAt(i-1);
        }
        return con;
    }

}
