// Stand-in for Brigadier's CommandDispatcher: only the members familiarsmod calls.
package com.mojang.brigadier;

public class CommandDispatcher {
}
