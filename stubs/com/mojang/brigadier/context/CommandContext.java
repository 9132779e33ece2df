// Stand-in for Brigadier's CommandContext: only the members familiarsmod calls.
package com.mojang.brigadier.context;

public class CommandContext {
}
