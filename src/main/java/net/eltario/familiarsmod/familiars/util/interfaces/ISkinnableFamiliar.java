/*
 * Contract for entities that store and expose an integer skin index.
 */
package net.eltario.familiarsmod.familiars.util.interfaces;

public interface ISkinnableFamiliar {
    void setSkinIndex(int index);
    int getSkinIndex();
}
