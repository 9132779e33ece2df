// Stand-in for Brigadier's StringArgumentType: only the members familiarsmod calls.
package com.mojang.brigadier.arguments;

public class StringArgumentType {
}
