package net.eltario.familiarsmod.familiars.util.interfaces;

/** Optional interface allowing entities to signal whether they are currently
 *  unlocked as familiars.
 */
public interface IUnlockableFamiliar {
    /**
     * Change the lock state of this familiar entity.
     * @param unlocked true means "allowed to be used",
     *                 false means "not currently selectable".
     */
    void setUnlocked(boolean unlocked);

    /**
     * Check whether this familiar entity is currently unlocked.
     */
    boolean isUnlocked();
}
