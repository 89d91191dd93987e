package com.taldevex.net;

import com.taldevex.crypto.cryptoBlockCipher;
import com.taldevex.crypto.cryptoTeaCipher;
import com.taldevex.crypto.cryptoUtils;
import com.taldevex.util.utilCryptoEncryptedInputStream;
import com.taldevex.util.utilCryptoEncryptedOutputStream;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Wraps a socket's streams in data streams, optionally passing them through a block cipher.
 */
public final class netEncryptionHandler {

    private Socket socket;

    private String key;

    public netEncryptionHandler() {
        this.socket = null;
        // Both constructors use the same built-in key for the initial streams.
        this.key = "KEY_PLACEHOLDER";
    }

    public netEncryptionHandler(Socket socket_) {
        this.socket = socket_;
        this.key = "KEY_PLACEHOLDER";
    }

    /**
     * After the no-argument constructor, the socket is null until this is called, so every stream
     * getter before that call fails.
     */
    public void setSocket(Socket socket_) {
        this.socket = socket_;
    }

    /**
     * Get a reference to the raw InputStream from Socket
     */
    public InputStream getInputStream() throws IOException {
        return this.socket.getInputStream();
    }

    /**
     * Get a reference to the raw OutputStream from Socket
     */
    public OutputStream getOutputStream() throws IOException {
        return this.socket.getOutputStream();
    }

    /**
     * Get a DataInputStream, encrypted with the built-in key if requested.
     */
    public DataInputStream getInitialDataInputStream(boolean isEncrypted) throws IOException {
        // The plain stream is built first and replaced when encryption is requested; the wrapper
        // fetches the socket stream again.
        DataInputStream dis = new DataInputStream(this.getInputStream());
        if (isEncrypted == true) {
            // Each call builds a new cipher object from the key, so the input and output wrappers
            // never share one instance.
            dis = new DataInputStream(new utilCryptoEncryptedInputStream(new cryptoTeaCipher(this.key), this.getInputStream()));
        }
        return dis;
    }

    /**
     * Get a DataOutputStream, encrypted with the built-in key if requested.
     */
    public DataOutputStream getInitialDataOutputStream(boolean isEncrypted) throws IOException {
        DataOutputStream dos = new DataOutputStream(this.getOutputStream());
        if (isEncrypted == true) {
            dos = new DataOutputStream(new utilCryptoEncryptedOutputStream(new cryptoTeaCipher(this.key), this.getOutputStream()));
        }
        return dos;
    }

    /**
     * Get a DataInputStream that will be encrypted with the named cipher, if any.
     */
    public DataInputStream getRequestedDataInputStream(InputStream is, String cipherProviderName, String cipherName) throws IOException {
        // Passes false for the checksum flag.
        return this.getRequestedDataInputStream(is, cipherProviderName, cipherName, false);
    }

    /**
     * Get a DataInputStream that will be encrypted with the named cipher, if any.
     */
    public DataInputStream getRequestedDataInputStream(InputStream is, String cipherProviderName, String cipherName, boolean isCheckSumEnabled) throws IOException {
        DataInputStream dis = new DataInputStream(is);
        // see if we should rewire the streams
        cryptoBlockCipher cipher = null;
        if (cipherName.equalsIgnoreCase("<none>") == false) {
            cipher = cryptoUtils.getCipherFromName(cipherName, cipherProviderName);
            if (cipher == null) {
                // An unresolvable name fails the stream setup rather than falling back to an
                // unencrypted stream.
                throw new IOException("Unable to resolve cipher: " + cipherName);
            }
            dis = new DataInputStream(new utilCryptoEncryptedInputStream(cipher, is));
        }
        return dis;
    }

    /**
     * Get a DataOutputStream that will be encrypted with the named cipher, if any.
     */
    public DataOutputStream getRequestedDataOutputStream(OutputStream os, String cipherProviderName, String cipherName) throws IOException {
        // Passes false for the checksum flag.
        return this.getRequestedDataOutputStream(os, cipherProviderName, cipherName, false);
    }

    /**
     * Get a DataOutputStream that will be encrypted with the named cipher, if any.
     */
    public DataOutputStream getRequestedDataOutputStream(OutputStream os, String cipherProviderName, String cipherName, boolean isCheckSumEnabled) throws IOException {
        DataOutputStream dos = new DataOutputStream(os);
        // see if we should rewire the streams
        cryptoBlockCipher cipher = null;
        if (cipherName.equalsIgnoreCase("<none>") == false) {
            cipher = cryptoUtils.getCipherFromName(cipherName, cipherProviderName);
            if (cipher == null) {
                throw new IOException("Unable to resolve cipher: " + cipherName);
            }
            dos = new DataOutputStream(new utilCryptoEncryptedOutputStream(cipher, os));
        }
        return dos;
    }
}
