// Stand-in for Brigadier's IntegerArgumentType: only the members familiarsmod calls.
package com.mojang.brigadier.arguments;

public class IntegerArgumentType {
}
