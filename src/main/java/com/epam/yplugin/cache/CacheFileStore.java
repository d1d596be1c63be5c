/*
 * Persists an ItemMaps object as one Java-serialized file, with the type cache in the forward map
 * and the collection types in the reverse map. Each write reads the current file, replaces only
 * one of the two maps and writes the whole object back, so saving one map keeps the other.
 */
package com.epam.yplugin.cache;

import com.epam.yplugin.model.ItemMaps;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

import org.apache.commons.collections4.MapUtils;

public class CacheFileStore {

    private File file;

    public CacheFileStore(File file){
        this.file = file;
    }

    /**
     * Null or empty maps are ignored, and the stored map stays as it was.
     */
    public void writeCache(Map cache){
        if (MapUtils.isNotEmpty(cache)){
            write(read().setForwardMap(cache));
        }
    }

    public void writeCollections(Map collections){
        if (MapUtils.isNotEmpty(collections)){
            write(read().setReverseMap(collections));
        }
    }

    private void write(ItemMaps maps){
        // Writing goes to a .tmp sibling first and then replaces the real file, so a failed write
        // leaves the previous file intact. On IOException the temp file is deleted and the error
        // is dropped.
        File tmp = new File(this.file.getParentFile(), this.file.getName() + ".tmp");
        try {
            try(ObjectOutputStream out = openOutput(tmp)){
                out.writeObject(maps);
            }
            Files.move(tmp.toPath(), this.file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            tmp.delete();
        }
    }

    public Map readCache(){
        return read().getForwardMap();
    }

    public Map readCollections(){
        return read().getReverseMap();
    }

    /**
     * A missing, empty or unreadable file, or a class that cannot be deserialized, yields two
     * empty maps instead of an error.
     */
    private ItemMaps read(){
        try(ObjectInputStream in = openInput()){
            return (ItemMaps) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return new ItemMaps(new HashMap<>(), new HashMap<>());
        }
    }

    @SneakyThrows
    private ObjectOutputStream openOutput(File target){
        // Also creates the parent directory, which the temp file needs.
        ensureFileExists();
        return new ObjectOutputStream(new FileOutputStream(target));
    }

    @SneakyThrows
    private ObjectInputStream openInput(){
        ensureFileExists();
        return new ObjectInputStream(new FileInputStream(this.file));
    }

    private void ensureFileExists() throws IOException{
        if (!this.file.getParentFile().exists()){
            this.file.getParentFile().mkdirs();
        }
        if (!this.file.exists()){
            this.file.createNewFile();
        }
    }
}
