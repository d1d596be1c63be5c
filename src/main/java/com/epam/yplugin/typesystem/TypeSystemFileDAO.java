/*
 * Stores a TypeSystemModel of types and collections in one file with Java serialization and reads
 * it back. Each save loads the whole stored model, replaces one of its two maps and writes the
 * model back, so saving types keeps the stored collections and the reverse. Both reading and
 * writing first create the parent directories and the target file when they are missing. Any read
 * failure yields a model with two empty maps, and that includes the empty file a first call
 * creates.
 */
package com.epam.yplugin.typesystem;

import com.epam.yplugin.typesystem.entity.CollectionType;
import com.epam.yplugin.typesystem.entity.Type;
import com.epam.yplugin.typesystem.entity.TypeSystemModel;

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

import org.apache.commons.collections4.MapUtils;

public class TypeSystemFileDAO {

    private File file;

    public TypeSystemFileDAO(File file) {
        this.file = file;
    }

    /**
     * A null or empty map is skipped, so it can never clear types that are already stored; the
     * stored collections are carried over unchanged.
     */
    public void saveTypes(Map<String, Type> types) {
        if (MapUtils.isNotEmpty(types)) {
            save(loadDataFromFile().setTypes(types));
        }
    }

    /**
     * Mirrors saveTypes: the stored types are carried over and only the collections are replaced.
     */
    public void saveCollections(Map<String, CollectionType> collections) {
        if (MapUtils.isNotEmpty(collections)) {
            save(loadDataFromFile().setCollections(collections));
        }
    }

    /**
     * Write errors are ignored, so callers get no signal that saving failed. The model goes to a
     * temporary file first, so a failed write keeps the earlier file.
     */
    private void save(TypeSystemModel data) {
        File temp = new File(file.getPath() + ".tmp");
        try {
            try (ObjectOutputStream oos = getObjectOutputStream(temp)) {
                oos.writeObject(data);
            }
            // The target file already exists at this point because checkDirectory created it, so
            // the move would fail without REPLACE_EXISTING.
            Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ignored) {
            temp.delete();
        }
    }

    public Map<String, Type> loadTypes() {
        return loadDataFromFile().getTypes();
    }

    public Map<String, CollectionType> loadCollections() {
        return loadDataFromFile().getCollections();
    }

    /**
     * A newly created empty file has no serialization header, so the ObjectInputStream constructor
     * throws EOFException and the empty model is returned.
     */
    private TypeSystemModel loadDataFromFile() {
        try (ObjectInputStream ois = getObjectInputStream()) {
            return (TypeSystemModel) ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return new TypeSystemModel(new HashMap<>(), new HashMap<>());
        }
    }

    private ObjectOutputStream getObjectOutputStream(File target) throws IOException {
        checkDirectory();
        return new ObjectOutputStream(new FileOutputStream(target));
    }

    private ObjectInputStream getObjectInputStream() throws IOException {
        checkDirectory();
        return new ObjectInputStream(new FileInputStream(file));
    }

    /**
     * Both stream openers call this, so it also runs before the temporary file is written. It
     * always creates the target file, never the temporary one, and it does so only when that file
     * is missing.
     */
    private void checkDirectory() throws IOException {
        if(!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if(!file.exists()) {
            file.createNewFile();
        }
    }
}
