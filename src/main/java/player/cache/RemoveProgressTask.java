/*
 * Background thread that writes position 0 for a key through its owner's shared database when a
 * cached position is cleared.
 */
package player.cache;

public class RemoveProgressTask extends Thread {
    public final LruProgressCache owner;
    public final String key;

    public RemoveProgressTask(LruProgressCache owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public void run() {
        super.run();
        owner.database().setPosition(key, 0);
    }
}
