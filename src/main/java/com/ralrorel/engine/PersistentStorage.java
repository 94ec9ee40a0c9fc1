/*
 * Maps a tree of folders under the app's files directory onto objects and properties. Each
 * PersistentStorage is a folder, GetObject and GetObjects give its subfolders, and Property wraps
 * one plain file holding raw bytes. Creating these objects never touches the disk, and only
 * Create, Set and the Delete methods change it.
 */
package com.ralrorel.engine;

import com.ralrorel.acronistrueimage.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PersistentStorage {
    private File TheFolder = null;
    /**
     * Used by GetObject to nest a child folder below this one instead of below the files
     * directory.
     */
    private PersistentStorage(File folder) {
        TheFolder = folder;
    }
    
    public PersistentStorage(String name) {
    	File root = AppContext.getApplication().getFilesDir();
    	TheFolder = new File(root, name);
    }
    
    public boolean Exists() {
        return TheFolder.exists();
    }
    
    public String GetName() {
        return TheFolder.getName();
    }
    
    public void Create() {
        // mkdir creates only this level, so the parent folder must already exist. Its result is
        // ignored.
        TheFolder.mkdir();
    }
    public void Delete() {
    	DeleteRecursive(TheFolder);
    }
    
    public PersistentStorage GetObject(String name) {
        return new PersistentStorage(new File(TheFolder, name));
    }
    public Property GetProperty(String name) {
        return new Property(new File(TheFolder, name));
    }
    /**
     * Returns the subfolders only. The list is empty when the folder is missing or cannot be
     * listed.
     */
    public ArrayList GetObjects() {
        ArrayList objects = new ArrayList();
        File[] files = TheFolder.listFiles();
        if (files == null) return objects;
        for(File file : files) {
            if (file.isDirectory()) {
                objects.add(GetObject(file.getName()));
            }
        }
        return objects;
    }

    /**
     * Returns the plain files only, as Property objects.
     */
    public ArrayList FetchProperties() {
        ArrayList properties = new ArrayList();
        File[] files = TheFolder.listFiles();
        if (files == null) return properties;
        for(File file : files) {
            if(!file.isDirectory()) properties.add(new Property(file));
        }
        return properties;
    }
    
    /**
     * Children are deleted first, because a directory can only be deleted once it is empty.
     */
    private void DeleteRecursive(File filer) {
            if (filer.isDirectory())
                for (File child : filer.listFiles())
                	DeleteRecursive(child);

            filer.delete();
    }

    public static class Property {
        private File TheFile = null;

        public Property(File file) {
            TheFile = file;
        }

        public String GetName() {
            return TheFile.getName();
        }
        /**
         * Replaces the whole file content with the given bytes.
         */
        public void Set(byte[] bytes) throws IOException {

                TheFile.createNewFile();
                FileOutputStream fos = new FileOutputStream(TheFile);
                try {
                    fos.write(bytes);
                } finally {
                    fos.close();
                }
        }
        /**
         * Returns null when the file does not exist. The buffer is sized to the file's length.
         */
        public byte[] Get() throws IOException {
            byte[] bytes = null;
            if (TheFile.exists()) {
                    FileInputStream fis = new FileInputStream(TheFile);
                    try {
                        bytes = new byte[(int)TheFile.length()];
                        fis.read(bytes);
                    } finally {
                        fis.close();
                    }
            }
            return bytes;
        }
        public boolean Exists() {
            return TheFile.exists();
        }
        public void Delete() {
            TheFile.delete();
        }
    }
}
