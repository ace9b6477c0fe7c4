package app.media.util;

/** Ends a test's store: closes it and deletes its files, so the next test opens a fresh one. */
public final class TestStore {
    public static void close() {
        if (VideoRepository.boxStore == null) return;
        VideoRepository.boxStore.close();
        VideoRepository.boxStore.deleteAllFiles();
        // Set to null so a second call stops at the null check.
        VideoRepository.boxStore = null;
    }
}
