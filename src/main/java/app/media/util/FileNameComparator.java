package app.media.util;

import java.util.Comparator;

import app.data.model.dto.FileEntry;

// Comparator for sorting FileEntry objects by filename (case-insensitive)
public final class FileNameComparator implements Comparator {

    @Override
    public int compare(Object obj, Object obj2) {
        // Raw Comparator: a list holding anything but FileEntry throws ClassCastException here,
        // and a null fName throws NullPointerException.
        FileEntry fileEntry = (FileEntry) obj;
        FileEntry fileEntry2 = (FileEntry) obj2;
        return fileEntry.fName.compareToIgnoreCase(fileEntry2.fName); // Case-insensitive comparison of names
    }
}
