package com.taldevex.net;

import com.taldevex.dbga.dbgaMain;
import com.taldevex.session.sessionManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

// Network server: accepts client connections and serves each through a netConnectionHandler.
public class netServer implements Runnable
{
    // netConnectionHandler of each client connection
    Vector connectionHandlers = new Vector();

    private ServerSocket serverSocket;

    // what is printed: 0 nothing, 1 connections, 2 and requests, 3 and their arguments
    private int observationLevel = 1;

    /**
     * Listens on the port (0: a free one) of the address of the setting server.host. Serving
     * makes this process a server for the engine.
     */
    public netServer(int port) throws IOException
    {
        // The flag is set even if the socket below fails to open.
        sessionManager.getSessionManager().setServerFlag();
        // At most 50 connections wait in the queue to be accepted.
        serverSocket = new ServerSocket(port, 50,
            InetAddress.getByName(dbgaMain.setSessionProps(null).getStrValue("server.host")));
    }

    // Starts the server on the port of the argument -port=n or the setting server.port, with the
    // console on standard input; ends when the console stops it.
    public static void main(String[] args) throws Exception
    {
        int port = dbgaMain.setSessionProps(null).getIntValue("server.port");
        for (int i = 0; i < args.length; i++)
        {
            if (args[i].startsWith("-port="))
            {
                // A later -port= overrides an earlier one. A non-number throws
                // NumberFormatException, and 0 lets the system choose the port.
                port = Integer.parseInt(args[i].substring(6));
            }
        }
        netServer server = new netServer(port);
        server.start();
        // getPort rather than port, so that with port 0 the chosen port is shown.
        System.err.println("Server listening on port " + server.getPort());
        KbdThread console = new KbdThread(server, "console");
        console.start();
        // System.exit is needed to end the server and connection threads after the console ends.
        console.join();
        System.exit(0);
    }

    public void start()
    {
        new Thread(this, "server").start();
    }

    public int getPort()
    {
        return serverSocket.getLocalPort();
    }

    // Accepts connections until the server socket is closed.
    public void run()
    {
        try
        {
            while (true)
            {
                // stopServer closes serverSocket, which makes accept throw and ends the loop. Any
                // other IOException from accept stops the server the same way.
                Socket socket = serverSocket.accept();
                netConnectionHandler handler = new netConnectionHandler(this, socket);
                // The handler is added before its thread starts, so connectionEnded from that
                // thread finds it to remove.
                connectionHandlers.addElement(handler);
                handler.getConnectionThread().start();
            }
        }
        catch (IOException e)
        {
            observe(1, "Server stopped");
        }
    }

    void observe(int level, String text)
    {
        if (level <= observationLevel)
        {
            System.out.println(text);
        }
    }

    void connectionEnded(netConnectionHandler handler)
    {
        connectionHandlers.removeElement(handler);
    }

    public void setObservationLevel(int level)
    {
        observationLevel = level;
    }

    // Stops accepting, then closes each connection and with the last one its database.
    public void stopServer()
    {
        try
        {
            serverSocket.close();
        }
        catch (IOException e)
        {
            // stopped either way
        }
        // A snapshot, because handlers leave connectionHandlers as they end.
        Object[] handlers = connectionHandlers.toArray();
        // All connections are closed before any thread is joined, so they shut down together.
        for (int i = 0; i < handlers.length; i++)
        {
            ((netConnectionHandler) handlers[i]).close();
        }
        for (int i = 0; i < handlers.length; i++)
        {
            try
            {
                ((netConnectionHandler) handlers[i]).getConnectionThread().join();
            }
            catch (InterruptedException e)
            {
                // On interrupt, the remaining threads are not waited for.
                return;
            }
        }
    }

    public String getVersionString()
    {
        return " network server";
    }
}
