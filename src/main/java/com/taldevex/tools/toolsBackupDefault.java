package com.taldevex.tools;

import com.taldevex.session.sessionManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

// The built-in backup: copies the files into one directory, the parameter, or the backup
// folder under the database home.
public class toolsBackupDefault implements toolsBackup
{
    /**
     * With null parameters the target is the backup folder under database.home of the current
     * database.
     */
    public void copyDatabaseFiles(String[] files, String parameters) throws Exception
    {
        File directory = new File(parameters != null ? parameters
            : sessionManager.getCurrentDatabase().getDbProps().getStrValue("database.home")
                + File.separator + "backup");

        // Creates the directory and any missing parents; an existing directory is reused.
        directory.mkdirs();
        for (int i = 0; i < files.length; i++)
        {
            File from = new File(files[i]);
            // Only the file name is kept, so files with equal names from different directories map
            // to the same target.
            File to = new File(directory, from.getName());

            if (from.getName().endsWith(".ctl"))
            {
                // the logs lie beside the copy, so the copy takes them from where it is opened
                Properties ctl = new Properties();
                try (FileInputStream in = new FileInputStream(from))
                {
                    ctl.load(in);
                }
                ctl.remove("wal.directory");
                try (FileOutputStream out = new FileOutputStream(to))
                {
                    // Properties.store rewrites the file, so the comments and key order of the
                    // original are not kept.
                    ctl.store(out, null);
                }
            }
            else
            {
                // A copy left in the same directory by an earlier backup is overwritten.
                Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
